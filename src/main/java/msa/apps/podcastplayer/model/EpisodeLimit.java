/*
 * Enumerates per-feed episode limits, each pairing a stored count with a list index. fromValue
 * maps a count back to its constant and treats any unlisted count, such as 3, as SYSTEM_DEFAULT.
 */
package msa.apps.podcastplayer.model;

public enum EpisodeLimit {
	SYSTEM_DEFAULT(0,0), 
	ONE(1,1), 
	FIVE(5,2), 
	TEN(10,3), 
	TWENTY(20,4);
	
	private int value=0;
	private int index=0;
	EpisodeLimit(int value, int index) {
		this.value = value;
		this.index = index;
	}
	public int getValue() {
		return value;
	}
	public static EpisodeLimit fromValue(int val){
		return val==0 ? SYSTEM_DEFAULT  : val==1?  ONE: val==5? FIVE  : val==10? TEN: val==20? TWENTY: SYSTEM_DEFAULT;
	}
	public int getIndex() {
		return index;
	}
}
