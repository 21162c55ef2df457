/*
 * Adapts a library player subclass to MediaPlayerApi and to this app's listener interfaces. The
 * overridden state, error and video-size callbacks become calls on listeners set through the
 * setters, and each null listener is skipped. The buffering and looping flags are recomputed on
 * every state callback. The prepared flag makes the prepared listener fire once per data source,
 * until setDataSource clears it.
 */
package msa.apps.podcastplayer.app.player;

import android.content.Context;
import android.net.Uri;

import msa.apps.podcastplayer.util.DebugLog;

/**
 * Exo player class
 *
 */
public class ExoMediaPlayer extends com.google.android.exoplayer.c.a.a.c
        implements com.google.android.exoplayer.c.a.a.h, MediaPlayerApi {

    private Context context;
    private PlayerStateListener stateListener;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    private ErrorListener errorListener;
    private VideoSizeListener videoSizeListener;
    private boolean buffering = false;
    private boolean looping = false;
    /** Set on the first ready state of a source, so onPrepared2 is sent once per source. */
    private boolean prepared = false;

    /**
     * Constructor
     *
     * @param context source context
     */
    public ExoMediaPlayer(Context context) {
        super(new com.google.android.exoplayer.c.a.a.b_2(context, null, null));
        this.context = context;
        this.a(this);
    }


    @Override
    public void a_(boolean playWhenReady, int playbackState) {
        // Both flags are cleared on every state change. isBuffering is true only from a buffering
        // callback until the next callback, and isLoopEnabled only from a preparing callback until
        // the next one; a value set through setLoopEnabled lasts only until then.
        this.buffering = false;
        setLoopEnabled(false);
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case 3:
                text += "buffering";
                this.buffering = true;
                if (this.stateListener != null) {
                    // Buffering and preparing both report -1, so the state listener cannot tell
                    // them apart.
                    this.stateListener.onStateChanged(this, -1);
                }
                break;
            case 5:
                text += "ended";
                if (this.completionListener != null) {
                    this.completionListener.onPlaybackEnded(this);
                }
                break;
            case 1:
                text += "idle";
                break;
            case 2:
                text += "preparing";
                setLoopEnabled(true);
                if (this.stateListener != null) {
                    this.stateListener.onStateChanged(this, -1);
                }
                break;
            case 4:
                text += "ready";
                // Later ready states, for example after buffering, do not call onPrepared2 again
                // until setDataSource clears the flag.
                if (this.preparedListener != null && !this.prepared) {
                    this.prepared = true;
                    this.preparedListener.onPrepared2(this);
                }
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override
    public void a(Exception e) {
        if (this.errorListener != null) {
            // The exception is not passed on, and the listener always gets 0 for what and extra.
            this.errorListener.onError2(this, 0, 0);
        }
    }

    @Override
    public void a(int width, int height, float pixelWidthHeightRatio) {
        if (this.videoSizeListener != null) {
            // The pixel aspect ratio is not forwarded.
            this.videoSizeListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void start() {
        this.a(true);
    }

    @Override
    public void reset() {
    }

    @Override
    public void setDataSource(String localPath) {
        // Clearing the flag first lets the next ready state notify the prepared listener for the
        // new source.
        this.prepared = false;
        this.a(new com.google.android.exoplayer.c.a.a.b_2(context, Uri.parse(localPath), null));
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean isBuffering() {
        return this.buffering;
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setAudioStreamType(int stream) {
    }


    public void onBufferUpdate(Context applicationContext, int percent) {
    }

    @Override
    public void prepareAsync() {
        this.c();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        DebugLog.debug("setPlaybackSpeed is not supported yet!");
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean isLoopEnabled() {
        return this.looping;
    }

    @Override
    public void setLoopEnabled(boolean loop) {
        this.looping = loop;
    }
}
