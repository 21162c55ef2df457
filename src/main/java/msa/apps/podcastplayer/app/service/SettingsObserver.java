/*
 * Content observer that reads the music stream volume on every change it is notified of, then
 * pauses or resumes the shared PodcastPlayer to match.
 */
package msa.apps.podcastplayer.app.service;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;

/**
 * Watches the system settings, where the volume levels live: turning the music volume down to zero
 * pauses playback, and turning it up again resumes a pause made here when no other reason holds.
 */
class SettingsObserver extends ContentObserver {
    final PlayBackService service;
    /**
     * Set only when this observer caused the pause. It keeps a pause made by some other source
     * from being resumed here.
     */
    private boolean pausedByVolume = false;

    SettingsObserver(PlayBackService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        PodcastPlayer player = PodcastPlayer.getInstance();
        // If the volume reaches zero while nothing is playing, no flag is set, so a later volume
        // change leaves the player alone.
        if (volume == 0) {
            if (player.isActuallyPlaying()) {
                player.pauseWithReason(true, PauseReason.PAUSED_AUDIO_VOLUME_ZERO);
                pausedByVolume = true;
            }
        } else if (pausedByVolume) {
            pausedByVolume = false;
            player.removePauseReason(PauseReason.PAUSED_AUDIO_VOLUME_ZERO);
            // Any other remaining pause reason keeps the player paused after this observer's
            // reason is removed.
            if (!player.hasPauseReasons()) {
                player.resume();
            }
        }
    }
}
