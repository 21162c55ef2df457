/*
 * Maps three feed categories to the fixed codes 0 to 2 and converts between a code, a display name
 * and a FeedType. Each lookup falls back to the first entry, so fromCode(7) returns CATEGORY_POD.
 */
package msa.apps.podcastplayer.model;

public enum Category {

	CATEGORY_POD(0),
	CATEGORY_RADIO(1),
	CATEGORY_NEWS(2);
	
	private int code;
	
	Category(int newCode)
	{
		this.code=newCode;
	}
	
	public int getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		String result = "Pod";
		
		switch (this.code) {
		case 0 : 
			result = "Pod";
			break;
		case 1 : 
			result = "Radio";
			break;
		case 2 : 
			result = "News";
			break;
		default :
			break;
		}
		
		return result;
	}

	public static Category fromCode(int code)
	{
		Category result = CATEGORY_POD;
		
		switch (code) {
		case 0 : result = CATEGORY_POD;
		break;
		case 1 : result = CATEGORY_RADIO;
		break;
		case 2 : result = CATEGORY_NEWS;
		break;
		default :
		break;
		}
		
		return result;
	}

	/**
	 * Codes match FeedType by position: 0 gives PODCAST, 1 gives RADIO and 2 gives NEWS.
	 */
	public FeedType getFeedType()
	{
		FeedType result = FeedType.PODCAST;
		
		switch (this.code) {
		case 0 : result = FeedType.PODCAST;
		break;
		case 1 : result = FeedType.RADIO;
		break;
		case 2 : result = FeedType.NEWS;
		break;
		default :
		break;
		}
		
		return result;
	}
}
