/*
 * Seven per-podcast setting kinds that SortChoiceClickListener hands to applySetting.
 */
package msa.apps.podcastplayer.app.preferences;

enum SettingItem {
	AutoDownload,
	AutoDownloadLimit,
	CheckFeedUpdate,
	Display,
	Sort,
	AddToPlaylist, 
	KeepDownload
}
