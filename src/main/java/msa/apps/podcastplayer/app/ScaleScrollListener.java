/*
 * Shrinks the header as the list scrolls and moves the title between the floating label and
 * setTitle2.
 */
package msa.apps.podcastplayer.app;

import android.widget.TextView;

import nls.apps.ui.scrollable.OnScrollChangedListener;

class ScaleScrollListener implements OnScrollChangedListener {
    int halfWidth;
    final TextView label;
    final EpisodeListFragment owner;
    int startX;

    ScaleScrollListener(EpisodeListFragment fragment, TextView textView) {
        this.owner = fragment;
        this.label = textView;
    }

    @Override
    public void onScrollChanged(int scrollY, int oldScrollY, int range) {
        this.owner.visibleToUser = scrollY == 0;
        // Scale falls linearly from 1 at the top to 0 at the full range; for example, scrollY 60
        // of range 100 gives 0.4, below the 0.45 cutoff.
        float scale = 1.0f - (((float) scrollY) / ((float) range));
        if (this.halfWidth == 0) {
            // Measured lazily. While the layout still reports width 0, it is measured again on
            // later calls.
            this.halfWidth = this.owner.shadowLayout.getWidth() / 2;
            this.startX = this.owner.shadowLayout.getLeft() + this.halfWidth;
        }
        this.owner.shadowLayout.setScaleX(scale);
        this.owner.shadowLayout.setScaleY(scale);
        // Below this scale the header is collapsed and the title moves to the toolbar
        if (scale < 0.45d) {
            this.owner.setTitle2(this.owner.playlistTitle);
            this.label.setVisibility(4);
            return;
        }
        this.owner.setTitle2("");
        this.label.setVisibility(0);
        // Example: width 200 and left 20 give halfWidth 100 and startX 120, so at scale 0.5 the
        // label sits at x 170.
        this.label.setX((scale * ((float) this.halfWidth)) + ((float) this.startX));
    }
}
