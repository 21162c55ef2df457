// Stand-in for the Cast Companion Library's cast controller listener (obfuscated as `cast.player.d`; not served).
package com.google.android.libraries.cast.companionlibrary.cast.player;

public interface d {
    /** Configuration changed. */
    void a();

    /** The controller's play/pause button (the library's own method names from here on). */
    void onPlayPauseClicked(android.view.View v) throws com.google.android.libraries.cast.companionlibrary.cast.c.d,
            com.google.android.libraries.cast.companionlibrary.cast.c.b_2;

    void onSkipNextClicked(android.view.View v) throws com.google.android.libraries.cast.companionlibrary.cast.c.d,
            com.google.android.libraries.cast.companionlibrary.cast.c.b_2;

    void onSkipPreviousClicked(android.view.View v) throws com.google.android.libraries.cast.companionlibrary.cast.c.d,
            com.google.android.libraries.cast.companionlibrary.cast.c.b_2;

    void onStartTrackingTouch(android.widget.SeekBar seekBar);

    void onStopTrackingTouch(android.widget.SeekBar seekBar);

    void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser);
}
