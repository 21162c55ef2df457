/*
 * Keeps the last title in a field so the toolbar can blank it in list and tabs modes and show it
 * again on return to standard.
 */
package msa.apps.ui.actiontoolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * A Toolbar that hides its title while a spinner or tabs take its place (list and tabs modes);
 * a title set meanwhile shows when the standard mode returns.
 */
public class ActionToolbar extends Toolbar {
	private NavigationMode navigationMode = NavigationMode.NAVIGATION_MODE_STANDARD;
	private CharSequence title;

	public ActionToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavigationMode(NavigationMode mode) {
		if (mode == navigationMode)
			return;
		// Only leaving standard mode reads the shown title; moving between the other modes keeps
		// the stored one.
		if (navigationMode == NavigationMode.NAVIGATION_MODE_STANDARD)
			title = getTitle();
		navigationMode = mode;
		super.setTitle(mode == NavigationMode.NAVIGATION_MODE_STANDARD ? title : null);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Always stored: setTitle("A") in list mode shows nothing, and switching to standard then
		// shows A.
		this.title = title;
		if (navigationMode == NavigationMode.NAVIGATION_MODE_STANDARD)
			super.setTitle(title);
	}
}
