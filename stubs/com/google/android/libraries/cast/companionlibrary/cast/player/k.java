// Stand-in for the Cast Companion Library's cast controller fragment (obfuscated as `cast.player.k`;
// not served). It only holds its arguments: no device is connected, so it never drives the screen.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Every callback is empty here, while the library's fragment drives remote playback.
 */
public class k extends Fragment implements d {
    public static k a(Bundle extras) {
        k fragment = new k();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void a() {
    }

    @Override
    public void onPlayPauseClicked(android.view.View v) {
    }

    @Override
    public void onSkipNextClicked(android.view.View v) {
    }

    @Override
    public void onSkipPreviousClicked(android.view.View v) {
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
    }
}
