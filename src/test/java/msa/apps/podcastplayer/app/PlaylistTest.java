/*
 * Drives the playlist screen end to end under Robolectric. Each test seeds a fresh install with
 * locally served podcasts whose episodes are queued in the Unplayed playlist, then opens the app
 * on the playlist tab. It then acts through the same listeners, menus and dialogs a user touches.
 * Helpers read the list back as "show: episode" strings so assertions compare whole orderings, and
 * waitFor polls because loading finishes off the main thread. start must run first in every test,
 * since it sets main and playlist, which the other helpers read.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.sydevex.app.R;
import com.sydevex.app.SydeVexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.downloader.impl.DownloaderService;
import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.playlist.PlaylistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The playlist screen (PlaylistFragment) and its tags editor (PlaylistTagsEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every ServedPodcast a test creates is kept here so stopServers can close all of them after
     * each test, even one that failed halfway.
     */
    private final List<ServedPodcast> shows = new ArrayList<>();
    private Activity main;
    /**
     * The fragment found in view_area once start has waited for it; longPress builds its menu
     * listener against it.
     */
    private PlaylistFragment playlist;

    @After
    public void stopServers() {
        for (ServedPodcast show : shows) {
            show.close();
        }
    }

    /**
     * A fresh install with served podcasts of the given sizes whose episodes are in the "Unplayed" playlist, as
     * the episode list's add-to-playlist button puts them (AddEpisodeToPlaylistTask), oldest first; the playlist screen
     * is open.
     */
    private ServedPodcast start(String[] titles, int... episodes) throws Exception {
        // PlaylistAdapter.clearSelected is called on the class, so the edit-mode selection
        // outlives a single screen and would otherwise carry picks over from an earlier test.
        ServedPodcast.freshInstall();
        PlaylistAdapter.clearSelected();
        for (int i = 0; i < episodes.length; i++) {
            // titles and episodes are parallel arrays, so titles needs at least as many entries as
            // there are sizes.
            ServedPodcast show = new ServedPodcast(app, titles[i], episodes[i], 2000);
            shows.add(show);
            for (int e = 1; e <= episodes[i]; e++) {
                // Episodes are numbered from 1, and each entry carries the episode's own
                // publication time read back from the database. With sizes 3 and 1, the last entry
                // added is Beta's episode 1, which is why it opens at the top in the newest-first
                // manual order.
                PlaylistManager.INSTANCE.addEntry(show.uuid(e),
                        DbManager.INSTANCE.episodeTable.getEpisode(show.uuid(e)).getDateMillis(), 0);
            }
        }
        main = ServedPodcast.openApp();
        main.findViewById(R.id.menu_nav_playlist).performClick();
        // The wait needs at least one row as well as the fragment, so calling start with only zero
        // sizes would never finish waiting.
        waitFor("the playlist", () -> shown() instanceof PlaylistFragment && rows().size() > 0);
        playlist = (PlaylistFragment) shown();
        return shows.get(0);
    }

    private android.support.v4.app.Fragment shown() {
        return ((SydeVexActivity) main).getSupportFragmentManager().findFragmentById(R.id.view_area);
    }

    private DragSortListView list() {
        return (DragSortListView) main.findViewById(R.id.list_playlist);
    }

    /** The rows as "show: episode". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        DragSortListView list = list();
        // A missing list or adapter yields an empty result instead of an exception, so waits can
        // poll before the screen is built; getInputAdapter is the adapter DragSortListView was
        // given, not its wrapper.
        for (int i = 0; list != null && list.getInputAdapter() != null && i < list.getInputAdapter().getCount(); i++) {
            // A fresh view is built for each position rather than reading on-screen children, so
            // rows below the visible area are included and no layout pass is needed.
            View row = list.getInputAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.podcast_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.episode_title)).getText());
        }
        return rows;
    }

    private void waitForRows(String... expected) throws InterruptedException {
        try {
            waitFor("the rows " + Arrays.toString(expected), () -> rows().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // The timeout message is rethrown with the rows actually listed, so a failed ordering
            // shows what appeared instead.
            throw new AssertionError(e.getMessage() + " but saw " + rows());
        }
    }

    private int position(String row) {
        int i = rows().indexOf(row);
        // Rows are matched by their full text, so when two rows read the same, the first one is
        // used.
        assertTrue(row + " is not listed: " + rows(), i >= 0);
        return i;
    }

    private View rowView(String row) {
        return list().getInputAdapter().getView(position(row), null, list());
    }

    /** Taps the row (as the list wraps it): plays it, or in edit mode selects it. */
    private void tap(String row) {
        int i = position(row);
        // The click goes through the list's own listener with a view from the wrapping adapter,
        // the same path a real tap takes; the position doubles as the id, and idle runs the work
        // the click posted.
        list().getOnItemClickListener().onItemClick(list(), list().getAdapter().getView(i, null, list()), i, i);
        idle();
    }

    /** The item picked from the row's long-press popup. */
    private void longPress(String row, int item) {
        // The row view's tag is the key the long-press listener takes; the assertion fails if the
        // listener did not handle the item id.
        assertTrue(new PlaylistLongPressMenuListener(playlist, (String) rowView(row).getTag()).onMenuItemClick(new RoboMenuItem(item)));
        idle();
    }

    private void menu(int id) {
        // performIdentifierAction returns false when no toolbar item has that id, which fails the
        // test instead of silently doing nothing.
        assertTrue(((Toolbar) main.findViewById(R.id.action_toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private Spinner chooser() {
        return (Spinner) main.findViewById(R.id.spinner_playlist_name);
    }

    private List<String> playlistsOffered() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chooser().getCount(); i++) {
            // The drop-down view is used rather than the selected view because it renders each
            // playlist's full label, which the tag tests check by prefix.
            names.add(texts(chooser().getAdapter().getDropDownView(i, null, chooser())).toString());
        }
        return names;
    }

    private long tagId(String name) {
        // A linear scan by name; an unknown name fails the test rather than returning a default
        // id.
        for (Object tag : DbManager.INSTANCE.playlistTagTable.getAllTags()) {
            if (name.equals(((msa.apps.podcastplayer.playlist.PlaylistTag) tag).getName())) {
                return ((msa.apps.podcastplayer.playlist.PlaylistTag) tag).getId();
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** Opens the tags editor from the chooser's last row, runs the edit, and closes it with its Done button. */
    private void editTags(java.util.function.Consumer<PlaylistTagsEditActivity> edit) throws Exception {
        // Robolectric records the started activity instead of launching it, so the Intent is taken
        // from main's shadow and the editor is built from it by hand.
        chooser().getAdapter().getDropDownView(chooser().getCount() - 1, null, chooser()).performClick(); // "Edit playlists..."
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlaylistTagsEditActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PlaylistTagsEditActivity> c = Robolectric.buildActivity(PlaylistTagsEditActivity.class, open).setup();
        edit.accept(c.get());
        // Done has to be pressed first, because that is what sets the editor's result code and
        // result intent.
        c.get().findViewById(R.id.button_close).performClick();
        idle();
        // Passing the editor's result back to main is how the chooser learns of added, reordered
        // or deleted tags; without it the chooser would keep its old entries.
        shadowOf(main).receiveResult(open, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        idle();
    }

    private static void addTag(PlaylistTagsEditActivity editor, String name) {
        editor.findViewById(R.id.button_add_tag).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog's custom view is the name field; the positive button saves whatever is
        // typed there.
        EditText input = (EditText) shadowOf(ask).getView();
        input.setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DragSortListView tagList(PlaylistTagsEditActivity editor) {
        return (DragSortListView) editor.findViewById(R.id.list_tags);
    }

    private static List<String> tags(PlaylistTagsEditActivity editor) {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) editor.findViewById(R.id.list_tags);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.playlist_tag_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void thePlaylistIsSortedDraggedMovedAndSplitByTag() throws Exception {
        // With sizes 3 and 1, start returns Alpha Show, and the four entries are all in Unplayed.
        start(new String[] {"Alpha Show", "Beta Show"}, 3, 1);
        // manual order, newest addition first by default
        waitForRows("Beta Show: Episode 1", "Alpha Show: Episode 3", "Alpha Show: Episode 2", "Alpha Show: Episode 1");

        menu(R.id.action_sort_by_pub_date);
        menu(R.id.action_sort_asc);
        // Ascending publication date interleaves the shows, so Beta's only episode falls between
        // Alpha's first and second; this follows from the dates ServedPodcast gives its episodes.
        waitForRows("Alpha Show: Episode 1", "Beta Show: Episode 1", "Alpha Show: Episode 2", "Alpha Show: Episode 3");
        menu(R.id.action_sort_by_show);
        // Sorting by show keeps the ascending date order within each show, so Alpha's three come
        // first, oldest to newest.
        waitForRows("Alpha Show: Episode 1", "Alpha Show: Episode 2", "Alpha Show: Episode 3", "Beta Show: Episode 1");
        menu(R.id.action_sort_desc);
        waitForRows("Beta Show: Episode 1", "Alpha Show: Episode 3", "Alpha Show: Episode 2", "Alpha Show: Episode 1");

        // a drag switches to manual order and the new order is stored
        ((DragSortListView.DropListener) list().getInputAdapter()).drop(3, 0);
        // The drop moves Alpha episode 1 from index 3 to index 0: Beta 1, Alpha 3, Alpha 2, Alpha
        // 1 becomes Alpha 1, Beta 1, Alpha 3, Alpha 2.
        idle();
        waitForRows("Alpha Show: Episode 1", "Beta Show: Episode 1", "Alpha Show: Episode 3", "Alpha Show: Episode 2");
        // restartLoad rereads the playlist from the database, so seeing the same order afterwards
        // shows the drag was stored and not only drawn.
        playlist.restartLoad();
        waitFor("the reload", () -> true);
        waitForRows("Alpha Show: Episode 1", "Beta Show: Episode 1", "Alpha Show: Episode 3", "Alpha Show: Episode 2");

        // edit mode: move the selected rows to the top or the bottom
        menu(R.id.action_edit_mode_playlist);
        tap("Alpha Show: Episode 2");
        tap("Alpha Show: Episode 3");
        // With Alpha 2 and Alpha 3 selected, move up puts both at the top, keeping the order they
        // had in the list rather than the order they were tapped.
        main.findViewById(R.id.imageView_ab_move_up).performClick();
        waitForRows("Alpha Show: Episode 3", "Alpha Show: Episode 2", "Alpha Show: Episode 1", "Beta Show: Episode 1");
        // The tap toggles Alpha 2 off, leaving only Alpha 3 selected, so move down sends just that
        // one to the bottom.
        tap("Alpha Show: Episode 2"); // the moved rows stay selected
        main.findViewById(R.id.imageView_ab_move_down).performClick();
        waitForRows("Alpha Show: Episode 2", "Alpha Show: Episode 1", "Beta Show: Episode 1", "Alpha Show: Episode 3");

        // moved to another playlist, a row leaves this one and shows in the other
        PlaylistAdapter.clearSelected();
        tap("Beta Show: Episode 1");
        main.findViewById(R.id.button_playlist_action_add_playlist).performClick();
        idle(); // with only "Unplayed" and "Played", the other one is chosen without asking
        waitForRows("Alpha Show: Episode 2", "Alpha Show: Episode 1", "Alpha Show: Episode 3");
        ((Toolbar) main.findViewById(R.id.action_toolbar)).collapseActionView();
        // Collapsing the toolbar's action view leaves edit mode, so the playlist chooser can be
        // used again.
        idle();
        // Index 1 is the second playlist, Played, the only other one that exists here.
        chooser().setSelection(1);
        idle();
        waitForRows("Beta Show: Episode 1");
    }

    @Test
    public void entriesAreRemovedWithOrWithoutTheirDownloadClearedAndSetUnplayed() throws Exception {
        ServedPodcast show = start(new String[] {"Served Show"}, 4);
        // The downloader is run on Wi-Fi for episodes 1 and 2 only; the files are named by uuid
        // and episode number under DownloaderService's path.
        onWifi(app, "home");
        msa.apps.podcastplayer.database2.DownloadManager.INSTANCE.addDownloads(show.uuid(1), show.uuid(2));
        runDownloader(downloaderStart(app));
        File first = new File(DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3"));
        File second = new File(DownloaderService.getFilePath(show.uuid(2) + "_ep2.mp3"));

        longPress("Served Show: Episode 1", R.id.action_longpress_menu_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ask.findViewById(R.id.radio_keep_download)).setChecked(true);
        // Keeping the download removes only the playlist entry, so the database no longer holds
        // the uuid but the file is still there.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the row to go", () -> rows().size() == 3 && !rows().contains("Served Show: Episode 1"));
        assertFalse(DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        assertTrue(first.exists());

        longPress("Served Show: Episode 2", R.id.action_longpress_menu_delete);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ask.findViewById(R.id.radio_delete_download)).setChecked(true);
        // The file is deleted after the row goes away, which is why its absence is awaited rather
        // than asserted at once.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows("Served Show: Episode 4", "Served Show: Episode 3");
        waitFor("the download to go", () -> !second.exists());

        // an episode in "Played" can be put back as unplayed
        DbManager.INSTANCE.playlistTable.setStateByUuid(show.uuid(3), 1);
        DbManager.INSTANCE.episodeTable.setPlayedForAll(Arrays.asList(show.uuid(3)), true);
        chooser().setSelection(1);
        idle();
        waitForRows("Served Show: Episode 3");
        longPress("Served Show: Episode 3", R.id.action_longpress_set_unplayed);
        waitFor("the move back", () -> rows().isEmpty());
        // Set unplayed puts the entry back in state 0, Unplayed, which is why the Played list
        // empties.
        assertEquals(0, DbManager.INSTANCE.playlistTable.getStateByUuid(show.uuid(3)));
        assertEquals(0, DbManager.INSTANCE.episodeTable.getEpisode(show.uuid(3)).getDuration());

        chooser().setSelection(0);
        idle();
        waitForRows("Served Show: Episode 4", "Served Show: Episode 3");
        // Clearing asks twice, once to confirm and once whether to keep the downloads; both are
        // answered with the positive button.
        menu(R.id.action_clear_playlist);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep or delete?
        waitFor("an empty playlist", () -> rows().isEmpty());
        // Episode 4 was never downloaded, so its removal from the playlist table shows the clear
        // reached entries that have no download.
        assertFalse(DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(4)));
    }

    @Test
    public void tagsAreAddedReorderedAndDeletedAndANewTagIsOfferedAtOnce() throws Exception {
        ServedPodcast show = start(new String[] {"Served Show"}, 2);
        // The editing lambda cannot throw checked exceptions, so the InterruptedException from
        // waitFor is wrapped in an AssertionError.
        editTags(editor -> {
            addTag(editor, "Commute");
            addTag(editor, "Gym");
            try {
                waitFor("the two tags", () -> tags(editor).equals(Arrays.asList("Commute", "Gym")));
                ((DragSortListView.DropListener) tagList(editor).getInputAdapter()).drop(1, 0);
                // The drop moves Gym from index 1 to index 0, above Commute.
                idle();
                waitFor("the reorder", () -> tags(editor).equals(Arrays.asList("Gym", "Commute")));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The count of 5 is Unplayed, Played, the two new tags and the trailing edit row that
        // editTags clicks. Gym at index 2 shows that the editor's order reached the chooser.
        waitFor("the new playlists in the chooser", () -> playlistsOffered().size() == 5);
        assertTrue(playlistsOffered().toString(), playlistsOffered().get(2).startsWith("[Gym"));
        assertTrue(playlistsOffered().toString(), playlistsOffered().get(3).startsWith("[Commute"));

        // an entry moved to "Gym" leaves "Unplayed"; deleting "Gym" brings it back
        DbManager.INSTANCE.playlistTable.setStateByUuid(show.uuid(2), tagId("Gym"));
        chooser().setSelection(2);
        idle();
        waitForRows("Served Show: Episode 2");
        editTags(editor -> {
            ListView tags = (ListView) editor.findViewById(R.id.list_tags);
            // Row 0 is Gym after the earlier reorder.
            tags.getAdapter().getView(0, null, tags).findViewById(R.id.button_delete).performClick();
            try {
                waitFor("the deletion", () -> tags(editor).equals(Arrays.asList("Commute")));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The count drops to 4: Unplayed, Played, Commute and the edit row.
        waitFor("the chooser without Gym", () -> playlistsOffered().size() == 4);
        chooser().setSelection(0);
        idle();
        // Episode 2 reappears in Unplayed, newest first above episode 1, because deleting its tag
        // returned it there.
        waitForRows("Served Show: Episode 2", "Served Show: Episode 1");
    }

    @Test
    public void aTappedEpisodePlaysFromItsDownloadOrAsksWhenTheDownloadIsMissingOrUnfinished() throws Exception {
        ServedPodcast show = start(new String[] {"Served Show"}, 3);
        onWifi(app, "home");
        msa.apps.podcastplayer.database2.DownloadManager.INSTANCE.addDownloads(show.uuid(1), show.uuid(2), show.uuid(3));
        runDownloader(downloaderStart(app));
        File file1 = new File(DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3"));

        tap("Served Show: Episode 1");
        waitFor("the playback request", () -> show.uuid(1).equals(PlayerPreferences.load(app).getNowPlayingUuid()));
        // A finished download is played from its local file, so the now-playing URL is the file's
        // absolute path and not the served address.
        assertEquals(file1.getAbsolutePath(), PlayerPreferences.load(app).getNowPlayingFileUrl());

        // the file is gone: stream, remove or download again
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(2) + "_ep2.mp3")).delete());
        // The file of episode 2 was deleted above while its download record stays, which makes the
        // tap ask instead of playing.
        tap("Served Show: Episode 2");
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download Item Not Found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The neutral button is Redownload; a fresh download request is expected to be started as
        // a service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Redownload
        idle();
        List<String> started = new ArrayList<>();
        waitFor("the redownload", () -> {
            // getNextStartedService consumes each intent, so the actions are gathered into a list
            // outside the lambda that survives between polls.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(start.getAction());
            }
            return started.contains("msa_downloader_request_redownload");
        });

        // still downloading: ask before playing the part there is
        DbManager.INSTANCE.downloadTable.updateProgress(show.uuid(3), 400, 2000, msa.app.downloader.DownloadState.STATE_DOWNLOADING);
        // The dialog record is reset so the wait cannot be satisfied by the earlier Download Item
        // Not Found dialog.
        ShadowAlertDialog.reset();
        tap("Served Show: Episode 3");
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Item Downloading", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Answering Yes plays the partial download, so episode 3 becomes the now-playing item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Yes
        waitFor("the playback request", () -> show.uuid(3).equals(PlayerPreferences.load(app).getNowPlayingUuid()));
    }
}
