/*
 * Immutable event value built once from the episode id, the percent played, the elapsed
 * milliseconds and a local flag.
 */
package msa.apps.podcastplayer.event;

/**
 * Posted about once a second while an item plays. The progress is the played percent (0..100),
 * the position the elapsed time in milliseconds.
 */
public class PlaybackPositionEvent {
    private final String episodeUuid;
    private final int progress;
    private final int position;
    private final boolean local;

    public PlaybackPositionEvent(String episodeUuid, int progress, int position, boolean local) {
        this.episodeUuid = episodeUuid;
        this.progress = progress;
        this.position = position;
        this.local = local;
    }

    public String getEpisodeUuid() {
        return episodeUuid;
    }

    public int getProgress() {
        return progress;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only episodes (not radio streams) have a played percent.
     */
    public boolean hasProgress() {
        // Answers from the local flag given at construction. The progress value itself is not
        // checked.
        return local;
    }
}
