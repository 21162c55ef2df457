/*
 * Click listener for RadioCategoryFragment that dispatches on the clicked view's id. Matching
 * clicks are forwarded, together with the view itself, to onBookmarkClick.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

/**
 * Row button listener; only the bookmark image reacts, and other views are ignored.
 */
class RadioBookmarkClickListener implements View.OnClickListener {

    final RadioCategoryFragment owner;

    RadioBookmarkClickListener(final RadioCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imageView_bookmark:
                // The view is passed on so the fragment receives the exact view that was tapped.
                owner.onBookmarkClick(v);
                break;

            default:
                break;
        }

    }
}
