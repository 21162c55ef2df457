/*
 * Outcomes of a check on whether playback may start: allowed, no next item, or no wifi.
 */
package msa.apps.podcastplayer.audio;

enum PlayCheck {
	CanPlay,
	
	NoNext,
	
	NoWifi
}
