/*
 * Handles the subscribe and unsubscribe entries of the long-press sheet built by
 * RadioItemLongClickListener. The which argument is compared against menu item ids, and both
 * entries call the same owner method with the row view, whose tag holds the feed URL.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.view.View;

import com.sydevex.app.R;

class LongPressActionListener implements DialogInterface.OnClickListener {
        
        public LongPressActionListener(RadioItemLongClickListener parent, View view) {
            this.view = view;
            this.parent = parent;
        }

        private View view;
        private RadioItemLongClickListener parent;
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case R.id.pod_action_subscribe:
                parent.owner.onBookmarkClick(view);
                break;
          
            case R.id.pod_action_unsubscribe:
                parent.owner.onBookmarkClick(view);
                break;
            }
        }
    }
