/*
 * Routes a list item click to the owning fragment's abstract onItemClick with the same position
 * and id the ListView reports. Exceptions from the handler are printed and swallowed.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment owner;

    ItemClickListener(final BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view,
            final int position, final long id) {
        try {
            owner.onItemClick(parent, view, position, id);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
