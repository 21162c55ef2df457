/*
 * Shows a bottom sheet with subscribe or unsubscribe for a long-pressed podcast row. It reads the
 * row from the fragment's subscriptionAdapter and checks whether the feed URL is cached as a
 * subscription. It then tags the row view with that URL for LongPressMenuClickListener and shows
 * only the menu item that matches that state.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cocosw.bottomsheet.BottomSheet;
import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.MenuTinter;

class PodcastItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PodcastCategoryFragment owner;

    PodcastItemLongClickListener(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        Cursor cursor = (Cursor) owner.subscriptionAdapter.getItem(position);
        Podcast podcast = DbManager.INSTANCE.categoryTable.readCategory(cursor);
        if (podcast == null) {
            // Returning false leaves the long press unhandled when the row cannot be read as a
            // podcast.
            return false;
        }
        boolean isbookmarked = SubscriptionManager.Instance.isCached(podcast.getFeedUrl());
        view.setTag(podcast.getFeedUrl());
        BottomSheet sheet = new BottomSheet.Builder(owner.getActivity()).sheet(R.menu.category_fragment_long_press_menu)
                .listener(new LongPressMenuClickListener(this, view)).build();
        // Show only the action that applies to the current state
        if (isbookmarked) {
            sheet.getMenu().getItem(0).setVisible(false);
        } else {
            sheet.getMenu().getItem(1).setVisible(false);
        }
        MenuTinter.tintMenu(sheet.getMenu(), owner.getResources().getColor(R.color.color_primary));
        sheet.show();
        // Returning true marks the long press as handled.
        return true;
    }
}
