/*
 * Cast session callbacks for the video player activity. One pauses local video if it is playing,
 * loads the current item remotely at the same seek position, then refreshes the cast state. Others
 * switch the source type back to local or save the player's position.
 */
package msa.apps.podcastplayer.app;

import com.google.android.gms.cast.ApplicationMetadata;

import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.cast.MediaSourceType;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.audio.PauseReason;
import podcast.widget.video.SourceType;

class VideoCastListener extends com.google.android.libraries.cast.companionlibrary.cast.a.d {
	final VideoPlayerActivity activity;

	VideoCastListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int pos) {

	}

	@Override
	public void a(ApplicationMetadata applicationMetadata, String sessionId, boolean wasLaunched) {
		// The position is read before pausing, so remote playback starts where local playback
		// stood.
		int pos = activity.getSeekPosition();
		if ( VideoPlayerActivity.isVideoPlaying()) {
			VideoPlayerActivity.setPaused(activity, false, PauseReason.PAUSED_BY_USER);
		}
		// If loading the remote media throws, the exception is dropped and the cast state is not
		// refreshed.
		try {
			CastUtility.loadRemoteMedia(activity.getApplicationContext(),
					VideoPlayerActivity.currentItem.getNowPlayingUuid(), pos, true, MediaSourceType.PODCAST );
			activity.updateCastState();
		} catch (Exception ex) {

		}
	}

	@Override
	public void a(int code, int detail) {
	}

	@Override
	public void e(int errorCode) {
		// This sets the source type on the activity, while b sets it on PlayBackService.
		activity.setSourceType(SourceType.LOCAL);
	}

	@Override
	public void b() {
		PlayBackService.setSourceType(SourceType.LOCAL);
	}


	@Override
	public void c() {

	}

	@Override
	public void d() {
		try {
			// If reading the position throws, playbackPosition keeps its previous value.
			activity.playbackPosition = activity.player.getPosition();
		} catch (Exception ex) {

		}
	}

}
