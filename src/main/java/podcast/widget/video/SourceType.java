/*
 * Whether a video source is local or remote.
 */
package podcast.widget.video;

public enum SourceType {
    LOCAL,
    REMOTE
}
