/*
 * Outcomes of a date comparison: older first, newer first, or unknown when an episode or its date
 * is missing.
 */
package msa.apps.podcastplayer.feed;

public enum SortOrder {
	OLDER_FIRST(0), NEWER_FIRST(1), UNKNOW(2);
	
	private int code;
	
	private SortOrder(int code) {
		this.code = code;
	}
}
