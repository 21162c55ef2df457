/*
 * Settings callback for the episode list. A new sort order restarts the list load, and a selected
 * name is passed to the fragment's thumbnail loader, whose exceptions are printed and swallowed.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SortOrder;

class EpisodeSettingsListener implements
		msa.apps.podcastplayer.app.preferences.SettingsChangeListener {

	@Override
	public void onSortOrderSelected(SortOrder order) {
		fragment.restartLoad();
	}

	@Override
	public void onNameSelected(String name) {
		try {
			fragment.loadThumbnail(name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	final EpisodeListFragment fragment ;
	EpisodeSettingsListener(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}
}
