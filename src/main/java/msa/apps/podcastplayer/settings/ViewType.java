/*
 * Enumerates view kinds, each with an integer code from 0 to 18. fromCode scans values() for a
 * matching code and returns VIEW_SOURCE_POD for any code with no match, such as -1 or 19.
 */
package msa.apps.podcastplayer.settings;

public enum ViewType
{
	VIEW_SOURCE_POD(0), 
	VIEW_PODCAST(1), 
	VIEW_RADIO(2), 
	VIEW_NEWS(3),
	VIEW_DOWNLOADS(4),
	VIEW_POD_PLAYING(5),
	VIEW_PLAY_LIST (6), 	
	VIEW_EMPTY (7),
	View_MINI_PLAYER (8),
	View_CAR_MODE (9),
	View_PLAYBACK_SERVICE (10),
	View_FAVORITE_EPISODE(11),
	VIEW_REFRESH_PROGRESS (12),
	VIEW_DUMMY_NOW_PLAYING (13),
	View_UNPLAYED_EPISODE (14),
	View_HISTORY (15),
	VIEW_SOURCE_RADIO (16),
	VIEW_DISCOVER (17),
	VIEW_PODCAST_INFO (18),
	;
	private int code;
	
	ViewType(int code)
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public static ViewType fromCode(int code)
	{
		ViewType [] types = ViewType.values();
		
		for (ViewType type:types)
		{
			if (type.getCode() == code)
				return type;
		}
		
		return VIEW_SOURCE_POD;
	}
}
