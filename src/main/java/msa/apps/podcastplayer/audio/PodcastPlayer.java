/*
 * Singleton controller for episode and radio playback. It builds either an Android MediaPlayer
 * wrapper or an ExoPlayer wrapper and routes both engines' prepared, error, completion and
 * buffering callbacks into shared handlers. play() resets state, prepares the engine on the
 * calling thread and leaves the rest of start-up to a PlaybackStarter thread; handlePrepared then
 * resumes at the saved position or starts playback and a one-second progress timer. stopPlayer
 * saves progress to the episode table, releases the engine and nulls the static field, and
 * advanceInternal polls for that null before loading the next playlist entry. State changes go out
 * as sticky EventBus events and widget intents, and episodes that are not audio are sent to
 * VideoPlayerActivity.
 */
package msa.apps.podcastplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.sydevex.app.R;

import java.util.Timer;

import msa.apps.podcastplayer.app.VideoPlayerActivity;
import msa.apps.podcastplayer.app.player.CompletionListener;
import msa.apps.podcastplayer.app.player.ErrorListener;
import msa.apps.podcastplayer.app.player.ExoMediaPlayer;
import msa.apps.podcastplayer.app.player.MediaPlayerApi;
import msa.apps.podcastplayer.app.player.PlayerStateListener;
import msa.apps.podcastplayer.app.player.PodcastMediaPlayer;
import msa.apps.podcastplayer.app.player.PreparedListener;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.app.service.UpdateWidgetService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.event.CountHolder;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.event.Timestamp;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.feed.StreamingEpisode;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.NetworkUtils;
import podcast.widget.video.SourceType;

