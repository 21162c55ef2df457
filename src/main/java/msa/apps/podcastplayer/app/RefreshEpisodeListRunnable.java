/*
 * Runnable that reconfigures the fragment's tab mode for its current tab layout when run.
 */
package msa.apps.podcastplayer.app;

class RefreshEpisodeListRunnable implements Runnable {

	@Override
	public void run() {
		fragment.configureTabMode(fragment.tabLayout);
	}
	
	final EpisodeListFragment fragment ;
	RefreshEpisodeListRunnable(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}
}
