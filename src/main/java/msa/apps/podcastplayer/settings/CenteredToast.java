/*
 * Builds a Toast through makeText and applies gravity 17 with zero offsets, returning it unshown;
 * the protected constructor passes a null context.
 */
package msa.apps.podcastplayer.settings;

import android.content.Context;
import android.widget.Toast;

public class CenteredToast extends Toast{
    public static Toast makeCentered(Context context, CharSequence text, int duration) {
        Toast toast = makeText(context, text, duration);
        toast.setGravity(17, 0, 0);
        return toast;
    }

    protected CenteredToast() {
        super(null);
    }
}
