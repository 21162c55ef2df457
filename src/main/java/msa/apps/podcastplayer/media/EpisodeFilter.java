/*
 * Episode list filters, each keyed by an integer code. fromCode returns All for any code it does
 * not know.
 */
package msa.apps.podcastplayer.media;

public enum EpisodeFilter {
	All(0),
	Unplayed(1),
	Played(2),
	Favorite(3),
	Downloaded(4);

	private int code;

	EpisodeFilter(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static EpisodeFilter fromCode(int code) {
		for(EpisodeFilter ef : EpisodeFilter.values()) {
			if (ef.getCode() == code)
				return ef;
		}
		return All;
	}
	
	@Override
	public String toString() {
		// Unplayed is labelled New. Every code not matched above is labelled All.
		return code == 1 ? "New" : code == 3 ? "Favorite" : code == 2 ? "Played" : code == 4 ? "Downloaded" : "All";
	}
}
