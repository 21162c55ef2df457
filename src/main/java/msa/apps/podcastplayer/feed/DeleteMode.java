/*
 * Pairs each delete mode with an integer code and maps a stored code back to its mode.
 */
package msa.apps.podcastplayer.feed;

public enum DeleteMode {
	DELETE_ALL(0),DELETE_FEED_ONLY(1);
	
	private int code;
	
	private DeleteMode(int code) {
		this.code=code;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public static DeleteMode fromCode(int code)
	{
		// Starts from DELETE_ALL, so any code without a match, such as 7, yields DELETE_ALL.
		DeleteMode mode=DELETE_ALL;
		for(DeleteMode item:DeleteMode.values())
		{
			if(item.getCode()==code)
				mode=item;
		}
		return mode;
	}
}
