/*
 * Runs cleanUp on the image cache and then on the file cache, getting both from the activity's
 * application context. Each step has its own try block, so an exception from the image cache is
 * printed and the file cache cleanup still runs.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.util.cache.FileCache;
import msa.apps.podcastplayer.util.cache.ImageCache;

class CacheCleanupRunnable implements Runnable {
    CacheCleanupRunnable(AbstractPodcastPlayerActivity abstractPlayerActivity) {
        this.activity = abstractPlayerActivity;
    }

    final AbstractPodcastPlayerActivity activity;

    @Override
    public void run() {
        try {
            ImageCache imageCache = ImageCache.getInstance(this.activity.getApplicationContext());
            imageCache.cleanUp();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            FileCache fileCache = FileCache.getInstance(this.activity.getApplicationContext());
            fileCache.cleanUp();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
