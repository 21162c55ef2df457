/*
 * Worker thread that sets the subscribed state of the given podcast URL to false using the
 * fragment's context. Any exception is printed and swallowed.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;

class EpisodeUpdateThread extends Thread {
	@Override
	public void run() {
		try {
			String mediaUrl = podcastUrl;
			SubscriptionManager.Instance
					.setSubscribed(fragment.getContext(), mediaUrl, false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	
	EpisodeUpdateThread(final EpisodeListFragment fragment,final String podcastUrl){
		super() ;
		this.fragment=fragment ;
		this.podcastUrl=podcastUrl ;
	}
	final EpisodeListFragment fragment ;
	final String podcastUrl ;

}
