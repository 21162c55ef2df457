/*
 * Installs a long-click listener on an image button that toasts its content description.
 */
package msa.apps.podcastplayer.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Styles the icon buttons of the action bars: a long press shows the button's content
 * description, as the action bar does for its own icons.
 */
public class ButtonStyler {

	public static void applyStyle(ImageButton button) {
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CharSequence description = v.getContentDescription();
				// Returning false leaves an unlabeled long press unconsumed so other handling
				// still sees it; true consumes it once the toast shows.
				if (description == null || description.length() == 0)
					return false;
				Toast.makeText(v.getContext(), description, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
}
