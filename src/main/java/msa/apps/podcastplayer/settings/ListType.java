package msa.apps.podcastplayer.settings;

/**
 * Indicates a list should be built as HTML list.
 *
 */
enum ListType 
{
	/**
	 * NONE means no list tag is currently open in the buffer.
	 */
	NONE, ORDERED, UNORDERED
}
