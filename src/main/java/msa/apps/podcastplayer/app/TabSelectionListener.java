/*
 * Tab listener that passes the newly selected tab's position to the fragment's section selection.
 * Reselecting the current tab or leaving a tab does not call selectSection.
 */
package msa.apps.podcastplayer.app;

import android.support.design.widget.TabLayout;

class TabSelectionListener implements
TabLayout.OnTabSelectedListener {

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		fragment.selectSection(tab.getPosition());

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	final EpisodeListFragment fragment ;
	TabSelectionListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}
}
