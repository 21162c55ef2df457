/*
 * Adds one downloaded episode to a chosen playlist off the UI thread, taking the episode uuid from
 * the callback and the playlist id from its own field.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.media.MediaType;
import msa.apps.podcastplayer.playlist.PlaylistManager;

class AddAudioToPlaylistRunnable implements Runnable {

    final AddToPlaylistCallback parent;

    final long id;

    AddAudioToPlaylistRunnable(AddToPlaylistCallback parent, long id) {
        this.parent = parent;
        this.id = id;
    }

    @Override
    public void run() {
        try {
            FeedEpisode episode = DownloadManager.INSTANCE.getDownload(parent.itemId);
            // Only audio episodes are added, and other media types are skipped silently. The
            // episode's date in milliseconds becomes its order value.
            if (episode.getMediaType() == MediaType.AUDIO) {
                PlaylistManager.INSTANCE.addEntry(parent.itemId, episode.getDateMillis(), id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
