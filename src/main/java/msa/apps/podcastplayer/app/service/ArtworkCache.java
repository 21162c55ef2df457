/*
 * Holds one url and bitmap pair for PlayBackService. clear() resets both fields at once, so no
 * bitmap is left under an old url.
 */
package msa.apps.podcastplayer.app.service;

import android.graphics.Bitmap;

/**
 * The lock-screen artwork last loaded by PlayBackService, keyed by the item it was loaded for.
 */
class ArtworkCache {
    final PlayBackService service;
    String url;
    Bitmap bitmap;

    ArtworkCache(PlayBackService service) {
        this.service = service;
    }

    void clear() {
        url = null;
        bitmap = null;
    }
}
