/*
 * Click handler shared by category views: only a view whose id is the bookmark image forwards to
 * the fragment's onTagClicked, and clicks from other views are ignored.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

class CategoryClickListener implements View.OnClickListener {
  final DiscoverFragment fragment;

  CategoryClickListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imageView_bookmark:
        fragment.onTagClicked(v);
      default:
        break;
    }
  }
}
