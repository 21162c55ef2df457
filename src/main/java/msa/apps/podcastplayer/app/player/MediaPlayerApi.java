/*
 * Common playback calls implemented by PodcastMediaPlayer, a platform MediaPlayer subclass, and by
 * ExoMediaPlayer, so the same calls drive either player.
 */
package msa.apps.podcastplayer.app.player;

/**
 * Interface for the MediaPlayer class
 *
 */
public interface MediaPlayerApi {

    void setDataSource(String localPath) throws java.io.IOException;

    void prepareAsync();

    void setLoopEnabled(boolean b);

    boolean isLoopEnabled();

    int getCurrentPosition();

    int getAudioSessionId();

    int getDuration();

    void release();

    void stop();

    void start();

    boolean isPlaying();

    void seekTo(int msec);

    void pause();

    void setVolume(float f, float g);

    void reset();

    boolean isBuffering();

    void setAudioStreamType(int stream);

    void setPlaybackSpeed(float speed);

}
