/*
 * Feed kinds with integer codes, Regular 0, YouTube 1 and VirtualPodcast 2, and a lookup from code
 * back to kind.
 */
package msa.apps.podcastplayer.feed;

public enum FeedType {

	Regular(0), YouTube(1), VirtualPodcast(2);
	
	private int code;
	
	private FeedType(int code)
	{
		this.code=code;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public static FeedType fromCode(int code)
	{
		// Codes without a matching kind fall back to Regular.
		FeedType type=Regular;
		for(FeedType item:FeedType.values())
		{
			if(item.getCode()==code)
				type=item;
		}
		return type;
	}
}
