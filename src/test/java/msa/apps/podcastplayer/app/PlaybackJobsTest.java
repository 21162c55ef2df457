package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;

import java.lang.reflect.Field;

import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback jobs from the app's screens and PlayBackService's intents (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PodcastPlayer player = PodcastPlayer.getInstance();
    private ServedPodcast show;
    private Activity main;

    @Before
    public void startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        // every file and stream "plays" for 10 minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ServedPodcast.freshInstall();
        main = LaunchTest.launch();
        while (shadowOf(app).getNextStartedService() != null) {
            // the start-up's own service starts
        }
    }

    @After
    public void stop() {
        player.stopInternal(true, true, false, StopReason.UNKNOW);
        if (show != null) {
            show.close();
        }
    }

    private void setPreference(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
        AppPreferences.loadPreferences(app);
    }

    /** The engine the player is playing on. */
    private static MediaPlayer engine() throws Exception {
        Field f = PodcastPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    private static String source() throws Exception {
        return shadowOf(engine()).getDataSource().toString();
    }

    private void waitPlaying() throws InterruptedException {
        waitFor("playback", player::isPlaying);
    }

    /** Downloads the episodes, opens the download list and taps the row of "Episode i". */
    private void playFromDownloads(int i) throws Exception {
        main.findViewById(R.id.menu_nav_downloads).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_download);
        waitFor("the download list", () -> list != null && list.getCount() > 0);
        for (int row = 0; row < list.getCount(); row++) {
            android.view.View v = list.getAdapter().getView(row, null, list);
            if (show.uuid(i).equals(v.getTag(R.id.linearLayout_episode_content))) {
                list.performItemClick(v, row, list.getItemIdAtPosition(row));
                return;
            }
        }
        throw new AssertionError("Episode " + i + " is not in the download list");
    }

    @Test
    public void aDownloadedEpisodePlaysFromTheDownloadList() throws Exception {
        ServedPodcast.onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 1, 3000);
        DownloadManager.INSTANCE.removeDownloads(show.uuid(1));
        ServedPodcast.runDownloader(ServedPodcast.downloaderStart(app));

        playFromDownloads(1);
        waitPlaying();

        assertTrue(source(), source().endsWith(show.uuid(1) + "_ep1.mp3"));
        assertTrue(new java.io.File(source()).exists());
        assertEquals(show.uuid(1), msa.apps.podcastplayer.feed.PlayerPreferences.load(app).getNowPlayingUuid());
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
    }
}
