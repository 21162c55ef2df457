/*
 * Drives one stream through the PodcastPlayer singleton on Robolectric's shadow MediaPlayer: play,
 * a user pause, then resume. Each step checks both the player's own state and the sticky
 * PlayerContext event on the default EventBus. Preparation and state changes finish through
 * main-looper callbacks, so the test polls while idling the looper. Each test ends by stopping the
 * shared player.
 */
package msa.apps.podcastplayer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.feed.PlayerPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A stream through PodcastPlayer on the Android engine: prepare, play, pause with a reason, resume, stop. */
@RunWith(RobolectricTestRunner.class)
public class PodcastPlayerPlayTest {
    private static final String URL = "http://127.0.0.1:8099/live.mp3";

    @After
    public void stop() {
        // Stops the singleton after each test so a later test does not inherit a playing or paused
        // player.
        PodcastPlayer.getInstance().stopInternal(true, true, false, StopReason.UNKNOW);
    }

    /**
     * Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper each round
     * so posted callbacks run. On timeout it returns silently and leaves the failure to the
     * caller's assertion.
     */
    private static void waitFor(PodcastPlayer player, boolean playing) throws InterruptedException {
        for (int i = 0; i < 100 && player.isPlaying() != playing; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void streamPlaysPausesAndResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbManager.INSTANCE.init(app);
        // The shadow player prepares only data sources registered beforehand; here the stream gets
        // a 600000 ms duration and zero preparation delay, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        PodcastPlayer player = PodcastPlayer.getInstance();
        player.setContext(app);

        PlayerPreferences station = new PlayerPreferences("Station", "Net", "station-1", URL, URL, null,
                true, true, false, null, 0, null);
        player.play(station);
        waitFor(player, true);

        assertTrue(player.isPlaying());
        assertEquals(PlayerState.PLAYING, EventBus.getDefault().getStickyEvent(PlayerContext.class).getPlayer());
        // A live station is expected to be reported as not seekable.
        assertFalse(player.isSeekable());

        player.pauseWithReason(true, PauseReason.PAUSED_BY_USER);
        assertFalse(player.isPlaying());
        assertTrue(player.hasPauseReasons());
        assertEquals(PlayerState.PAUSED, EventBus.getDefault().getStickyEvent(PlayerContext.class).getPlayer());

        // Resuming must clear the user pause reason as well as restart playback, which the
        // following assertions check.
        player.resume();
        waitFor(player, true);
        assertTrue(player.isPlaying());
        assertFalse(player.hasPauseReasons());
    }
}
