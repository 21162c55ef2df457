/*
 * Two episode ages, each with an integer code: OLD is 0 and NEW is 1.
 */
package msa.apps.podcastplayer.feed;

public enum EpisodeAge {
	OLD(0), NEW(1);
	
	private int code;
	
	private EpisodeAge(int code) {
		this.code = code;
	}
	
	public int getCode()
	{
		return this.code;
	}
}
