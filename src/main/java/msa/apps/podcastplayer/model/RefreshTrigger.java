/*
 * Identifies what started a refresh; SubscriptionManager compares the constants directly, and the
 * stored code has no getter.
 */
package msa.apps.podcastplayer.model;

public enum RefreshTrigger {
	ON_START_REFRESH(0),
	FEED_UPDATE_SERVICE(1),
	REFRESH_CLICK(2)
	;
	private int code=0;
	RefreshTrigger(int code){
		this.code = code;
	}
}
