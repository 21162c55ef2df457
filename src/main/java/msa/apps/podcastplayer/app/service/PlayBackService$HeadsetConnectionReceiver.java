/*
 * Tracks wired-headset plug state from headset-plug broadcasts and reacts to changes for the
 * owning PlayBackService. An unplug seen after a plug applies the configured disconnect action to
 * the shared PodcastPlayer. A replug resumes playback only if that pause came from this receiver,
 * with the service's pausedByHeadset flag as the shared record between the two events.
 */
package msa.apps.podcastplayer.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.EndOfPlaybackAction;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;

public class PlayBackService$HeadsetConnectionReceiver extends
		BroadcastReceiver {
	final PlayBackService service;
	/**
	 * Starts as UNKNOW, so the first broadcast with state 1 only records CONNECTED. An unplug
	 * while UNKNOW changes nothing, because the disconnect branch needs CONNECTED.
	 */
	private HeadsetState headsetState = HeadsetState.UNKNOW;

	public PlayBackService$HeadsetConnectionReceiver(
			PlayBackService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (intentAction.equals(Intent.ACTION_HEADSET_PLUG)) {
			handleHeadsetPlug(context, intent);
		}
	}

	private void handleHeadsetPlug(Context context, Intent intent) {

		if (intent.hasExtra("state")) {
			final int headsetPlugState = intent.getIntExtra("state", 0);
			// Only a CONNECTED-to-0 transition acts, so repeated unplug broadcasts post no second
			// message and pause nothing twice.
			if (headsetState == HeadsetState.CONNECTED
					&& headsetPlugState == 0) {
				headsetState = HeadsetState.DISCONNECTED;
				SnackbarHelper.postMessage(service
						.getString(R.string.headset_disconnected_), -1,
						MessageType.Info);
				try {
					PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
					if (podcastPlayer == null)
						return;

					if (podcastPlayer.isPlaying()
							|| podcastPlayer.isBuffering()) {
						if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.Pause) {
							podcastPlayer.pauseWithReason(true,
									PauseReason.PAUSED_BY_HEADSET_DISCONNECTION);
							// Read on replug. The Stop branch leaves it false, so a stopped
							// episode is not resumed when the headset returns.
							service.pausedByHeadset = true;
						} else if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.Stop) {
							podcastPlayer.stopAsync(true, false, true,
									StopReason.UNKNOW);
						} else if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.KeepPlaying) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (headsetState == HeadsetState.DISCONNECTED
					&& headsetPlugState == 1) {
				headsetState = HeadsetState.CONNECTED;
				try {
					PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
					if (podcastPlayer != null
							&& podcastPlayer.hasPauseReasons()) {
						if (service.pausedByHeadset) {
							podcastPlayer
									.removePauseReason(PauseReason.PAUSED_BY_HEADSET_DISCONNECTION);
							podcastPlayer
									.removePauseReason(PauseReason.PAUSED_AUDIO_BECOMING_NOISY);
							// Resumes only when no other pause reason remains; for example, a user
							// pause still listed keeps playback paused.
							if (!podcastPlayer.hasPauseReasons()) {
								podcastPlayer.resume();
							}
							service.pausedByHeadset = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (headsetPlugState == 1) {
				headsetState = HeadsetState.CONNECTED;
			}
		}
	}
}
