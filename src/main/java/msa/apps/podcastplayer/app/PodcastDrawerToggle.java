/*
 * Reacts to navigation drawer events for the player activity. The first activity supplies the
 * updated flag, the fragment manager and refreshCounts; the second goes only to the superclass.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

/**
 * Drawer toggle that refreshes the source podcast fragment and turns tutorial mode on from onDrawerClosed(),
 * and refreshes counts whenever the drawer state changes.
 */
class PodcastDrawerToggle extends ActionBarDrawerToggle {

	final AbstractPodcastPlayerActivity activity;

	PodcastDrawerToggle(AbstractPodcastPlayerActivity activity, Activity activity2, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity2, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// The fragment found by the source-podcast tag is reloaded only if it is a
		// PodcastCategoryFragment. A failed lookup or cast is logged and skipped.
		if (activity.updated) {
			try {
				BasePodcastFragment fragment = (BasePodcastFragment) activity.getSupportFragmentManager().findFragmentByTag(
						ViewType.VIEW_SOURCE_POD.toString());
				if (fragment != null && fragment instanceof PodcastCategoryFragment) {
					((PodcastCategoryFragment) fragment).reload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set on every close, whether or not a reload happened.
		AppPreferences.setTutorialMode(true);
	}

	/**
	 * These overrides are empty and do not call super, so the base toggle's own handling of these
	 * events does not run.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// State 0 is the idle state, so counts refresh only when dragging or settling begins.
		if (newState != 0) {
			activity.refreshCounts();
		}
	}
}
