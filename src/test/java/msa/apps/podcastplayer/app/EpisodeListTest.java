/*
 * Runs the episode screens under Robolectric from a fresh install subscribed to podcasts served
 * locally. start builds the install and opens the app, openShow taps a podcast on the
 * subscriptions screen, and the tests then act as a user through row buttons, swipe actions, the
 * row's more popup, edit mode and the toolbar menu. Rows are read back by building each adapter
 * view and taking its episode_title, so checks compare the titles a user sees, in list order.
 * Results are confirmed in the episode, download and playlist tables and in the downloaded files,
 * and every served podcast is closed after the test.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.downloaderStart;
import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.onWifi;
import static msa.apps.podcastplayer.app.ServedPodcast.runDownloader;
import static msa.apps.podcastplayer.app.ServedPodcast.texts;
import static msa.apps.podcastplayer.app.ServedPodcast.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevex.app.R;
import com.sydevex.app.SydeVexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.downloader.impl.DownloaderService;
import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A podcast's episode list (EpisodeListFragment), the Favourites and Unplayed lists, over episodes a served feed
 * put there; opened from the subscriptions screen as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every podcast that start serves, in order; index 0 is the one start returns, and stopServers
     * closes them all.
     */
    private final List<ServedPodcast> shows = new ArrayList<>();
    /**
     * Set by start; every helper finds the fragment shown in view_area through this activity.
     */
    private Activity main;

    @After
    public void stopServers() {
        for (ServedPodcast show : shows) {
            show.close();
        }
    }

    /** A fresh install subscribed to served podcasts of the given sizes, started from the launcher. */
    private ServedPodcast start(int... episodes) throws Exception {
        // freshInstall runs first so nothing from an earlier test remains, and the adapter's
        // class-level selection is cleared for the same reason.
        ServedPodcast.freshInstall();
        PodcastListAdapter.clearSelectedItems();
        for (int i = 0; i < episodes.length; i++) {
            // The first podcast is always "Served Show" and any later ones "Other Show", each
            // episode 2000 bytes; for example, start(2, 1) serves two episodes and one episode.
            shows.add(new ServedPodcast(app, i == 0 ? "Served Show" : "Other Show", episodes[i], 2000));
        }
        main = ServedPodcast.openApp();
        return shows.get(0);
    }

    private Fragment shown() {
        // Returns the fragment now in the main view area, which changes as the user navigates.
        return ((SydeVexActivity) main).getSupportFragmentManager().findFragmentById(R.id.view_area);
    }

    /** Taps the podcast on the subscriptions screen. */
    private EpisodeListFragment openShow(String title) throws Exception {
        ListView subs = (ListView) main.findViewById(R.id.categoryList);
        // Waits for the subscriptions to fill, then clicks the first row whose texts contain the
        // title.
        waitFor("the subscriptions", () -> subs.getAdapter() != null && subs.getAdapter().getCount() > 0);
        for (int i = 0; i < subs.getAdapter().getCount(); i++) {
            View row = subs.getAdapter().getView(i, null, subs);
            if (texts(row).contains(title)) {
                subs.performItemClick(row, i, subs.getAdapter().getItemId(i));
                // The wait holds until an EpisodeListFragment is shown with at least one titled
                // row, so callers can read rows at once.
                waitFor("the episode list", () -> shown() instanceof EpisodeListFragment && !titles().isEmpty());
                return (EpisodeListFragment) shown();
            }
        }
        throw new AssertionError(title + " is not subscribed");
    }

    private ListAdapter rowsAdapter() {
        Fragment f = shown();
        if (f instanceof EpisodeListFragment) {
            // The episode list fragment hands out its adapter directly. Other screens are
            // BaseListFragment, and their adapter comes from the list view, or null before that
            // view exists.
            return ((EpisodeListFragment) f).getEpisodeAdapter();
        }
        ListView list = ((BaseListFragment) f).getListView();
        return list == null ? null : list.getAdapter();
    }

    /** The episode rows of the screen shown, by title. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = rowsAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built with a throwaway ListView as parent. Rows without an episode_title
            // view are skipped, so only episode rows enter the titles.
            TextView title = (TextView) adapter.getView(i, null, new ListView(main)).findViewById(R.id.episode_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private void waitForTitles(String... expected) throws InterruptedException {
        try {
            // The titles must match exactly and in order; for example, waiting for "Episode 3",
            // "Episode 2" fails while "Episode 1" is still listed. On timeout the message adds the
            // titles seen last.
            waitFor("the rows " + Arrays.toString(expected), () -> titles().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " but saw " + titles());
        }
    }

    private View row(String title) {
        ListAdapter adapter = rowsAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The returned view is freshly built, so clicks on its buttons go through the
            // adapter's handlers, not through a view on screen.
            View row = adapter.getView(i, null, new ListView(main));
            TextView t = (TextView) row.findViewById(R.id.episode_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(title + " is not listed: " + titles());
    }

    /** Taps the row, as in edit mode, where a tap selects. */
    private void tap(String title) {
        ListView list = ((BaseListFragment) shown()).getListView();
        // The same position and id, 1, are passed for every row; only the row view differs between
        // taps.
        list.performItemClick(row(title), 1, 1);
        idle();
    }

    /** The item picked from the row's "more" popup. */
    private void more(EpisodeListFragment list, String title, int item) {
        // The popup's listener is built with the uuid the more button carries as its tag, then the
        // item is fired as if picked; the listener must report it handled.
        assertTrue(new EpisodeMenuItemListener(list, (String) row(title).findViewById(R.id.imageView_item_more).getTag())
                .onMenuItemClick(new RoboMenuItem(item)));
        idle();
    }

    /** Taps the action a swipe uncovers on the row. */
    private void swipeAction(String title, String action) {
        // The action's label is searched for in the row view's texts, and the matching view is
        // clicked directly.
        View button = find(row(title), action);
        assertNotNull(action + " is not among the row's actions", button);
        button.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Searches depth first for the first TextView whose text equals the given text exactly;
        // returns null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the item from the screen's toolbar menu. */
    private void menu(int id) {
        // performIdentifierAction returns false when no menu item with that id handled the action,
        // and that fails the assert.
        assertTrue(((Toolbar) main.findViewById(R.id.action_toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private AlertDialog confirm() {
        // Callers then press a button on this dialog or read its message, so it must exist.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static boolean played(String uuid) {
        // An episode counts as played exactly when getDuration() returns 100.
        return DbManager.INSTANCE.episodeTable.getEpisode(uuid).getDuration() == 100;
    }

    private static boolean downloadQueued(String uuid) {
        // True when the download table holds exactly one entry for the uuid; it is false before
        // queueing and after a full delete.
        return DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuid).length == 1;
    }

    @Test
    public void theListShowsAPodcastsEpisodesNewestFirstAndFiltersAndSearchesThem() throws Exception {
        ServedPodcast show = start(3);
        EpisodeListFragment list = openShow("Served Show");
        // Newest first: Episode 3, then 2, then 1.
        waitForTitles("Episode 3", "Episode 2", "Episode 1");

        row("Episode 2").findViewById(R.id.imageView_item_star).performClick();
        // The star is awaited in the table before filtering, so the Favorites filter has a row to
        // show.
        waitFor("the star", () -> DbManager.INSTANCE.episodeTable.isFavorite(show.uuid(2)));
        Spinner filter = list.getActionToolbarSpinner();
        filter.setSelection(3); // Favorites
        idle();
        waitForTitles("Episode 2");
        filter.setSelection(0); // All
        idle();
        waitForTitles("Episode 3", "Episode 2", "Episode 1");

        // Search opens from the menu, and the query is set on the SearchView without being
        // submitted; the list narrows to Episode 1.
        menu(R.id.action_search_episode);
        ((android.support.v7.widget.SearchView) ((Toolbar) main.findViewById(R.id.action_toolbar)).getMenu()
                .findItem(R.id.action_search_episode).getActionView()).setQuery("Episode 1", false);
        idle();
        waitForTitles("Episode 1");
    }

    @Test
    public void episodesAreDownloadedOneTheSelectedOnesOrAllAfterAConfirmation() throws Exception {
        // Six episodes, so the download-all message can be checked against a count that differs
        // from the ones downloaded singly.
        ServedPodcast show = start(6);
        onWifi(app, "home");
        openShow("Served Show");

        // The row's download button queues just this episode; after the downloader runs, its file
        // exists.
        row("Episode 6").findViewById(R.id.imageView_item_download).performClick();
        waitFor("the download of episode 6", () -> downloadQueued(show.uuid(6)));
        runDownloader(downloaderStart(app));
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(6) + "_ep6.mp3")).exists());

        menu(R.id.action_edit_episode);
        // In edit mode, taps select episodes 5 and 4, and the action-bar download queues only
        // these, not Episode 3.
        tap("Episode 5");
        tap("Episode 4");
        main.findViewById(R.id.imageView_ab_item_download).performClick();
        waitFor("the selected downloads", () -> downloadQueued(show.uuid(5)) && downloadQueued(show.uuid(4)));
        assertFalse(downloadQueued(show.uuid(3)));
        runDownloader(downloaderStart(app));
        ((Toolbar) main.findViewById(R.id.action_toolbar)).collapseActionView();
        // Collapsing the toolbar's action view leaves edit mode before the next menu pick.
        idle();

        menu(R.id.action_download_all);
        AlertDialog all = confirm();
        // The confirmation message joins the download_all string, the count 6 and the items string
        // with nothing added in between.
        assertEquals(app.getString(R.string.download_all) + 6 + app.getString(R.string.items),
                shadowOf(all).getMessage().toString());
        all.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("every download", () -> {
            for (int i = 1; i <= 6; i++) {
                if (!downloadQueued(show.uuid(i))) {
                    return false;
                }
            }
            return true;
        });
        // All six rows are still listed after the download-all.
        waitForTitles("Episode 6", "Episode 5", "Episode 4", "Episode 3", "Episode 2", "Episode 1");
        runDownloader(downloaderStart(app));
        for (int i = 1; i <= 6; i++) {
            // Every file holds the full 2000 served bytes, including those fetched earlier in the
            // test.
            assertEquals(2000, new File(DownloaderService.getFilePath(show.uuid(i) + "_ep" + i + ".mp3")).length());
        }
    }

    @Test
    public void episodesAreMarkedPlayedOneTheSelectedOnesOrAll() throws Exception {
        ServedPodcast show = start(4);
        EpisodeListFragment list = openShow("Served Show");

        // The more popup marks a single episode.
        more(list, "Episode 1", R.id.action_episode_set_played);
        waitFor("episode 1 played", () -> played(show.uuid(1)));

        menu(R.id.action_edit_episode);
        tap("Episode 2");
        tap("Episode 3");
        // The overflow listener is built with a null anchor and fired directly; it marks the
        // selected 2 and 3, and the wait also checks that the selection is cleared.
        new EpisodeListOverflowItemListener(new EpisodeListOverflowClickListener(list, null))
                .onMenuItemClick(new RoboMenuItem(R.id.action_set_played));
        waitFor("episodes 2 and 3 played and unselected", () -> played(show.uuid(2)) && played(show.uuid(3))
                && PodcastListAdapter.getSelectedCount() == 0);
        // The selection is empty again, so this tap selects only Episode 3 for the unplayed mark;
        // Episode 4 stays unplayed throughout.
        tap("Episode 3");
        new EpisodeListOverflowItemListener(new EpisodeListOverflowClickListener(list, null))
                .onMenuItemClick(new RoboMenuItem(R.id.action_set_unplayed));
        waitFor("episode 3 unplayed", () -> !played(show.uuid(3)));
        assertFalse(played(show.uuid(4)));
        ((Toolbar) main.findViewById(R.id.action_toolbar)).collapseActionView();
        idle();

        menu(R.id.action_mark_all_as_played);
        // Mark all as played works only after its confirmation is accepted; afterwards 3 and 4 are
        // played too.
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("every episode played", () -> played(show.uuid(3)) && played(show.uuid(4)));
        list.getActionToolbarSpinner().setSelection(1); // Unplayed
        idle();
        // With every episode played, the Unplayed filter lists no rows.
        waitFor("an empty unplayed filter", () -> titles().isEmpty());
    }

    @Test
    public void starredEpisodesAreListedInFavouritesInTheChosenOrder() throws Exception {
        ServedPodcast show = start(3);
        openShow("Served Show");
        row("Episode 1").findViewById(R.id.imageView_item_star).performClick();
        waitFor("the first star", () -> DbManager.INSTANCE.episodeTable.isFavorite(show.uuid(1)));
        row("Episode 3").findViewById(R.id.imageView_item_star).performClick();
        waitFor("the second star", () -> DbManager.INSTANCE.episodeTable.isFavorite(show.uuid(3)));
        // The click action is read before sorting, to show that changing the favourites sort
        // leaves that preference as it was.
        Object clickAction = AppPreferences.getEpisodeClickAction();

        main.findViewById(R.id.menu_nav_favorite).performClick();
        waitFor("the favourites", () -> shown() instanceof FavoriteEpisodeFragment);
        waitForTitles("Episode 3", "Episode 1");
        menu(R.id.action_sort_oldest_first);
        // Oldest first reverses the order, and the choice is stored as the favourites sort option.
        waitForTitles("Episode 1", "Episode 3");
        assertEquals(SortOrder.OLDEST_FIRST, AppPreferences.getFavoriteEpisodesSortOption());
        assertEquals(clickAction, AppPreferences.getEpisodeClickAction());
    }

    @Test
    public void theUnplayedListGathersEveryPodcastsUnplayedEpisodes() throws Exception {
        ServedPodcast show = start(2, 1);
        // Two podcasts are served, "Served Show" with two episodes and "Other Show" with one, and
        // Served Show's first episode is marked played in the table directly.
        DbManager.INSTANCE.episodeTable.setPlayedForAll(Arrays.asList(show.uuid(1)), true);
        main.findViewById(R.id.menu_nav_unplayed).performClick();
        waitFor("the unplayed list", () -> shown() instanceof UnplayedEpisodeFragment);
        waitFor("two rows", () -> titles().size() == 2);
        // The two unplayed rows are Served Show's Episode 2 and Other Show's Episode 1. Titles
        // alone cannot tell the podcasts apart, so the podcast_title views are read too.
        assertTrue(titles().containsAll(Arrays.asList("Episode 1", "Episode 2")));
        List<String> podcasts = new ArrayList<>();
        for (int i = 0; i < rowsAdapter().getCount(); i++) {
            podcasts.add(((TextView) rowsAdapter().getView(i, null, new ListView(main)).findViewById(R.id.podcast_title))
                    .getText().toString());
        }
        assertTrue(podcasts.toString(), podcasts.contains("Served Show") && podcasts.contains("Other Show"));

        menu(R.id.action_mark_all_as_played);
        // Mark all as played reaches every podcast's episodes, not only one show's.
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("an empty unplayed list", () -> titles().isEmpty());
        assertTrue(played(show.uuid(2)));
        assertTrue(played(shows.get(1).uuid(1)));
    }

    @Test
    public void deletedEpisodesLeaveTheListUntilUndone() throws Exception {
        ServedPodcast show = start(3);
        String first = show.uuid(1);
        onWifi(app, "home");
        // The download is queued and run before the screen opens, so the first episode has a file
        // and, as checked, a playlist entry.
        msa.apps.podcastplayer.database2.DownloadManager.INSTANCE.addDownloads(first);
        runDownloader(downloaderStart(app));
        File download = new File(DownloaderService.getFilePath(first + "_ep1.mp3"));
        assertTrue(download.exists() && DbManager.INSTANCE.playlistTable.containsUuid(first));
        EpisodeListFragment list = openShow("Served Show");

        // "delete all": the download and the playlist entry go too
        more(list, "Episode 1", R.id.action_episode_delete_episode);
        AlertDialog ask = confirm();
        ((RadioButton) ask.findViewById(R.id.radio_delete_all)).setChecked(true);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the deleted episode leaves the list.
        waitForTitles("Episode 3", "Episode 2");
        waitFor("the download to go", () -> !download.exists());
        assertFalse(downloadQueued(first));
        assertFalse(DbManager.INSTANCE.playlistTable.containsUuid(first));

        // "remove from the feed only", from the row's swipe action
        swipeAction("Episode 2", app.getString(R.string.delete_episode));
        ask = confirm();
        ((RadioButton) ask.findViewById(R.id.radio_remove_feed_only)).setChecked(true);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing from the feed only also drops Episode 2 from the list.
        waitForTitles("Episode 3");

        menu(R.id.action_undo_delete);
        // Undo brings back both deleted episodes in newest-first order.
        waitForTitles("Episode 3", "Episode 2", "Episode 1");
    }

    @Test
    public void episodeInfoShowsTheEpisodeAndItsPodcastAndShareSendsItsLink() throws Exception {
        ServedPodcast show = start(2);
        EpisodeListFragment list = openShow("Served Show");

        more(list, "Episode 2", R.id.action_episode_info);
        Supplier<DialogFragment> info = () -> (DialogFragment) ((SydeVexActivity) main).getSupportFragmentManager()
                .findFragmentByTag("episodeInfoFragment");
        // The dialog comes later than the fragment, so both are awaited before its texts are read.
        waitFor("the episode info", () -> info.get() != null && info.get().getDialog() != null);
        List<String> shownInfo = texts(info.get().getDialog().getWindow().getDecorView());
        assertTrue(shownInfo.toString(), shownInfo.contains("Episode 2"));
        assertTrue(shownInfo.toString(), shownInfo.contains("Served Show"));
        assertTrue(shownInfo.toString(), shownInfo.contains("About episode 2"));
        // Dismissed so that the next latest dialog is the share choice.
        info.get().dismiss();
        idle();

        more(list, "Episode 2", R.id.action_episode_share);
        AlertDialog choices = confirm();
        shadowOf(choices).clickOnItem(0); // share the link
        idle();
        // The share goes out as a chooser wrapping the send intent; its subject is the title, and
        // its text contains the episode's media URL.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Episode 2", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(show.url("/ep2.mp3")));
    }

    @Test
    public void episodesAreAddedToTheirPodcastsPlaylistByHandOrBySelection() throws Exception {
        ServedPodcast show = start(3);
        onWifi(app, "home");
        openShow("Served Show");

        row("Episode 1").findViewById(R.id.imageView_item_add_playlist).performClick();
        waitFor("the playlist entry", () -> DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        // The new entry's state reads 0.
        assertEquals(0, DbManager.INSTANCE.playlistTable.getStateByUuid(show.uuid(1)));
        // adding to the playlist starts its download (startDownloadWhenAddToPlaylist is on by default)
        waitFor("its download", () -> downloadQueued(show.uuid(1)));

        menu(R.id.action_edit_episode);
        // In edit mode, episodes 2 and 3 are selected, then the action bar's add-to-playlist
        // button adds both.
        tap("Episode 2");
        tap("Episode 3");
        main.findViewById(R.id.button_ab_download_add_playlist).performClick();
        waitFor("the selected entries", () -> DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(2))
                && DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(3)));
    }
}
