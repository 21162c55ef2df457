/*
 * Forwards clicks on a row's bookmark icon to the fragment's onBookmarkClick; clicks on a view
 * with any other id are ignored.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

class BookmarkClickListener implements View.OnClickListener {
  final PodcastCategoryFragment fragment;
  BookmarkClickListener(PodcastCategoryFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.imageView_bookmark) {
      fragment.onBookmarkClick(v);
    }
  }
}
