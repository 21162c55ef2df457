/*
 * A callback contract for reporting a chosen name or sort order.
 */
package msa.apps.podcastplayer.app.preferences;

import msa.apps.podcastplayer.model.SortOrder;

public interface SettingsChangeListener {

	void	onNameSelected		(String name);
	
	void	onSortOrderSelected	(SortOrder so);
	
}
