package msa.apps.podcastplayer.adapter;

import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.image.ImageUtils;

/**
 * Helpers that store a key on a view so that rebinding a recycled row can tell whether it now
 * shows different content.
 */
public class ViewTagUtils {

    /**
     * Stores the given key as a tag on the view and returns true when it
     * differs from the previously stored value (or when there is no view).
     */
    public static boolean setTagIfChanged(View view, String key) {
        if (view == null) {
            return true;
        }
        boolean changed = true;
        // The key is kept under the R.string.app_name tag id, so anything else writing that id
        // shares this slot.
        Object currentTag = view.getTag(R.string.app_name);
        if (currentTag != null) {
            try {
                // A non-String tag throws ClassCastException, which is swallowed and leaves
                // changed true. A null key also counts as changed.
                changed = !((String) currentTag).equals(key);
            } catch (Exception e) {
                // no op
            }
        }
        view.setTag(R.string.app_name, key);
        return changed;
    }

    /**
     * Returns true when the view's image should be (re)loaded: no URLs were
     * given, the key differs from the one stored on the view, or the view
     * carries no URL tag.
     */
    public static boolean needsImageReload(View view, String key, String... urls) {
        // Short-circuit order matters: the key is stored on the view only when urls is non-null.
        return urls == null || setTagIfChanged(view, key) || ImageUtils.getUrlTag(view) == null;
    }
}
