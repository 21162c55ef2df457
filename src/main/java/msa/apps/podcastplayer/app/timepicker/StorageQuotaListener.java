/*
 * Receives the quota chosen when OK is pressed in the storage quota dialog.
 */
package msa.apps.podcastplayer.app.timepicker;

public interface StorageQuotaListener {
	void onQuotaSet(float quota);
}
