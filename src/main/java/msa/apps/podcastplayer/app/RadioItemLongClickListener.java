/*
 * On a long press, reads the row's podcast and checks whether its feed URL is already subscribed.
 * It then opens a bottom sheet with one visible action, which goes through LongPressActionListener
 * to the fragment's bookmark handler.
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

class RadioItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final RadioCategoryFragment owner;

        RadioItemLongClickListener(RadioCategoryFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    
            Cursor c = (Cursor) owner.adapter.getItem(position);
            Podcast itunesPodcast = DbManager.INSTANCE.categoryTable.readCategory(c);
            if (itunesPodcast == null) {
                // Returning false leaves the long press unconsumed when the row holds no podcast.
                return false;
            }
    
            boolean isSub = SubscriptionManager.Instance.isCached(itunesPodcast.getFeedUrl());
            // The feed URL travels on the view's tag, since LongPressActionListener hands only
            // this view to the owner.
            view.setTag(itunesPodcast.getFeedUrl());
    
            BottomSheet shareActionProvider = new BottomSheet.Builder(owner.getActivity())
            .sheet(R.menu.category_fragment_long_press_menu)
            .listener(new LongPressActionListener(this, view))
            .build();
    
            // Show only the action that applies: unsubscribe if subscribed, else subscribe
            if (isSub) {
                // Index 0 must be the subscribe entry and index 1 the unsubscribe entry in the
                // menu resource for this to hide the right one.
                shareActionProvider.getMenu().getItem(0).setVisible(false);
            } else {
                shareActionProvider.getMenu().getItem(1).setVisible(false);
            }
    
            int tintColor = owner.getResources().getColor(R.color.color_primary);
            MenuTinter.tintMenu(shareActionProvider.getMenu(), tintColor);
            shareActionProvider.show();
    
            return true;
        }
    
    }
