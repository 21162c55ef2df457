/*
 * Answers whether the episode list can still scroll in a direction by asking the ListView
 * directly; a negative direction checks upward, a positive one downward.
 */
package msa.apps.podcastplayer.app;

import android.widget.ListView;

import nls.apps.ui.scrollable.CanScrollVerticallyDelegate;

class ListScrollChecker implements CanScrollVerticallyDelegate {
    final ListView listView;
    final EpisodeListFragment owner;

    ListScrollChecker(EpisodeListFragment fragment, ListView listView2) {
        this.owner = fragment;
        this.listView = listView2;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return this.listView.canScrollVertically(direction);
    }
}
