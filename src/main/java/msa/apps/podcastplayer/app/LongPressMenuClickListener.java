/*
 * Handles picks from the podcast long-press sheet. Both the subscribe and the unsubscribe item
 * call the category fragment's onBookmarkClick with the pressed row view. That view's tag holds
 * the feed URL set by PodcastItemLongClickListener. Other ids are ignored.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.view.View;

import com.sydevex.app.R;

class LongPressMenuClickListener implements DialogInterface.OnClickListener {
    final PodcastItemLongClickListener owner;
    final View view;

    LongPressMenuClickListener(PodcastItemLongClickListener listener, View subscribe) {
        owner = listener;
        view = subscribe;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case R.id.pod_action_subscribe:
                owner.owner.onBookmarkClick(view);
                return;
            case R.id.pod_action_unsubscribe:
                owner.owner.onBookmarkClick(view);
                return;
            default:
                return;
        }
    }
}
