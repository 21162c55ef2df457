/*
 * Runs one subscription toggle for a station off the main thread, so the bookmark menu action does
 * not block the UI while the subscription store changes.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;

class BookmarkThread extends Thread {
	final RadioPlayerFragment owner;
	final String stationUrl;

	BookmarkThread(RadioPlayerFragment owner, String stationId) {
		this.owner = owner;
		this.stationUrl = stationId;
	}

	@Override
	public void run() {
		try {
			// Any failure is printed and dropped, so the bookmark icon the fragment already
			// flipped is not reverted here.
			SubscriptionManager.Instance.toggleSubscription(owner.getActivity(), stationUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
