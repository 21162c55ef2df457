/*
 * Calls for a video view driven by a MediaController: play, pause, position, playback rate,
 * fullscreen, video Uri and duration.
 */
package msa.apps.podcastplayer.app.player;

import android.net.Uri;

import podcast.widget.video.MediaController;

public interface VideoControllerApi {

    void setMediaController(MediaController mediaController);

    void setCurrentPosition(int currentPosition);

    boolean isPlaying();

    void start();

    void pause();

    int getPosition();

    void release();

    void setPlaybackRate(float plabackRate);

    void setFullscreen(boolean fullScreen);

    void setVideoUri(Uri videoUri);

    int getVideoDuration();

}
