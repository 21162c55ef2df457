/*
 * Turns user drags on a seek bar into a text-size change for the now-playing view.
 */
package msa.apps.podcastplayer.app;

import android.widget.SeekBar;

import msa.apps.podcastplayer.settings.AppPreferences;

class ArtworkSeekListener implements SeekBar.OnSeekBarChangeListener {
    final NowPlayingFragment owner;

    ArtworkSeekListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags count, so progress set from code never rewrites the preference.
        if (fromUser) {
            AppPreferences.setFontSizeChange(progress, owner.getContext());
            // The scale is read back from AppPreferences after saving, so the view gets the stored
            // value.
            NowPlayingFragment.applyTextScaleToItem(owner.getView(), AppPreferences.getFontSizeChange());
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
}
