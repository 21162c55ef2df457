/*
 * Thread that queues one download by passing its url to DownloadManager as a one-element array;
 * any failure is printed and the thread ends.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database2.DownloadManager;

class DownloadThread extends Thread {
    final String url;
    final EpisodeListFragment owner;

    DownloadThread(EpisodeListFragment fragment, String str) {
        this.owner = fragment;
        this.url = str;
    }

    @Override
    public void run() {
        try {
            DownloadManager.INSTANCE.addDownloads(new String[]{this.url});
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
