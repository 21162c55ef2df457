/*
 * Base for list fragments that load their content through a LoadTask and keep each list's scroll
 * position across pauses. Subclasses supply the ListView, a key for its saved state and the tasks
 * to create. startLoad and restartLoad cancel the tracked task before starting a new one, so each
 * fragment tracks at most one task. Item clicks and long clicks reach the abstract hooks through
 * small listener objects. Dialogs for episode descriptions and playlist choice are built here.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.settings.AppPreferences;

public abstract class BaseListFragment extends BasePodcastFragment {

    /**
     * Static, so entries outlive any one fragment and are shared by every subclass instance.
     * Fragments that return the same getListKey() read and overwrite one saved scroll state.
     */
    protected static HashMap scrollStates = new HashMap();

    /**
     * The only task this fragment tracks; cancelLoadTask nulls it, so a second cancel does
     * nothing.
     */
    private LoadTask loadTask;
    public static final String TAG = BaseListFragment.class.getName();
    /**
     * Static, so one id is shared by all list fragments; LoadTask.onCancelled compares against it
     * to decide whether to hide the progress bar.
     */
    static long lastLoadedId;

    abstract protected LoadTask createLoadTask(LoadMode rss);

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs getListView() to return the list by now; a null list means no click listeners are
        // attached at all.
        attachItemListeners();
        onContentReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        onDisplayModeChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The running load is cancelled before the scroll state is saved, so no background load
        // continues while the fragment is paused.
        cancelLoadTask();
        saveListState();

    }

    protected void saveListState() {
        final ListView list = getListView();
        if (list != null) {
            // A null list leaves any earlier saved state for this key untouched.
            final Parcelable state = list.onSaveInstanceState();
            scrollStates.put(getListKey(), state);
        }
    }

    abstract protected String getListKey();

    protected void clearListState() {
        try {
            scrollStates.remove(getListKey());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    protected void restoreListState() {
        try {
            final ListView list = getListView();

            final Parcelable state = (Parcelable) scrollStates
                    .get(getListKey());
            // Nothing is restored when no state exists for this key, for example right after
            // loadFromWeb cleared it.
            if (state != null && list != null) {
                list.onRestoreInstanceState(state);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    abstract protected ListView getListView();

    protected void onContentReady() {
    }

    private void attachItemListeners() {
        final ListView list = getListView();
        if (list != null) {
            list.setOnItemClickListener(new ItemClickListener(this));
            list.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
    }

    abstract protected void onItemClick(final AdapterView parent,
            final View view, final int position, final long id);

    abstract protected boolean onItemLongClick(final AdapterView parent,
            final View view, final int position, final long id);

    protected void reloadList() {
        // startLoad calls this first, so unless a subclass overrides it, every load begins with
        // the progress bar shown.
        setActionBarVisible(true);
    }

    /**
     * Shows or hides the activity's loading bar while a list loads.
     */
    public void setActionBarVisible(boolean visible) {
        // Does nothing when getPodcastActivity() returns null.
        AbstractPodcastPlayerActivity activity = getPodcastActivity();
        if (activity != null) {
            activity.setProgressVisible(visible);
        }
    }

    /**
     * @param itemId
     */
    protected void showDescription(final String itemId) {
        // An unknown id shows nothing. The description is rendered from HTML, and its links become
        // tappable once the dialog is shown.
        FeedEpisode item = DbManager.INSTANCE.episodeTable
                .getEpisode(itemId);

        if (item != null) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            builder.setTitle(item.getTitle());
            String content = item.getDisplayDescription(false);
            Spanned message = Html.fromHtml(content);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.close,
                    new DescriptionCloseListener(this));

            final AlertDialog dialog = builder.create();
            dialog.show();

            // Make the textview clickable. Must be called after show()
            ((TextView) dialog.findViewById(android.R.id.message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * @param url
     */
    public void toggleSubscription(String url) {
        try {
            // Reads the favorite flag now and hands it to ToggleTask, which writes the opposite
            // value in the background and then restarts the load. If the lookup throws, the
            // exception is printed and no task starts.
            boolean isSubscribed = DbManager.INSTANCE.episodeTable.isFavorite(url);

            ToggleTask task = new ToggleTask(this, url, isSubscribed);
            task.executeOnPool();
        } catch (final Exception e) {
            e.printStackTrace();

        }
    }

    protected void cancelLoadTask() {
        if (loadTask != null) {
            // The reference is dropped after cancelling, so a later call finds nothing to cancel.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * @param rss
     */
    protected synchronized void startLoad(final LoadMode rss) {
        // The progress bar is shown and the old adapter removed before the previous task is
        // cancelled and replaced. The method is synchronized, so a concurrent startLoad or
        // restartLoad cannot interleave between the cancel and the assignment.
        reloadList();
        clearAdapter();
        cancelLoadTask();

        loadTask = createLoadTask(rss);
        loadTask.executeOnPool();
    }

    protected synchronized void restartLoad() {
        // Unlike startLoad, this keeps the current adapter and progress bar and runs the
        // subclass's default task; ToggleTask uses it to refresh after a change.
        cancelLoadTask();
        loadTask = createDefaultTask();
        loadTask.executeOnPool();
    }

    abstract protected LoadTask createDefaultTask();

    /**
     * @param podcastId
     */
    protected void setCurrentId(long podcastId) {
        // Writes the static id shared by all instances, which LoadTask.matchesId is checked
        // against on cancel.
        lastLoadedId = podcastId;
    }

    protected void onLoadingChanged(boolean isLoading) {

    }

    protected View.OnClickListener createButtonClickListener() {
        return new ButtonClickListener(this);
    }

    /**
     * @param view
     */
    protected void onViewClicked(View view) {

    }

    /**
     * @param episodeId
     * @param callback
     */
    protected void chooseAddToPlaylist(long episodeId,
            PlaylistIdCallback callback) {
        // A null list or a detached fragment does nothing. With exactly two entries no dialog
        // appears: episodeId 1 or -1 selects playlist 0, episodeId 0 selects playlist 1, and any
        // other value selects nothing. Otherwise a single-choice dialog lists the entries with the
        // first one preselected.
        ArrayList playlists = AppPreferences.getSortItems();

        if (playlists != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (playlists.size() == 2) {
                    // With two entries, choose directly instead of showing the dialog
                    if (callback != null) {
                        if (episodeId == 1L
                                || episodeId == -1L)
                            callback.onPlaylistSelected(0L);
                        else if (episodeId == 0L)
                            callback.onPlaylistSelected(1L);
                    }
                } else {
                    ArrayAdapter<PlaylistTag> adapter = new ArrayAdapter<PlaylistTag>(
                            activity, android.R.layout.simple_list_item_single_choice,
                            playlists);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Tapping an entry reports its id and dismisses the dialog, while the close
                    // button only dismisses. setCancelable(false) stops the back key from closing
                    // the dialog.
                    builder.setSingleChoiceItems(adapter, 0,
                            new PlaylistChoiceListener(this, playlists, callback));

                    builder.setTitle(R.string.add_to_playlist)
                            .setCancelable(false)
                            .setPositiveButton(R.string.close,
                                    new PlaylistCancelListener(this));

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    public void onRefreshRequested() {
    }

    public void loadFromWeb() {
        // The saved scroll position is cleared first, so the reloaded list starts at the top
        // rather than at the old offset.
        clearListState();

        startLoad(LoadMode.LOAD_WEB);
    }

    protected void clearAdapter() {
        final ListView list = getListView();
        if (list != null) {
            // Removing the adapter empties the list while the new task loads.
            list.setAdapter(null);
        }
    }
}
