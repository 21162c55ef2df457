/*
 * Receives the loaded artwork bitmap and saves it as the cover image in preferences. When the
 * player has a context, it also sends the playback service a keep_running start request, so the
 * service keeps running after artwork loads.
 */
package msa.apps.podcastplayer.audio;

import android.content.Intent;
import android.graphics.Bitmap;

import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.image.ImageLoadListener;
import msa.apps.podcastplayer.settings.AppPreferences;

class ArtworkCallback implements ImageLoadListener {
	final PodcastPlayer player;
	
	ArtworkCallback(PodcastPlayer player) {
		this.player = player;
	}
	@Override
	public void onImageLoaded(String url, Bitmap bitmapOut,
			boolean remoteImage) {
        AppPreferences.setCoverImage(bitmapOut);
		if (player.context != null) {
			Intent intent = new Intent(player.context,
					PlayBackService.class);
			intent.setAction("msa.playback.action.keep_running");
			player.context.startService(intent);
		}
	}		
};
