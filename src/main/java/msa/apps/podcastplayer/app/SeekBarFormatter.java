/*
 * Extends the seek bar's g class. a(int) passes values through unchanged, a() returns true, and
 * b(int) turns a percentage value into a time string.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.util.TimeFormatter;

import nls.apps.ui.discreteseekbar.g;

class SeekBarFormatter extends g {
    final NowPlayingFragment owner;

    SeekBarFormatter(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public int a(final int value) {
        return value;
    }

    @Override
    public String b(final int value) {
        // The text stays "--" when the playback length is not positive or reading it throws. For
        // example, a value of 50 with a length of 600000 formats 300000.
        String output = "--";
        try {
            final long duration = owner.getPlaybackPosition();
            if (duration > 0) {
                final int currentPosition = (int) (duration * (value / 100.0f));
                output = TimeFormatter.formatTime(currentPosition);
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    @Override
    public boolean a() {
        return true;
    }
}
