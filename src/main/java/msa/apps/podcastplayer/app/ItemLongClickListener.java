/*
 * Routes a list item long-click to the owning fragment's onItemLongClick and returns its answer to
 * the ListView.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final BaseListFragment owner;

    ItemLongClickListener(final BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view,
            final int position, final long id) {
        // Starts as false, so a handler that throws reports the long-click as not consumed.
        boolean result = false;
        try {
            result = owner.onItemLongClick(parent, view, position, id);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
