/*
 * Receives the playlist a user picked for a single episode, starts a background thread to add it,
 * then shows a confirmation.
 */
package msa.apps.podcastplayer.app;

class AddToPlaylistCallback implements PlaylistIdCallback {

    final DownloadListFragment fragment;

    final String itemId;

    AddToPlaylistCallback(DownloadListFragment fragment, String itemId) {
        this.fragment = fragment;
        this.itemId = itemId;
    }

    @Override
    public void onPlaylistSelected(long id) {
        // The message below is shown as soon as the thread starts, without waiting for the add to
        // finish.
        new Thread(new AddAudioToPlaylistRunnable(this, id)).start();

        try {
            fragment.showInfoMessage("One item has been added to playlist");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
