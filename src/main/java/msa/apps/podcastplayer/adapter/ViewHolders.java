/*
 * Caches child view lookups on the parent view's keyed tags.
 */
package msa.apps.podcastplayer.adapter;

import android.view.View;

/**
 * Child view lookup for list rows: each child found is kept on the row under its own id, so a
 * recycled row is searched only once per id.
 */
public class ViewHolders {

    public static View findCachedView(View view, int id) {
        View child = (View) view.getTag(id);
        if (child == null) {
            child = view.findViewById(id);
            // A child that is not found is stored as null too, so it is looked up again on the
            // next call.
            view.setTag(id, child);
        }
        return child;
    }
}