public class PodcastPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        PlayerStateListener, CompletionListener, ErrorListener,
        PreparedListener {

    /**
     * The single engine, shared through the static field. Null means there is no engine: seekTo
     * then falls back to play, and pause and stop hand episodes that are not audio to the video
     * activity. stopPlayer sets it to null, and advanceInternal waits for that.
     */
    static MediaPlayerApi mediaPlayer;

    private static String logTag = PodcastPlayer.class.getName();
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;

    private static PodcastPlayer instance = null;
    /**
     * Set through setContext. stopService and updateWidgetPlayback use it without a null check.
     */
    Context context;
    /**
     * Current episode. Its isNowPlayingAudio flag chooses between the engine and the video
     * activity, and its isNowPlayingPod flag (isLocal) chooses between POD and stream behaviour
     * for progress, speed, errors and completion.
     */
    PlayerPreferences episode;
    /**
     * Cached by handlePrepared from the engine; 0 until the first preparation completes.
     */
    private int duration = 0;
    /**
     * Bit set of PauseReason.bitWord values, where 0 means no reason holds playback paused. play
     * and resume clear it outright; stopPlayer clears it only when abandonFocus is set.
     */
    private int pauseFlags = 0;
    private MediaItem streamInfo;
    private Timer progressTimer;
    /**
     * When set, the next prepared callback goes through resume, which seeks to the saved position,
     * instead of starting from the current position. handlePrepared resets it, so it applies to
     * one preparation only.
     */
    boolean resumeAfterPrepare = false;
    /**
     * Path or URL of the current audio, set in play. reportError uses it to tell a missing file
     * from a lost network.
     */
    String mediaUrl;
    private String streamUrl;
    /**
     * -1 while no engine is running; startPlayer reads the real id from the engine after start.
     */
    int audioSessionId = -1;

    /**
     * Reused by formatTime, which empties it at the start of every call.
     */
    private static final StringBuilder timeBuilder = new StringBuilder();

    private PodcastPlayer() {
    }

    public static PodcastPlayer getInstance() {
        if (instance == null) {
            instance = new PodcastPlayer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean hasContext() {
        return context != null;
    }

    public boolean hasPauseReasons() {
        return pauseFlags > 0;
    }

    /**
     * True only when the noisy reason is the sole bit set. For example, noisy plus any other
     * reason gives false.
     */
    public boolean isNoisyPaused() {
        return pauseFlags == PauseReason.PAUSED_AUDIO_BECOMING_NOISY.bitWord;
    }

    public void addPauseReason(PauseReason reason) {
        pauseFlags |= reason.bitWord;
    }

    /**
     * Clears only this reason's bits. For example, flags 0b0110 with a reason of bitWord 0b0010
     * leave 0b0100.
     */
    public void removePauseReason(PauseReason reason) {
        int mask = reason.bitWord;
        int inv = ~mask;
        pauseFlags &= inv;
    }

    private void clearPauseFlags() {
        pauseFlags = 0;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public PlayerPreferences getEpisode() {
        return episode;
    }

    /**
     * The assignment must come first because loadStreamInfo reads isLocal from the new episode to
     * choose its table. A null episode throws here, since its uuid is read.
     */
    public void setEpisode(PlayerPreferences episode) {
        this.episode = episode;
        loadStreamInfo(episode.getNowPlayingUuid());
    }

    /**
     * Returns the now-playing uuid, which keys progress rows in the episode table; null when there
     * is no episode.
     */
    final String getEpisodeUrl() {
        return episode != null ? episode.getNowPlayingUuid() : null;
    }

    /**
     * An engine is created only when none exists. An existing one is reset by releasePlayer and
     * reused, so useAndroidPlayer takes effect only on creation, for example after stopPlayer has
     * nulled the field. Both engines get a partial wake lock and this object as listener. Only
     * ExoPlayer also gets a state listener, and those callbacks go to updateBuffering. A
     * constructor failure is logged and leaves mediaPlayer null.
     */
    private void prepareMediaPlayer(boolean useAndroidPlayer) {
        boolean create = false;
        if (mediaPlayer == null) {
            create = true;
        } else {
            releasePlayer();
        }
        try {
            if (create) {
                if (useAndroidPlayer) {
                    PodcastMediaPlayer mp = new PodcastMediaPlayer();
                    if (context != null) {
                        mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    mp.setOnPreparedListener(this);
                    mp.setOnErrorListener(this);
                    mp.setOnCompletionListener(this);
                    mediaPlayer = mp;
                } else {
                    ExoMediaPlayer mp = new ExoMediaPlayer(context);
                    if (context != null) {
                        mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    mp.setPreparedListener(this);
                    mp.setErrorListener(this);
                    mp.setCompletionListener(this);
                    mp.setStateListener(this);
                    mediaPlayer = mp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets rather than releases, so the same engine object can take a new data source. The
     * position is saved before stop only while playing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            audioSessionId = -1;
            if (isActuallyPlaying()) {
                saveCurrentPosition();
                mediaPlayer.stop();
            }
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The loop flag is switched on during preparation and serves as the buffering marker:
     * isBuffering reports it, and isPlaying returns false while it is set. handlePrepared switches
     * it off once prepareAsync completes through onPrepared or onPrepared2.
     */
    void prepareUrl(String streamUrl) throws java.io.IOException {
        postStateEvent(PlayerState.BUFFERING, episode);
        // Without an engine, for example when play skipped prepareMediaPlayer for a non-local
        // source and none existed, only the BUFFERING event is posted.
        if (mediaPlayer != null) {
            mediaPlayer.setLoopEnabled(true);

            mediaPlayer.setDataSource(streamUrl);
            int sdk = Build.VERSION.SDK_INT;
            // From API 23 the speed is set before preparing; below 23, startPlayer sets it after
            // start.
            if (sdk >= 23) {
                setPlaybackSpeed(AppPreferences.getVariablePlaybackSpeed());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Fetches the episode image through ImageUtils.prefetch with 120 and the small default
     * drawable. ArtworkCallback then stores the bitmap and restarts the service with keep_running.
     */
    public void loadArtwork(boolean wait) {
        if (episode != null && context != null) {
            ImageUtils.prefetch(context, 120, new ArtworkCallback(this),
                    R.drawable.default_image_small, new String[]{episode.getImageUrl()});
        }
    }

    public void keepServiceRunning() {
        if (context != null) {
            Intent intent = new Intent(context, PlayBackService.class);
            intent.setAction("msa.playback.action.keep_running");
            context.startService(intent);
        }
    }

    /**
     * Needs a non-null context. Callers in this class wrap the call in try/catch.
     */
    public void stopService() {
        Intent intent = new Intent(context, PlayBackService.class);
        intent.setAction("msa.playback.action.exit");
        context.stopService(intent);
    }

    private void playInBackground(final PlayerPreferences episode) {
        if (episode != null) {
            Thread t = new Thread(new PlayEpisodeRunnable(this, episode));
            t.start();
        }
    }

    /**
     * The saved playback position in ms, where resume starts; 0 when none is saved.
     */
    public int getDurationMs(String uuid) {
        return DbManager.INSTANCE.episodeTable.getPlayedTime(uuid);
    }

    /**
     * Clears all pause reasons and sends episodes that are not audio to the background video path.
     * For audio it chooses the engine, posts RESET and then BUFFERING (which also keeps the
     * service started), saves the episode and marks the widget as playing. The remaining start-up
     * runs in PlaybackStarter on a new thread, so play returns before the engine is prepared.
     */
    public void play(final PlayerPreferences episode) {
        pauseFlags = 0;

        if (episode != null) {
            if (!episode.isNowPlayingAudio()) {
                playInBackground(episode);
                return;
            }
            // Any cast session is ended, and a local engine is prepared, only when the playback
            // source is LOCAL.
            if (PlayBackService.getSourceType() == SourceType.LOCAL)
                stopCastSession();

            String url = episode.getNowPlayingFileUrl();
            mediaUrl = url;

            boolean useAndroid = episode.isUseAndroidMediaPlayer();

            // A stream that is not POD uses the Android player only when the episode asks for it
            // and the radio-player preference is also MediaPlayer.
            if (!episode.isNowPlayingPod() && useAndroid) {
                useAndroid = AppPreferences.getRadioPlayer() == PlayerEngine.MediaPlayer;
            }

            postState(PlayerState.RESET);
            if (PlayBackService.getSourceType() == SourceType.LOCAL)
                prepareMediaPlayer(useAndroid);
            postStateEvent(PlayerState.BUFFERING, episode);

            try {
                episode.save(this.context);
                updateWidgetPlayback(true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread t = new Thread(new PlaybackStarter(this, episode));
            t.start();
        }
    }

    /**
     * Every exception, including IllegalStateException from the cast library, is swallowed so that
     * play carries on.
     */
    private void stopCastSession() {
        try {
            com.google.android.libraries.cast.companionlibrary.cast.i castManager =
                    com.google.android.libraries.cast.companionlibrary.cast.i.y();
            if (castManager.g()) {
                castManager.i();
            }
        } catch (IllegalStateException ex) {
        } catch (Exception ex) {
        }
    }

    /**
     * Static and given its own context, so callers can update the favorite flag on the widget
     * without the player instance.
     */
    public static void updateWidgetFavorite(Context context, String uuid,
                                            boolean value) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.setAction("msa.app.action.update_favorite");
        intent.putExtra("msa.app.action.set_uuid", uuid);
        intent.putExtra("msa.app.action.set_favorite", value);
        context.startService(intent);
    }

    /**
     * -1 is sent when no percentage applies (start, pause, stop), while postPositionEvent sends
     * the computed percent. A null context throws here.
     */
    private void updateWidgetPlayback(boolean isPlaying, int percentPlayed) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.setAction("msa.app.action.update_playback_status");
        intent.putExtra("msa.playback.state.playing", isPlaying);
        intent.putExtra("msa.app.action.set_percentage",
                percentPlayed);
        context.startService(intent);
    }

    /**
     * With no episode set, the requested speed passes through unchanged. Calls made before an
     * engine exists have no effect.
     */
    public void setPlaybackSpeed(float speed) {
        if (episode != null && !episode.isNowPlayingPod())
            speed = 1; // only POD playback speed allowed
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackSpeed(speed);
        }
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        handlePrepared();
    }

    @Override
    public void onPrepared2(ExoMediaPlayer arg0) {
        handlePrepared();
    }

    /**
     * Duration is cached once per preparation, and getDuration and getPercentPlayed read that
     * value. Clearing the loop flag afterwards ends the buffering state set by prepareUrl, so
     * isPlaying can report true again.
     */
    private void handlePrepared() {
        duration = queryDuration();
        if (resumeAfterPrepare) {
            resumeAfterPrepare = false;
            resume();
        } else {
            startPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setLoopEnabled(false);
        }
    }

    /**
     * With notify, artwork is reloaded, and its callback restarts the service with keep_running;
     * without notify, the service is stopped. The reason is recorded before the engine is touched,
     * so it applies even when no engine exists.
     */
    public void pauseWithReason(boolean notify, PauseReason pauseReason) {
        try {
            if (notify)
                loadArtwork(false);
            else
                stopService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        addPauseReason(pauseReason);
        // With no engine, only a video episode has anything to pause, and the video activity
        // handles it.
        if (mediaPlayer == null) {
            if (episode != null && !episode.isNowPlayingAudio())
                VideoPlayerActivity.pauseVideo(this.context, notify, pauseReason);
            return;
        }
        mediaPlayer.pause();
        // Saving after pause still gets a real position because getCurrentPosition accepts a
        // paused engine once a pause reason is set; otherwise it would return -1.
        saveProgress(mediaPlayer.getCurrentPosition(), getPercentPlayed());

        postState(PlayerState.PAUSED);
        updateWidgetPlayback(false, -1);
    }

    /**
     * The target is the current position plus the configured seconds in ms. For example, 65000
     * plus 30 s gives 95000, which is passed straight to the engine. The null check matters
     * because isActuallyPlaying may answer for the video activity while no engine exists.
     */
    public void seekForward() {
        try {
            if (isActuallyPlaying()) {
                int pos = this.getCurrentPosition();
                int fastFwdSecs = AppPreferences.getFastForwardSeconds() * 1000;
                pos += fastFwdSecs;

                if (mediaPlayer != null)
                    mediaPlayer.seekTo(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamped at 0. For example, at 10000 ms with a 15 s rewind, the target of -5000 becomes 0.
     */
    public void seekBackward() {
        try {
            if (isActuallyPlaying()) {
                int pos = this.getCurrentPosition();
                int fastBwdSecs = AppPreferences.getFastRewindSeconds() * 1000;
                pos -= fastBwdSecs;
                if (pos < 0)
                    pos = 0;

                if (mediaPlayer != null)
                    mediaPlayer.seekTo(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(float volume) {
        try {
            if (mediaPlayer != null)
                mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is stored only for POD episodes; streams are never written to the episode table.
     */
    private void saveProgress(int position, int percentage) {
        if (isLocal()) {
            DbManager.INSTANCE.episodeTable.setPlayed(this.getEpisodeUrl(), position, percentage);
        }
    }

    /**
     * Skipped while any pause reason is set, since pauseWithReason saves at pause time. A position
     * of 0 or -1 (no engine, or not playing) is not written, so it never overwrites a stored
     * resume point. All errors are swallowed.
     */
    public void saveCurrentPosition() {
        try {
            if (isLocal() && !hasPauseReasons()) {
                int p = getCurrentPosition();
                if (p > 0) {
                    saveProgress(p, getPercentPlayed());
                }
            }
        } catch (Exception we) {

        }
    }

    /**
     * For POD episodes, automatic reaches advance as its playlist argument. Engine completion
     * callbacks always pass false.
     */
    public void finishTrack(boolean automatic) {
        handleCompletion(automatic);
    }

    /**
     * Always seeks to the position stored in the episode table, not the engine's own position.
     * With no engine, seekTo falls back to play. With no episode, only the pause reasons are
     * cleared.
     */
    public void resume() {
        pauseFlags = 0;

        if (episode != null && !episode.isNowPlayingAudio()) {
            VideoPlayerActivity.startVideo(this.context);
            return;
        }
        if (episode != null) {
            seekTo(getDurationMs(episode.getNowPlayingUuid()));
        }
    }

    /**
     * With an engine, seeking also starts playback and reloads artwork, which is why resume can
     * use it. Without an engine, the current episode is played from the start of its own setup.
     */
    public void seekTo(int pos) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(pos);
                startPlayer();
                loadArtwork(true);
            } else {
                play(episode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If start throws, ERROR is posted along with a Timestamp of the cached duration. No PLAYING
     * state, speed change or timer follows.
     */
    private void startPlayer() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                try {
                    loadArtwork(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioSessionId = mediaPlayer.getAudioSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            postState(PlayerState.ERROR);
            de.greenrobot.event.EventBus.getDefault().post(new Timestamp(this.getDuration()));
            return;
        }
        postState(PlayerState.PLAYING);
        de.greenrobot.event.EventBus.getDefault().post(new Timestamp(this.getDuration()));

        int sdk = Build.VERSION.SDK_INT;
        // Below API 23 the speed is set after start; prepareUrl covers 23 and above.
        if (sdk < 23) {
            float playbackSpeed = AppPreferences.getVariablePlaybackSpeed();
            setPlaybackSpeed(playbackSpeed);
        }

        // At most one timer runs. It fires PlaybackTimerTask every 1000 ms after a 1000 ms delay,
        // until cancelProgressTimer nulls it.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new PlaybackTimerTask(this), 1000, 1000);
        }

    }

    /**
     * Nulling the field lets the next startPlayer schedule a new Timer, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    final void cancelProgressTimer() {
        if (progressTimer != null) {
            try {
                progressTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressTimer = null;
        }
    }

    /**
     * Returns false while the loop flag marks preparation, even if the engine itself reports
     * playing.
     */
    public boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null && !mediaPlayer.isLoopEnabled()) {
            try {
                if (mediaPlayer != null)
                    result = mediaPlayer.isPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Audio episodes ask the engine. Every other case, including a null episode, asks the video
     * activity.
     */
    public boolean isActuallyPlaying() {
        return episode != null && episode.isNowPlayingAudio() ? isPlaying() : VideoPlayerActivity.isVideoPlaying();
    }

    /**
     * Reads the loop flag set during preparation, not the engine's own buffering state;
     * updateBuffering checks both.
     */
    public boolean isBuffering() {
        boolean result = false;
        if (mediaPlayer != null) {
            result = mediaPlayer.isLoopEnabled();
        }
        return result;
    }

    /**
     * True only with an engine and a POD episode, so streams are never seekable.
     */
    public boolean isSeekable() {
        boolean result = false;
        try {
            if (mediaPlayer != null) {
                result = isLocal();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * -1 means unknown: no engine, or neither playing nor held by a pause reason.
     */
    public int getCurrentPosition() {
        int result = -1;
        try {
            if (mediaPlayer != null) {
                if (isActuallyPlaying() || hasPauseReasons()) {
                    result = mediaPlayer.getCurrentPosition();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 0 when the engine is missing or throws. A duration of 0 makes getPercentPlayed return 0.
     */
    private int queryDuration() {
        int result = 0;
        try {
            if (mediaPlayer != null) {
                result = mediaPlayer.getDuration();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Runs PlayerActionTask on a new thread and returns at once, so mediaPlayer may still be
     * non-null right after the call. advanceInternal polls for that reason.
     */
    public void stopAsync(boolean abandonFocus, boolean retainService, boolean notify, StopReason stopReason) {
        Thread t = new Thread(new PlayerActionTask(this, abandonFocus, retainService, notify, stopReason));
        t.start();
    }

    /**
     * abandonFocus is passed as stopPlayer's sendEvent and notify as its abandonFocus. So
     * abandonFocus decides whether STOPPED is posted, and notify decides whether pause reasons are
     * cleared. The widget shows stopped whether or not the service is kept.
     */
    public void stopInternal(boolean abandonFocus, boolean retainService, boolean notify, StopReason stopReason) {

        try {
            stopPlayer(abandonFocus, notify, stopReason);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!retainService)
                stopService();

            updateWidgetPlayback(false, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopPlayer(boolean sendEvent, boolean abandonFocus, StopReason stopReason) {
        audioSessionId = -1;
        if (sendEvent) {
            postState(PlayerState.STOPPED);
        }
        // The timer is cancelled and the loop flag cleared before the position is read, so
        // isActuallyPlaying is not held false by the preparation marker and getCurrentPosition can
        // return the real position.
        cancelProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.setLoopEnabled(false);
        }
        if (mediaPlayer == null) {
            if (episode != null && !episode.isNowPlayingAudio())
                VideoPlayerActivity.stopVideo(this.context);
            return;
        }

        try {
            int p = getCurrentPosition();
            int percentPlayed = getPercentPlayed();
            // A completed episode is stored as position 0 at 100%, so the next resume starts from
            // the beginning.
            if (stopReason == StopReason.COMPLETED) {
                p = 0;
                percentPlayed = 100;
            }
            saveProgress(p, percentPlayed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stop is called only on a playing engine; reset and release always run. Nulling the field
        // afterwards is the signal that advanceInternal waits for.
        if (isActuallyPlaying()) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = null;

        if (abandonFocus) {

            clearPauseFlags();
        }

    }

    public void stopWithReason(StopReason stopReason) {
        stopAsync(true, false, true, stopReason);
    }

    /**
     * Hours wrap at 24 because of the modulo: 90061000 ms (25 h 1 min 1 s) prints as 1:01:01. With
     * hours present, minutes get a leading zero (3725000 gives 1:02:05); without hours they don't
     * (65000 gives 1:05).
     */
    public static String formatTime(long time) {
        int seconds = (int) (time / 1000) % 60;
        int minutes = (int) ((time / (1000 * 60)) % 60);
        int hours = (int) ((time / (1000 * 60 * 60)) % 24);

        timeBuilder.setLength(0);
        if (hours > 0) {
            timeBuilder.append(String.format("%d:", hours));
            if (minutes < 10) {
                timeBuilder.append(String.format("0%1d:", minutes));
            } else {
                timeBuilder.append(String.format("%2d:", minutes));
            }
            if (seconds < 10) {
                timeBuilder.append(String.format("0%1d", seconds));
            } else {
                timeBuilder.append(String.format("%2d", seconds));
            }
        } else {
            if (seconds < 10) {
                timeBuilder.append(String.format("%d:0%1d", minutes, seconds));
            } else {
                timeBuilder.append(String.format("%d:%2d", minutes, seconds));
            }
        }
        return timeBuilder.toString();
    }

    private int getPosition() {
        return this.getCurrentPosition();
    }

    /**
     * Truncates toward zero. For example, 45000 of 60000 ms gives 75 and 1999 of 6000 gives 33;
     * the result is 0 when the duration is unknown.
     */
    private int getPercentPlayed() {
        int pos = getCurrentPosition();
        if (getDuration() > 0)
            return (int) ((pos / (float) getDuration()) * 100);
        return 0;
    }

    /**
     * True only for POD episodes. A POD can still have a remote URL, which reportError checks
     * separately.
     */
    public boolean isLocal() {
        return episode == null ? false : episode.isNowPlayingPod();
    }

    /**
     * For a stream that is not POD on the Android engine, the first error switches the episode to
     * ExoPlayer, stops without a STOPPED event, and plays again while reporting the error as
     * handled. Because the flag is now false, a later error goes to reportError. ExoPlayer errors
     * always go straight to reportError.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (!isLocal()) {
                if (episode != null && episode.isUseAndroidMediaPlayer()) {
                    episode.setUseAndroidMediaPlayer(false);
                    stopPlayer(false, false, StopReason.ERROR);
                    play(episode);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reportError(what, extra);
    }

    @Override
    public boolean onError2(ExoMediaPlayer mp, int what, int extra) {
        return reportError(what, extra);
    }

    /**
     * Stops asynchronously, then picks a state for POD episodes only. A path (not a URL) whose
     * file is missing gives ERROR_FILE_NOT_FOUND, and a URL with no network gives
     * CONNECTION_NO_NETWORK; every other case gives ERROR. Returning true tells Android's
     * MediaPlayer the error is handled, so it does not also call onCompletion.
     */
    final boolean reportError(int what, int extra) {
        Log.e(logTag, "MEDIAPLAYER ERRORS (" + what + ", " + extra + ")");
        if (mediaPlayer != null) {
            mediaPlayer.setLoopEnabled(false);
        }
        stopAsync(false, false, true, StopReason.ERROR);

        PlayerState ps = PlayerState.ERROR;
        if (isLocal()) {
            if (!isRemoteUrl(mediaUrl) && !isLocalFileAvailable(mediaUrl)) {
                ps = PlayerState.ERROR_FILE_NOT_FOUND;
            } else if (isRemoteUrl(mediaUrl)
                    && !NetworkUtils.isNetworkAvailable(context)) {
                ps = PlayerState.CONNECTION_NO_NETWORK;
            }
        }

        postState(ps);
        return true;
    }

    /**
     * Any string containing "://" counts as remote; a plain file path does not.
     */
    private boolean isRemoteUrl(String url) {
        return url.contains("://");
    }

    final boolean isLocalFileAvailable(String url) {
        if (url != null && !isRemoteUrl(url)) {
            return FileUtils.fileExists(url);
        } else
            return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int arg1) {
        updateBuffering(arg1);
    }

    @Override
    public void onStateChanged(ExoMediaPlayer stream, int state) {
        updateBuffering(state);
    }

    /**
     * BUFFERING is posted on every callback. The Android path passes a buffered percent and the
     * ExoPlayer path passes its state value. A CountHolder with that value follows only while the
     * engine buffers or the loop flag marks preparation.
     */
    private void updateBuffering(int arg1) {
        postState(PlayerState.BUFFERING);
        if (mediaPlayer != null
                && (mediaPlayer.isBuffering() || mediaPlayer.isLoopEnabled())) {
            postBufferingEvent(arg1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handleCompletion(false);
    }

    @Override
    public void onPlaybackEnded(ExoMediaPlayer mp) {
        handleCompletion(false);
    }

    /**
     * Locks are held while completion work runs. POD: records 0 at 100%, optionally deletes the
     * file (only paths under SydeVex/) and its downloads, then advances. Other streams
     * switch to the URL after the current one in the list; the last or an unlisted URL starts
     * nothing.
     */
    private void handleCompletion(boolean notify) {
        // Wake and Wi-Fi locks are held during completion work and released at the end. advance
        // and play continue on their own threads.
        acquireLocks();
        postState(PlayerState.COMPLETED);

        if (episode != null) {

            if (episode.isNowPlayingPod()) {
                DbManager.INSTANCE.episodeTable.setPlayed(this.getEpisodeUrl(), 0, 100);

                // auto delete
                if (AppPreferences.getAutoDeletePlayed()) {
                    String fileName = episode.getNowPlayingFileUrl();
                    if (fileName != null && fileName.contains("SydeVex/")) {
                        FileUtils.deleteFile(fileName);
                    }
                    DownloadManager.INSTANCE.deleteDownloads(episode.getNowPlayingUuid());
                }

                advance(notify, true, true);
            } else {
                String currentUrl = episode.getNowPlayingFileUrl();
                String[] urls = episode.getRadioFileUrls();
                boolean next = false;
                if (urls != null) {
                    // Null entries are skipped both when matching and when choosing the next URL.
                    // Matching ignores case, and currentUrl must be non-null.
                    for (String url : urls) {
                        if (url != null) {
                            if (currentUrl.equalsIgnoreCase(url))
                                next = true;
                            else if (next) {
                                // flipover to next url
                                episode.setNowPlayingFileUrl(url);
                                episode.setStreamUrl(url);
                                play(episode);
                                break;
                            }
                        }
                    }
                }
            }
        }
        releaseLocks();
    }

    public boolean isPlaylistMode() {
        return AppPreferences.getPlayMode() == PlayMode.PLAYLIST;
    }

    /**
     * Hands off to PlayerCompletionTask on a new thread and returns at once.
     */
    public void advance(boolean playlist, boolean renamePlaylist, boolean playnext) {
        Thread t = new Thread(new PlayerCompletionTask(this, playlist, renamePlaylist, playnext));
        t.start();
    }

    /**
     * Finds the playlist entry after the current uuid, loads it synchronously through
     * MediaItemLoader on the calling thread, and makes it the current episode with fresh stream
     * info. The result is NoNext when there is no such entry and NoWifi when the network check
     * rejects the new file URL. The episode field changes even on NoWifi, so each retry looks past
     * the entry that was just rejected.
     */
    private PlayCheck loadNextEpisode(long playlistNumber) {
        String uuid = episode.getNowPlayingUuid();
        StreamingEpisode result = PlaylistManager.INSTANCE.findEpisodeAfter(uuid, playlistNumber);
        PlayCheck result2 = PlayCheck.NoNext;
        if (result != null) {
            final MediaItemLoader loader = new MediaItemLoader(
                    result.getUuid());
            loader.doInBackground(new Void[0]);

            this.episode = loader.getResult();
            loadStreamInfo(episode.getNowPlayingUuid());
            boolean mobile = MediaItemLoader.checkNetworkAllowed(
                    this.context,
                    episode.getNowPlayingFileUrl());
            result2 = mobile ? PlayCheck.CanPlay
                    : PlayCheck.NoWifi;
        }
        return result2;
    }

    /**
     * The playlist path runs in playlist mode or when forced by playlist. It stops the engine
     * while keeping the service, waits for the release, moves to the next playable entry and plays
     * it, or posts END_PLAYLIST and stops the service. Locks are held throughout. A playnext stop
     * is saved as COMPLETED, at 0 and 100%.
     */
    final void advanceInternal(boolean playlist, boolean renamePlaylist, boolean playnext) {
        if (isPlaylistMode() || playlist) {
            acquireLocks();
            stopAsync(false, true, true,
                    playnext ? StopReason.COMPLETED
                            : StopReason.UNKNOW);
            if (episode != null) {
                // wait until the current player has been released
                if (episode.isNowPlayingAudio()) {
                    // stopAsync returns before the stop finishes, so this loop polls every second
                    // until stopPlayer nulls the engine; for video it polls until the video
                    // activity reports ready.
                    while (mediaPlayer != null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    while (!VideoPlayerActivity.isVideoReady()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Read before loadNextEpisode replaces episode, so the finished entry is the one
                // moved to playlist 1L.
                String currentUuid = episode.getNowPlayingUuid();
                long playlistNumber = episode.getPlaylistTag();
                // Allows at most 53 lookups: the first one plus 52 retries, with the last retry
                // made after the counter reaches -1. Each NoWifi result moves one entry further
                // along.
                int retryCount = 50;
                PlayCheck check = loadNextEpisode(playlistNumber);
                while (check == PlayCheck.NoWifi) {
                    check = loadNextEpisode(playlistNumber);
                    if (retryCount < 0)
                        break;
                    retryCount--;
                }

                if (renamePlaylist) {
                    PlaylistManager.INSTANCE.moveToPlaylist(currentUuid, 1L);
                }

                if (check == PlayCheck.CanPlay) {
                    this.setStreamUrl(episode.getNowPlayingTitle());
                    // Each next entry starts with the Android engine flag set; for radio, play may
                    // still switch to ExoPlayer according to the preference.
                    episode.setUseAndroidMediaPlayer(true);

                    postState(PlayerState.PLAYNEXT);
                    play(episode);

                } else {
                    // Reached when there is no next entry, or when it still fails the network
                    // check after the retries.
                    postState(PlayerState.END_PLAYLIST);

                    try {
                        stopService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            releaseLocks();
        } else {
            // Outside playlist mode, playback only stops as COMPLETED and the finished entry may
            // be moved to playlist 1L; nothing new starts.
            stopAsync(false, false, true, StopReason.COMPLETED);
            if (episode != null) {
                String uuid = episode.getNowPlayingUuid();
                if (renamePlaylist) {
                    PlaylistManager.INSTANCE.moveToPlaylist(uuid, 1L);
                }
            }
        }
    }


    private void postBufferingEvent(int value) {
        de.greenrobot.event.EventBus.getDefault().post(new CountHolder(value));
    }

    public void postState(PlayerState state) {
        postStateEvent(state, episode);
    }

    /**
     * Posted as sticky, so a subscriber that registers later still gets the latest state.
     * BUFFERING also restarts the service with keep_running, so every preparation keeps it alive.
     */
    private void postStateEvent(PlayerState state, PlayerPreferences episode) {
        de.greenrobot.event.EventBus.getDefault().postSticky(new PlayerContext(state, episode));

        if (state == PlayerState.BUFFERING)
            keepServiceRunning();
    }

    /**
     * The percent is computed once and used for both the position event and the widget. The event
     * also carries isLocal along with the uuid and position.
     */
    final void postPositionEvent() {
        if (episode != null) {
            int percent = getPercentPlayed();
            de.greenrobot.event.EventBus.getDefault().post(
                    new PlaybackPositionEvent(episode.getNowPlayingUuid(), percent, getPosition(), isLocal()));

            try {
                updateWidgetPlayback(true, percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The table is chosen by isLocal of the current episode field, not by the uuid given, so the
     * episode must be assigned first. A POD reads episode info and anything else reads category
     * info; a failure leaves the previous streamInfo in place.
     */
    final void loadStreamInfo(String uuid) {
        try {
            if (isLocal()) {
                streamInfo = DbManager.INSTANCE.categoryTable.findEpisodeInfo(
                        uuid);
            } else {
                streamInfo = DbManager.INSTANCE.categoryTable
                        .findCategoryInfo(uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaItem getStreamInfo() {
        return streamInfo;
    }

    /**
     * Created once, from whichever context asks first, and shared by all callers. Because it is
     * not reference counted, one release undoes any number of acquires.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(
            Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "msa.apps.podcastplayer.audio.wakelock");
            wakeLock.setReferenceCounted(false);
        }

        return (wakeLock);
    }

    private static synchronized WifiManager.WifiLock getWifiLock(
            Context context) {
        // WIFI_MODE_FULL keeps Wi-Fi active. It is also not reference counted, so the isHeld
        // checks and a single release match up.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "msa.apps.podcastplayer.audio.wifilock");

            wifiLock.setReferenceCounted(false);
        }

        return (wifiLock);
    }

    /**
     * Each lock is acquired only if it is not already held. Both share one try block, so a
     * wake-lock failure (for example a null context on first creation) also skips the Wi-Fi lock.
     */
    private void acquireLocks() {
        try {
            PowerManager.WakeLock wakeLock = getWakeLock(context);

            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            WifiManager.WifiLock wifiLock = getWifiLock(context);

            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Separate try blocks mean a wake-lock failure does not stop the Wi-Fi lock from being
     * released.
     */
    final void releaseLocks() {
        try {
            PowerManager.WakeLock wakeLock = getWakeLock(context);

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WifiManager.WifiLock wifiLock = getWifiLock(context);

            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
