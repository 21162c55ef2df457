/*
 * index is the tapped tab's position among the widget's child views.
 */
package msa.apps.podcastplayer.ui;

/**
 * The user tapped a tab of a SingleTabWidget.
 */
public interface NavigationCallback {
	void onTabSelected(int index);
}
