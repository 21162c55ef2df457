package msa.apps.podcastplayer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import msa.apps.podcastplayer.database.DbManager;

/** Issue 8: the catalogue and the subscriptions, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AutoCloseable> servers = new ArrayList<>();
    private Activity main;

    @Before
    public void startApp() throws Exception {
        ServedPodcast.freshInstall();
        PodcastCategoryFragment.defaultGenre = PodcastCategoryFragment.selectedGenre;
        PodcastCategoryFragment.searchActive = false;
        main = LaunchTest.launch();
    }

    @After
    public void stopServers() throws Exception {
        for (AutoCloseable s : servers) s.close();
    }

    /** The shown catalogue list. */
    static ListView shownList(View root) {
        if (root instanceof ListView && root.getId() == R.id.categoryList && root.isShown()) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) root).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The texts of each row of the shown catalogue list, after letting its loader finish. */
    List<String> rows() throws InterruptedException {
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ServedPodcast.idle(); }
        ListView list = shownList(main.getWindow().getDecorView());
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", ServedPodcast.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    static android.database.sqlite.SQLiteDatabase db() throws Exception {
        java.lang.reflect.Field f = DbManager.class.getDeclaredField("database");
        f.setAccessible(true);
        return (android.database.sqlite.SQLiteDatabase) f.get(null);
    }

    static boolean anyContains(List<String> rows, String text) {
        for (String r : rows) if (r.contains(text)) return true;
        return false;
    }

    void pickGenre(String genre) {
        Spinner spinner = (Spinner) shownList(main.getWindow().getDecorView()).getRootView().findViewById(R.id.spinner_genre);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (genre.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                ServedPodcast.idle();
                return;
            }
        }
        throw new AssertionError(genre + " not in the genre list");
    }

    @Test
    public void firstRunSeedsTheCatalogue() throws Exception {
        Cursor c = db().rawQuery("SELECT title, genres, type, user_defined FROM category ORDER BY _id", null);
        try {
            assertEquals(7, c.getCount());
            c.moveToFirst();
            assertEquals("Morning News Briefing", c.getString(0));
            assertEquals("News", c.getString(1));
        } finally {
            c.close();
        }
        assertTrue(rows().isEmpty()); // no subscriptions yet
    }

    @Test
    public void browseSubscriptionsAndCatalogueByGenre() throws Exception {
        pickGenre("News");
        List<String> news = rows();
        assertEquals(news.toString(), 2, news.size());
        assertTrue(news.toString(), anyContains(news, "Morning News Briefing") && anyContains(news, "World Report"));
        pickGenre("Technology");
        List<String> tech = rows();
        assertEquals(1, tech.size());
        assertTrue(tech.get(0).contains("Tech Talk Weekly"));
        pickGenre(main.getString(R.string.my_subscriptions));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void discoverPageListsPodcastsAndRadio() throws Exception {
        main.findViewById(R.id.menu_discover).performClick();
        List<String> rows = rows();
        assertTrue(rows.toString(), anyContains(rows, "Comedy Corner"));
        assertFalse(rows.toString(), anyContains(rows, "Example Jazz FM"));
    }

    @Test
    public void radioDirectoryListsStations() throws Exception {
        main.findViewById(R.id.menu_radio).performClick();
        pickGenre("Music");
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("Example Jazz FM"));
    }
}
