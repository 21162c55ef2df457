/*
 * Turns two broadcasts into player actions. When audio becomes noisy it may pause playback
 * directly, and on a media button it maps the key to an action intent and starts PlayBackService
 * with it. Exceptions in either path are printed and swallowed.
 */
package msa.apps.podcastplayer.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import msa.apps.podcastplayer.audio.EndOfPlaybackAction;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.event.Placeholder;
import msa.apps.podcastplayer.settings.ActionMapping;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.PlaybackAction;
import msa.apps.podcastplayer.util.DebugLog;

/**
 * Handles hardware media buttons and audio becoming noisy.
 */

public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();

		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
			try {
				pauseOnNoisy(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent == null) {
				return;
			}
			try {
				int keyCode = keyEvent.getKeyCode();
				int keyAction = keyEvent.getAction();
				Intent i = buildMediaIntent(context, keyCode, keyAction);
				// For an ordered broadcast, aborting keeps lower-priority receivers from also
				// handling the key.
				if (this.isOrderedBroadcast()) {
					abortBroadcast();
				}
				// Every media-button event starts the service, including key-up events whose
				// intent carries no action.
				context.startService(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pauseOnNoisy(Context context) {
		PodcastPlayer player = PodcastPlayer.getInstance();
		if (player == null) {
			return;
		}
		boolean playing = player.isActuallyPlaying();
		boolean noisyPause = player.isNoisyPaused();
		// Does nothing unless audio is playing or already paused for noise. In the second case a
		// repeated noisy event pauses again and can post the Bluetooth event again.
		if (playing == false && noisyPause == false) {
			return;
		}

		final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		EndOfPlaybackAction action = AppPreferences.getHeadsetDisconnectAction();
		// Only the KeepPlaying setting leaves playback alone; every other value pauses.
		if (action != EndOfPlaybackAction.KeepPlaying) {
			player.pauseWithReason(true, PauseReason.PAUSED_AUDIO_BECOMING_NOISY);
			// Placeholder is posted only when PlayBackService or AudioManager reports Bluetooth
			// A2DP on.
			if (PlayBackService.isBluetoothA2dpOn()
					|| am.isBluetoothA2dpOn()) {
				de.greenrobot.event.EventBus.getDefault().post(new Placeholder());
				DebugLog.verbose("BluetoothA2DPDisconnectedEvent sent");
			}
		}
	}

	/** Build playback service intent from keycode */
	@Deprecated
	private Intent buildMediaIntent(Context context, int keyCode, int keyAction) {
		Intent i = new Intent(context, PlayBackService.class);
		// Key-up and other non-down actions return the intent without setting an action.
		if (keyAction != KeyEvent.ACTION_DOWN) {
			return i;
		}
		// load settings
		if (!AppPreferences.getMainActivityAlive()) {
			// Settings are loaded here only when the main activity isn't alive, so the preferences
			// that ActionMapping reads are available.
			AppPreferences.loadListSettings(context);
		}

		// Key codes not listed below keep this default action.
		String action = "msa.playback.action.none";
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// Headset hook and play/pause toggle based on whether the player is playing right now.
			action = PodcastPlayer.getInstance().isActuallyPlaying() ? "msa.playback.action.pause"
					: "msa.playback.action.play";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = "msa.playback.action.play";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = "msa.playback.action.pause";
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = "msa.playback.action.stop";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			// Next, previous, rewind and fast-forward go through ActionMapping, so their action
			// depends on its mapping.
			action = ActionMapping.resolve(PlaybackAction.Next).getAction();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = ActionMapping.resolve(PlaybackAction.Previous).getAction();
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			action = ActionMapping.resolve(PlaybackAction.Rewind).getAction();
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			action = ActionMapping.resolve(PlaybackAction.Forward).getAction();
			break;
		}
		i.setAction(action);
		return i;
	}
}
