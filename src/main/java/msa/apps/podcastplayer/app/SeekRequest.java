/*
 * Pairs a seek position with whether playback should start afterwards; both fields stay public and
 * mutable.
 */
package msa.apps.podcastplayer.app;

class SeekRequest {

    final VideoPlayerActivity  activity;
    public int position;
    public boolean autoPlay;
    public SeekRequest(VideoPlayerActivity  activity,int position, boolean autoPlay) {
        this.activity = activity;
        this.position = position;
        this.autoPlay = autoPlay;
    }
}
