package podcast.widget.video;

/**
 * Callback a client registers to be told of updates.
 */
public interface UpdateListener {

    void onUpdate();

}
