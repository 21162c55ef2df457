/*
 * Feed categories with stored integer codes. fromValue scans every constant and returns PODCAST
 * for an unmatched code, so 7 gives PODCAST rather than UNKNOW.
 */
package msa.apps.podcastplayer.model;

public enum FeedType {
	PODCAST(0), 
	RADIO(1),
	NEWS(2),
	UNKNOW(3)
	;

	private int value=0;
	FeedType(int value){
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	public static FeedType fromValue(int val){
		for( FeedType val2 : values() ){
			if( val2.getValue() == val )
				return val2;
		}
		return PODCAST;
	}
	public boolean isPodcast() {
		return this.value == PODCAST.getValue();
	}
}
