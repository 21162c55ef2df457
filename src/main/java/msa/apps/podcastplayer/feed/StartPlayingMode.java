/*
 * Pairs each start-playing choice with an integer code and maps a stored code back to its mode.
 */
package msa.apps.podcastplayer.feed;

public enum StartPlayingMode {
	ASK_FOR_ACTION(0),ALWAYS_START_PLAYING(1);

	private int code;
	
	private StartPlayingMode(int code) {
		this.code=code;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public static StartPlayingMode fromCode(int code)
	{
		// Codes with no matching mode, such as 9, yield ASK_FOR_ACTION.
		StartPlayingMode mode=ASK_FOR_ACTION;
		for(StartPlayingMode item:StartPlayingMode.values())
		{
			if(item.getCode()==code)
				mode=item;
		}
		return mode;
	}
}
