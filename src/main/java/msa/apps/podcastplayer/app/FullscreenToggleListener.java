/*
 * On each click, flips the video player's static fullscreen flag, stores it under the
 * isVideoFullScreen preference, then applies it to the activity and its button.
 */
package msa.apps.podcastplayer.app;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

class FullscreenToggleListener implements View.OnClickListener {
    final VideoPlayerActivity activity;
    final ImageButton button;
    final SharedPreferences prefs;
    FullscreenToggleListener(VideoPlayerActivity activity, SharedPreferences prefs,ImageButton button) {
        this.activity = activity;
        this.prefs  = prefs;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // The flag is static, so every VideoPlayerActivity instance sees the new value.
        VideoPlayerActivity.fullScreen = !VideoPlayerActivity.fullScreen;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isVideoFullScreen", VideoPlayerActivity.fullScreen );
        // commit writes synchronously, so the stored value already matches before the layout
        // changes.
        editor.commit();
        activity.applyFullscreen(button, VideoPlayerActivity.fullScreen );
    }
}
