/*
 * Worker thread that toggles the subscription for the given podcast URL, using the fragment's
 * activity as context. Exceptions are printed and swallowed, so callers get no failure signal.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;

class DownloadEpisodeThread extends Thread {
	@Override
	public void run() {
		try {
			SubscriptionManager.Instance.toggleSubscription(
					fragment.getActivity(), podcastUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	DownloadEpisodeThread(final EpisodeListFragment fragment,final String podcastUrl){
		super() ;
		this.fragment=fragment ;
		this.podcastUrl=podcastUrl ;
	}
	

	final EpisodeListFragment fragment ;
	final String podcastUrl ;

}
