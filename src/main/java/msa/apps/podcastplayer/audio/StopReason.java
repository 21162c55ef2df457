/*
 * Reasons passed with a stop request, such as NO_WIFI when wifi-only streaming blocks playback.
 */
package msa.apps.podcastplayer.audio;

public enum StopReason {
    COMPLETED,
    NO_WIFI,
    ERROR,
    UNKNOW
}
