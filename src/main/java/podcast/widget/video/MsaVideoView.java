package podcast.widget.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import msa.apps.podcastplayer.app.player.VideoControllerApi;

/**
 * A video surface around android.media.MediaPlayer. States: -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed, 6 suspended, 7 resume asked. currentState is where
 * the player is, targetState where the client wants it; the listener classes move both.
 */
public class MsaVideoView extends SurfaceView implements PlayerControl, VideoControllerApi {
    final Context context;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    SurfaceHolder surfaceHolder;
    private Uri uri;
    int currentState = 0;
    int targetState = 0;
    int videoWidth;
    int videoHeight;
    int layoutWidth;
    int layoutHeight;
    float aspectRatio;
    /** Position to seek to once prepared; 0 for none. */
    int seekWhenReady;
    int bufferPercent;
    LayoutMode scalingMode = LayoutMode.VIDEO_LAYOUT_AUTO_FIT;
    /** Playback rate, applied on start. */
    float speed = 1f;
    /** With controls the player outlives the surface; without, it is released with it. */
    boolean controlsEnabled = true;

    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnBufferingUpdateListener bufferingListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public MsaVideoView(Context context) {
        this(context, null);
    }

    public MsaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getHolder().addCallback(new SurfaceCallback(this));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setVideoUri(Uri videoUri) {
        uri = videoUri;
        seekWhenReady = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Opens the uri once both it and the surface are there; the old player is released first. */
    void openVideo() {
        if (uri == null || surfaceHolder == null) {
            return;
        }
        releasePlayer(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnInfoListener(new InfoListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            currentState = 1;
            attachMediaController();
        } catch (Exception ex) {
            new ErrorListener(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Continues after a suspension where the player was, once the surface is back. */
    void resumeIfNeeded() {
        if (mediaPlayer != null && currentState == 6 && targetState == 7) {
            currentState = 4;
            start();
        }
    }

    void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (clearTargetState) {
                targetState = 0;
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.player = this;
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /**
     * Sizes the view for the layout mode from the screen and the video's aspect ratio, and keeps
     * the playback rate for the next start.
     */
    public void setVideoScale(LayoutMode mode, float speed) {
        scalingMode = mode;
        this.speed = speed;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Pair size = DisplayUtils.getScreenSize(context);
        int windowWidth = (Integer) size.first;
        int windowHeight = (Integer) size.second;
        float windowRatio = windowWidth / (float) windowHeight;
        switch (mode) {
            case VIDEO_LAYOUT_ORIGIN:
                lp.width = videoWidth;
                lp.height = videoHeight;
                break;
            case VIDEO_LAYOUT_STRETCH:
                lp.width = windowWidth;
                lp.height = windowHeight;
                break;
            case VIDEO_LAYOUT_FIT_WIDTH:
                lp.width = windowWidth;
                lp.height = (int) (windowWidth / aspectRatio);
                break;
            case VIDEO_LAYOUT_FIT_HEIGHT:
                lp.width = (int) (windowHeight * aspectRatio);
                lp.height = windowHeight;
                break;
            default:
                lp.width = windowRatio < aspectRatio ? windowWidth : (int) (windowHeight * aspectRatio);
                lp.height = windowRatio < aspectRatio ? (int) (windowWidth / aspectRatio) : windowHeight;
                break;
        }
        setLayoutParams(lp);
        getHolder().setFixedSize(videoWidth, videoHeight);
    }

    @Override
    public void setFullscreen(boolean fullScreen) {
        setVideoScale(fullScreen ? LayoutMode.VIDEO_LAYOUT_STRETCH : LayoutMode.VIDEO_LAYOUT_AUTO_FIT, speed);
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = new PlaybackParams().allowDefaults();
                mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            }
            currentState = 3;
        }
        targetState = 3;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    @Override
    public void release() {
        releasePlayer(true);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Seeks now when prepared, otherwise once prepared. */
    @Override
    public void setCurrentPosition(int millis) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(millis);
            seekWhenReady = 0;
        } else {
            seekWhenReady = millis;
        }
    }

    @Override
    public int getVideoDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void setPlaybackRate(float rate) {
        speed = rate;
        if (isPlaying()) {
            start();
        }
    }
}
