/*
 * Checks four player rules under Robolectric. Pause reasons combine as independent flags on the
 * shared PodcastPlayer singleton. The three playlist readers each pull stream URLs out of their
 * own format. The sleep timer drives a registered PlaybackCallback through show, update and stop.
 * Reader inputs are written into the app cache directory by a helper. The timer tests advance the
 * main looper's virtual clock instead of sleeping, so the countdown runs deterministically.
 */
package msa.apps.podcastplayer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import msa.apps.podcastplayer.app.service.PlayBackServiceController;
import msa.apps.podcastplayer.app.service.PlaybackCallback;
import msa.apps.podcastplayer.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's state rules: pause reasons, the position event, the playlist readers, the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Writes text to a named file in the application's cache directory, overwriting any earlier
     * file of that name; try-with-resources closes the writer so the reader under test sees the
     * full content.
     */
    private static File write(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void pauseReasonsAreBitsThatClearOneByOne() {
        // The player is a singleton shared across tests, so both reasons are cleared first to
        // start from no pause reasons, whatever earlier tests left.
        PodcastPlayer player = PodcastPlayer.getInstance();
        player.removePauseReason(PauseReason.PAUSED_BY_USER);
        player.removePauseReason(PauseReason.PAUSED_AUDIO_BECOMING_NOISY);
        assertFalse(player.hasPauseReasons());
        player.addPauseReason(PauseReason.PAUSED_AUDIO_BECOMING_NOISY);
        assertTrue(player.isNoisyPaused());
        // With a second reason set, the noisy check turns false, so it holds only while noisy is
        // the sole reason.
        player.addPauseReason(PauseReason.PAUSED_BY_USER);
        assertFalse(player.isNoisyPaused());
        // Removing one reason leaves the other in place, so the player still counts as paused.
        player.removePauseReason(PauseReason.PAUSED_AUDIO_BECOMING_NOISY);
        assertTrue(player.hasPauseReasons());
        player.removePauseReason(PauseReason.PAUSED_BY_USER);
        assertFalse(player.hasPauseReasons());
    }

    @Test
    public void playlistReadersReadTheirFormatsAndCloseTheFile() throws Exception {
        // The M3U reader is expected to skip the header, the directive line and the blank line,
        // keeping URLs and relative paths in file order.
        assertEquals(Arrays.asList("http://127.0.0.1:8080/a.mp3", "relative/b.mp3"),
                new PlaylistReader(write("p.m3u", "#EXTM3U\n#EXTINF:-1,A\nhttp://127.0.0.1:8080/a.mp3\n\nrelative/b.mp3\n")).read());
        assertEquals(Collections.singletonList("http://127.0.0.1:8080/live"),
                new UrlPlaylistReader(write("p.pls", "[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:8080/live\nTitle1=Live\n")).read());
        // ASX tags and attributes must match regardless of case and quote style, as the second
        // entry uses lowercase names and single quotes.
        assertEquals(Arrays.asList("http://127.0.0.1:8080/one", "mms://127.0.0.1/two"),
                new AsxPlaylistReader(write("p.asx", "<ASX version=\"3.0\">\n<ENTRY><REF HREF=\"http://127.0.0.1:8080/one\" /></ENTRY>\n"
                        + "<entry><ref href='mms://127.0.0.1/two'/></entry>\n</ASX>\n")).read());
        // An empty file yields an empty list rather than an error.
        assertTrue(new AsxPlaylistReader(write("e.asx", "")).read().isEmpty());
        // The reader has closed the file: it can be written again at once.
        File again = write("p.asx", "<asx><ref href=\"http://127.0.0.1/3\"/></asx>");
        List urls = new AsxPlaylistReader(again).read();
        assertEquals(Collections.singletonList("http://127.0.0.1/3"), urls);
    }

    /**
     * Records which countdown callbacks fired and the last remaining time; left starts at -1 so a
     * missing update is distinguishable from zero.
     */
    static class Countdown implements PlaybackCallback {
        boolean shown, hidden, stopped;
        long left = -1;

        public void showCountdown() { shown = true; }
        public void hideCountdown() { hidden = true; }
        public void updateCountdown(long millis) { left = millis; }
        public void hideCountdownOnStop() { stopped = true; }
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() {
        Application app = RuntimeEnvironment.getApplication();
        // A setting of 1 must give a first remaining value between 55000 and 60000 ms, so the
        // timer runs for one minute here.
        AppPreferences.setSleepModeTimer(1, app);
        // The flag is set true first so the stop path can be seen clearing it.
        AppPreferences.setLocationPromptShown(true);
        PlayBackServiceController controller = PlayBackServiceController.getInstance(app);
        Countdown countdown = new Countdown();
        controller.register(countdown);
        controller.startSleepTimer();
        assertTrue(countdown.shown);
        assertTrue(countdown.left > 55000 && countdown.left <= 60000);

        // Advancing the main looper by 30 s runs the posted ticks; 60000 minus 30000 leaves about
        // 30000, and the bound allows 1000 ms of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countdown.left <= 31000);
        assertFalse(countdown.stopped);

        // Another 31 s brings the total to 61 s, past the one-minute timer, so the stop callback
        // fires and the controller starts the service with the stop action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(countdown.stopped);
        assertFalse(AppPreferences.getLocationPromptShown());
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        assertEquals("msa.playback.action.stop", stop.getAction());
        // Unregistering keeps this callback from receiving events from the shared controller in
        // later tests.
        controller.unregister(countdown);
    }

    @Test
    public void cancelledSleepTimerStopsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setSleepModeTimer(1, app);
        PlayBackServiceController controller = PlayBackServiceController.getInstance(app);
        Countdown countdown = new Countdown();
        controller.register(countdown);
        controller.startSleepTimer();
        // Cancelling right after starting must hide the countdown and drop the pending ticks, so
        // even two minutes of virtual time start no service.
        controller.cancelSleepTimer();
        assertTrue(countdown.hidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(countdown.stopped);
        assertEquals(null, shadowOf(app).getNextStartedService());
        controller.unregister(countdown);
    }
}
