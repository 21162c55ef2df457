/*
 * Six podcast sort types with codes 0 to 5 in declaration order. fromCode maps a stored code back,
 * and any code outside that range, such as -1, gives BY_TITLE.
 */
package msa.apps.podcastplayer.model;

public enum PodcastSortType {

	BY_TITLE(0),
	BY_LAST_UPDATE_TIME(1),
	BY_MOST_RECENT_COUNT(2),
	BY_UNPLAYED_COUNT(3),
	BY_MANUAL(4),
	BY_LATEST_EPISODE(5);
	
	
	private int code;
	
	PodcastSortType(int newCode)
	{
		this.code=newCode;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public static PodcastSortType fromCode(int code)
	{
		return code == 0 ? BY_TITLE
				: code == 1 ? BY_LAST_UPDATE_TIME
						: code == 2 ? BY_MOST_RECENT_COUNT
								: code == 3 ? BY_UNPLAYED_COUNT
										: code == 4 ? BY_MANUAL : code == 5 ? BY_LATEST_EPISODE : BY_TITLE;
	}
}
