package msa.apps.podcastplayer.util;

/**
 * Sort order
 */
public enum SortOrder {
	/**
	 * None keeps listing order; Desc reverses the ascending order.
	 */
	Asc, Desc, None;
}
