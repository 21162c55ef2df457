/*
 * Pairs each display limit with a position index and an item count, where count 0 means no limit.
 */
package msa.apps.podcastplayer.model;

public enum DisplayLimit {
	DISPLAY_ALL(0,0),
	DISPLAY_10(1,10),
	DISPLAY_50(2,50),
	DISPLAY_100(3,100);
	
	private int index;
	private int count;
	
	DisplayLimit(int index,int count) {
		this.count=count;
		this.index=index;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	/**
	 * Only exact counts match. Any other count, such as 25, falls back to DISPLAY_ALL, and
	 * fromIndex does the same for an unknown index.
	 */
	public static DisplayLimit fromCount(int count)
	{
		return
			count==0 ? DisplayLimit.DISPLAY_ALL :
			count==10 ? DisplayLimit.DISPLAY_10 :
			count==50 ? DisplayLimit.DISPLAY_50 :
			count==100 ? DisplayLimit.DISPLAY_100 :
				DisplayLimit.DISPLAY_ALL;
	}

	public static DisplayLimit fromIndex(int index)
	{
		return
			index==0 ? DisplayLimit.DISPLAY_ALL :
			index==1 ? DisplayLimit.DISPLAY_10 :
			index==2 ? DisplayLimit.DISPLAY_50 :
			index==3 ? DisplayLimit.DISPLAY_100 :
				DisplayLimit.DISPLAY_ALL;
	}
}
