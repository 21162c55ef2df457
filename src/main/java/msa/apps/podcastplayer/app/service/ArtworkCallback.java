/*
 * Image-load listener that carries the requested item and key from the request through to
 * PlayBackService.onArtworkLoaded.
 */
package msa.apps.podcastplayer.app.service;

import android.graphics.Bitmap;

import msa.apps.podcastplayer.audio.MediaItem;
import msa.apps.podcastplayer.image.ImageLoadListener;

/**
 * Hands the artwork loaded for the lock screen back to PlayBackService with the item and key it
 * was asked for.
 */
class ArtworkCallback implements ImageLoadListener {
    final PlayBackService service;
    final MediaItem item;
    final String artUrl;

    ArtworkCallback(PlayBackService service, MediaItem item, String artUrl) {
        this.service = service;
        this.item = item;
        this.artUrl = artUrl;
    }

    @Override
    public void onImageLoaded(String loadedImageUrl, Bitmap bitmap, boolean fromLastUrl) {
        // loadedImageUrl and fromLastUrl are ignored. The artUrl captured at construction is
        // passed instead, so the service receives the exact key it asked for.
        service.onArtworkLoaded(artUrl, bitmap, item);
    }
}
