/*
 * Passed to ActionToolbar.setNavigationMode; only NAVIGATION_MODE_STANDARD shows the title.
 */
package msa.apps.ui.actiontoolbar;

/**
 * What an ActionToolbar shows beside its navigation button: its title (standard), or a spinner
 * (list) or tabs (tabs) in place of the title.
 */
public enum NavigationMode {
	NAVIGATION_MODE_STANDARD, NAVIGATION_MODE_LIST, NAVIGATION_MODE_TABS
}
