/*
 * Fragment that shows the current playlist in a drag-sortable list and lets the user play, select,
 * reorder, move and remove episodes. onCreateView inflates the layout and registers a receiver for
 * the package's download-complete broadcast, which onDestroy unregisters; onActivityCreated then
 * attaches drag sorting, swipe selection, pull-to-refresh and a player-state callback to that
 * view. Most actions change AppPreferences or DbManager and then call restartLoad or startLoad,
 * which rebuild the list through PlaylistLoadAsyncTask. The static PlaylistAdapter state (playing
 * item id, selected ids, played-percent overrides) is shared between player callbacks, playback
 * events and the adapter, so it is updated before the list is redrawn. While
 * AppPreferences.getKeepAwake is true, taps toggle selection, long presses are ignored and
 * pull-to-refresh stays off.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.feed.StreamingEpisode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.playlist.DownloadAction;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.ui.ButtonStyler;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.PlaylistSorter;
import msa.apps.podcastplayer.settings.ViewType;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import msa.apps.ui.drogsortlistview.DragSortTouchHandler;

import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.SelectionController;
import nls.apps.ui.swipe.SwipeActionItem;

/**
 * Builds on PodcastBaseFragment, whose loading (startLoad, restartLoad), saved list state and menu
 * hooks are overridden or called throughout.
 */
public class PlaylistFragment extends PodcastBaseFragment {
    /**
     * Menu item whose action view holds the bulk-action buttons and the selection count; it stays
     * null until setupMenu runs, so methods that read it must tolerate null.
     */
    MenuItem editModeItem;

    @Override
    protected ListView getListView() {
        // The base class obtains its list through this override, which finds the drag-sort list by
        // id in the current view.
        return findListView();
    }

    public static final String TAG = PlaylistFragment.class.getName();
    private ArrayAdapter spinnerAdapter;
    /**
     * Created once per fragment instance; it is registered on the activity in onCreateView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver downloadCompletedReceiver = new DownloadCompletedReceiver(
            this);
    boolean editMode = true;
    /**
     * Stays null until onActivityCreated, which is why onResume checks it before use.
     */
    SelectionController selectionController = null;
    /**
     * Kept in a field so the same callback object registered with RefreshingProgressFragment stays
     * referenced by the fragment.
     */
    private RefreshCallback playerListener = null;
    /**
     * When true, onEventMainThread drops playback position events without touching the adapter.
     */
    boolean ignoreEvents = false;
    boolean isDragging = false;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarHidden(true);
        setupActionToolbar(R.menu.playlist_fragment_actionbar);
        setTitleResource(R.string.playlists);
        // onCreateView left dragging disabled; it is enabled here once the drag controller is
        // attached.
        DragSortListView lv = (DragSortListView) getView().findViewById(
                R.id.list_playlist);
        lv.setDragEnabled(true);
        DragSortTouchHandler controller = new DragSortTouchHandler(lv,
                R.id.drag_handle, 0, 0);
        controller.setRemoveEnabled(false);
        controller.setBackgroundColor(4);
        lv.setFloatViewManager(controller);
        // Drag start and end are reported to PlaylistDragListener, and taps and swipes reach
        // SortModeListener through the selection controller.
        controller.setDragStateListener(new PlaylistDragListener(this));
        selectionController = new SelectionController(lv,
                new SortModeListener(this));
        lv.setOnTouchListener(new DragTouchListener(this, controller));
        // The layout may lack the pull-to-refresh container, in which case findViewById gave null
        // and refresh wiring is skipped.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new PlaylistSwipeRefreshListener(this));
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        playerListener = new PlayerStateListener(this);
        // The callback is registered under this fragment's display mode, the playlist view type.
        RefreshingProgressFragment.registerCallback(getDisplayMode(),
                playerListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playlist_view, container, false);
        // Every new view starts with the keep-awake preference off, so taps play episodes rather
        // than toggling selection until it is set again.
        AppPreferences.setKeepAwake(false);
        DragSortListView lv = (DragSortListView) v
                .findViewById(R.id.list_playlist);
        if (lv != null)
            lv.setDragEnabled(false);
        FragmentActivity a = getActivity();
        String pkg = a.getPackageName();
        // The action string is the package name followed by "_download_complete", so only
        // broadcasts carrying that exact action reach the receiver.
        a.registerReceiver(downloadCompletedReceiver, new IntentFilter(pkg
                + "_download_complete"));
        swipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.ptr_layout);
        // The list shows the empty_list view whenever its adapter has no rows.
        lv.setEmptyView(v.findViewById(R.id.empty_list));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectionController != null) {
            // Rows can be swiped only while swipe-to-delete is on. It is re-read on every
            // resume so preference changes take effect.
            selectionController.setSwipeDisabled(!AppPreferences
                    .getSwipeToDelete());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception is swallowed, including the one Android throws when the receiver is not
        // currently registered.
        try {
            getActivity().unregisterReceiver(downloadCompletedReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDisplayModeChanged(boolean firstPlaylistLoad) {
        if (!firstPlaylistLoad) {
            clearListState();
        }
        reloadPlaylist();
        try {
            // After the reload is started, the player's current episode uuid is stored in the
            // adapter; a missing episode leaves the previous id untouched.
            PlayerPreferences currentlyPlaying = PodcastPlayer.getInstance().getEpisode();
            if (currentlyPlaying != null)
                PlaylistAdapter.setPlayingItemId(currentlyPlaying.getNowPlayingUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onContentReady() {
        updateFlag(false);
    }

    @Override
    public void onRefreshRequested() {
        if (spinnerAdapter != null) {
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The progress override is stored for every event's episode, but the list is redrawn only when
     * that episode is the one marked as playing; for example, progress for episode B while A plays
     * is stored and shows on the next redraw.
     */
    public void onEventMainThread(PlaybackPositionEvent event) {
        if (event == null || ignoreEvents)
            return;
        PlaylistAdapter.putPlayedPercentOverride(event.getEpisodeUuid(), event.getProgress());
        String playingId = PlaylistAdapter.getPlayingItemId();
        if (playingId != null && playingId.equals(event.getEpisodeUuid())) {
            notifyAdapterChanged();
        }
    }

    /**
     * Writes a leading space plus the adapter's selected count into the edit-mode action view,
     * e.g. 3 selected gives " 3"; failures, such as the menu not being created yet, are printed.
     */
    final void updateSelectionCount() {
        try {
            View view = MenuItemCompat.getActionView(editModeItem);
            if (view != null) {
                TextView selectionCount = (TextView) view
                        .findViewById(R.id.textView_selection_count);
                selectionCount.setText(" " + PlaylistAdapter.getSelectedCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFirstVisible() {
        // Coach marks are keyed by the display mode's string form.
        showCoachMarks(getDisplayMode().toString(), 2,
                R.layout.coach_playlist);
    }

    /**
     * Always returns true, even when startLoad throws and the exception is only printed.
     */
    protected boolean reloadPlaylist() {
        try {
            startLoad(LoadMode.LOAD_PLAYLIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void toggleSelectAll() {
        // Select-all toggling runs in a background task rather than on the UI thread.
        new TogglePlaylistSelectAllTask(this).execute();
    }

    /**
     * Only redraws rows from the current cursor; it does not query again, so data changes need
     * restartLoad instead.
     */
    final void notifyAdapterChanged() {
        try {
            DragSortListView lv = (DragSortListView) findView(R.id.list_playlist);
            // The drag-sort list wraps the adapter it is given, so the input adapter is read to
            // reach the PlaylistAdapter itself.
            ListAdapter adapter = lv.getInputAdapter();
            if (adapter != null && adapter instanceof PlaylistAdapter) {
                PlaylistAdapter ra = (PlaylistAdapter) adapter;
                ra.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void moveEpisodesToPlaylist(Collection ids, long newPlaylistUUid) {
        new MoveToPlaylistTask(this, newPlaylistUUid, ids).execute();
    }

    final void addSelectedToPlaylist() {
        // A null collection does nothing, an empty one shows a message, and otherwise the chooser
        // opens with the current tag so MoveToPlaylistListener can act on the choice.
        Collection selectedIds = PlaylistAdapter.getSelectedIds();
        if (selectedIds != null) {
            if (selectedIds.size() == 0) {
                try {
                    showInfoMessage(getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                chooseAddToPlaylist(
                        AppPreferences.getPlaylistTagUuid(),
                        new MoveToPlaylistListener(this));
            }
        }
    }

    void addEpisodeToPlaylist(String id) {
        new AddEpisodeTask(this, id).execute();
    }

    /**
     * Deletes, based on user preference to keep or delete podcast when removed
     * from playlist.
     */
    void deleteSelectedEpisodes(Collection selectedIds) {
        // When asking is enabled the dialog decides; otherwise the stored option picks file
        // deletion or keeping, and any other stored value removes nothing.
        if (AppPreferences.getAskPlaylistDeleteOption()) {
            showDeleteOptionDialog(selectedIds);
        } else if (AppPreferences.getPlaylistDeleteOption() == DownloadAction.DELETE_DOWNLOAD) {
            removeEpisodes(selectedIds, true);
        } else if (AppPreferences.getPlaylistDeleteOption() == DownloadAction.KEEP_DOWNLOAD) {
            removeEpisodes(selectedIds, false);
        }
    }

    private void showDeleteOptionDialog(Collection selectedIds) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater
                .inflate(R.layout.delete_in_playlist_option, null);
        RadioButton radioDeleteDownload = (RadioButton) dialogContent
                .findViewById(R.id.radio_delete_download);
        RadioButton radioKeepDownload = (RadioButton) dialogContent
                .findViewById(R.id.radio_keep_download);
        // Both radios are preset from the stored option; the positive listener receives the delete
        // radio and the checkbox and reads their state only when Continue is pressed.
        radioDeleteDownload.setChecked(AppPreferences
                .getPlaylistDeleteOption() == DownloadAction.DELETE_DOWNLOAD);
        radioKeepDownload.setChecked(AppPreferences
                .getPlaylistDeleteOption() == DownloadAction.KEEP_DOWNLOAD);
        CheckBox dontAskAgain = (CheckBox) dialogContent
                .findViewById(R.id.checkBox_remember_delete_option);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent)
                .setTitle(R.string.when_delete_in_playlist)
                .setPositiveButton(R.string.continue_,
                        new PlayedStateDialogListener(this, radioDeleteDownload,
                                dontAskAgain, selectedIds))
                .setNegativeButton(R.string.cancel,
                        new DismissDialogListener(this));
        AlertDialog a = builder.create();
        a.show();
    }

    /**
     * Removes episodes from playlist and optionally deletes their downloaded files.
     *
     * @param selectedIds List of podcast ids
     */
    void removeEpisodes(Collection selectedIds, boolean deleteFiles) {
        // Null input is ignored and an empty collection only shows a message; otherwise list state
        // is saved before the removal task starts.
        if (selectedIds != null) {
            if (selectedIds.isEmpty()) {
                try {
                    showInfoMessage(getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveListState();
                new RemoveEpisodesTask(this, selectedIds, deleteFiles).execute();
            }
        }
    }

    void moveSelectedToTop(Collection ids) {
        // Switches to manual order first so the rewritten show orders decide the displayed order.
        AppPreferences.setPlaylistSortOption(getContext(),
                PlaylistSortOrder.MANUALLY);
        // A LinkedHashMap keeps the cursor visit order, which saveOrder relies on for both values
        // and keys.
        HashMap orderMap = new LinkedHashMap<>();
        PlaylistAdapter adapter = getPlaylistAdapter();
        if (adapter != null) {
            Cursor c = adapter.getCursor();
            if (c != null) {
                Collection pos = new LinkedList<>();
                // Rows are walked from the top, recording each visited row's uuid and index, and
                // the walk stops once every requested id has been found, so rows below the last
                // selected one are not recorded and keep their order; if an id is missing, every
                // row is visited.
                if (c.moveToFirst()) {
                    do {
                        StreamingEpisode item = DbManager.INSTANCE.playlistTable.readEntry(c);
                        String id = item.getUuid();
                        orderMap.put(id, item.getIndex());
                        if (ids.contains(id)) {
                            pos.add(id);
                            if (ids.size() == pos.size())
                                break;
                        }
                    } while (c.moveToNext());
                }
                // Example: rows A(0), B(1), C(2), D(3) with ids {C}: A, B, C are visited, pos is
                // [C], and saveOrder gives C newOrder[0], A newOrder[1], B newOrder[2], leaving D
                // unchanged.
                saveOrder(pos, orderMap);
            }
        }
    }

    void moveSelectedToBottom(Collection ids) {
        AppPreferences.setPlaylistSortOption(getContext(),
                PlaylistSortOrder.MANUALLY);
        HashMap orderMap = new LinkedHashMap<>();
        PlaylistAdapter adapter = getPlaylistAdapter();
        if (adapter != null) {
            Cursor c = adapter.getCursor();
            if (c != null) {
                Collection pos = new LinkedList<>();
                // Same walk as moveSelectedToTop but from the last row upward, so both the map and
                // pos are in bottom-up order.
                if (c.moveToLast()) {
                    do {
                        StreamingEpisode item = DbManager.INSTANCE.playlistTable.readEntry(c);
                        String id = item.getUuid();
                        orderMap.put(id, item.getIndex());
                        if (ids.contains(id)) {
                            pos.add(id);
                            if (ids.size() == pos.size())
                                break;
                        }
                    } while (c.moveToPrevious());
                }
                // Example: rows A(0), B(1), C(2), D(3) with ids {B}: D, C, B are visited, so
                // orderMap holds D→3, C→2, B→1, pos is [B], and B takes newOrder[0], D
                // newOrder[1], C newOrder[2].
                saveOrder(pos, orderMap);
            }
        }
    }

    // Moved items get the first order values, the remaining items follow.
    private void saveOrder(Collection pos, HashMap orderMap) {
        // The order array is built before the keys are removed, because removing from keySet also
        // deletes those entries from orderMap.
        int[] newOrder = PlaylistSorter.toOrderArray(orderMap.values());
        Collection keys = orderMap.keySet();
        // The remaining keys stay in map insertion order, so unselected rows keep their relative
        // order after the moved ones.
        keys.removeAll(pos);
        HashMap updateMap = new HashMap<>();
        int index = 0;
        for (Object key : pos) {
            updateMap.put((String) key, newOrder[index++]);
        }
        for (Object key : keys) {
            updateMap.put((String) key, newOrder[index++]);
        }
        // Only the rows visited by the caller are rewritten; the reload then shows the new order.
        DbManager.INSTANCE.playlistTable.updateShowOrders(updateMap);
        restartLoad();
    }

    protected void openTagsEditor() {
        Intent intent = new Intent(getActivity(), PlaylistTagsEditActivity.class);
        // The request code 8956 is matched in onActivityResult.
        startActivityForResult(intent, 8956);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8956: {
                updateFlag(true);
                // Without a result intent the tags are assumed changed and the list reloads; it
                // skips the reload only when the extra is explicitly false. resultCode is not
                // checked.
                boolean changed = data != null ? data.getBooleanExtra(
                        "tag_data_changed", false) : true;
                if (changed) {
                    restartLoad();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * We listen to single taps, long presses or movement for getting items
     * selected or de-selected
     */
    @Override
    protected void onItemClick(AdapterView parent, View view, int position,
                               long id) {
        // Only drag-sort rows are handled; the episode uuid is the tag of the row's first child
        // view.
        if (view instanceof DragSortItemView) {
            DragSortItemView itemView = (DragSortItemView) view;
            View swipeItemView = itemView.getChildAt(0);
            // With keep-awake on, a tap toggles the row's selection and refreshes rows and count
            // instead of playing.
            if (AppPreferences.getKeepAwake()) {
                PlaylistAdapter.toggleSelected((String) (swipeItemView.getTag()));
                notifyAdapterChanged();
                updateSelectionCount();
            } else {
                // List state is saved before playback starts.
                saveListState();
                if (AppPreferences.getPlaylistTagUuid() == 0) {
                    playEpisodeFromView(swipeItemView, false);
                } else {
                    playEpisodeFromView(swipeItemView, false);
                }
            }
        }
    }

    @Override
    protected boolean onItemLongClick(AdapterView parent, View view,
                                      int position, long id) {
        // The result is true only when the popup was shown, so the list treats other long presses
        // as unhandled.
        boolean b = false;
        if (!AppPreferences.getKeepAwake()) {
            if (view instanceof DragSortItemView) {
                DragSortItemView itemView = (DragSortItemView) view;
                View swipeItemView = itemView.getChildAt(0);
                String episodeId = null;
                try {
                    // If the tag cannot be read, episodeId stays null and is still passed to the
                    // menu listener.
                    episodeId = (String) (swipeItemView.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PopupMenu popupMenu = new PopupMenu(getActivity(),
                        swipeItemView.findViewById(R.id.podcast_title));
                popupMenu.inflate(R.menu.playlist_fragment_list_long_press);
                // The set-unplayed action stays in the menu only when the current tag id equals 1.
                if (AppPreferences.getPlaylistTagUuid() != 1) {
                    popupMenu.getMenu().removeItem(R.id.action_longpress_set_unplayed);
                }
                popupMenu.setOnMenuItemClickListener(new PlaylistLongPressMenuListener(this, episodeId));
                popupMenu.show();
                b = true;
            }
        }
        return b;
    }

    @Override
    protected void onBuffering(PlayerPreferences playerPreferences) {
        try {
            // The playing id is updated and the list reloaded only when the player reports it is
            // playing; buffering in other states changes nothing.
            if (PodcastPlayer.getInstance().isPlaying()) {
                PlaylistAdapter.setPlayingItemId(playerPreferences.getNowPlayingUuid());
                restartLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEndPlaylist(PlayerPreferences playerPreferences) {
        // Ending the playlist or stopping clears the playing mark and reloads, while playback
        // completion only clears it and waits for a later reload.
        PlaylistAdapter.setPlayingItemId(null);
        restartLoad();
    }

    @Override
    protected void onPlaybackCompleted(PlayerPreferences playerPreferences) {
        PlaylistAdapter.setPlayingItemId(null);
    }

    @Override
    protected void onStopped(PlayerPreferences playerPreferences) {
        PlaylistAdapter.setPlayingItemId(null);
        restartLoad();
    }

    @Override
    protected void onPaused(PlayerPreferences playerPreferences) {
        // A pause redraws rows only when it concerns the episode currently marked as playing.
        if (playerPreferences != null) {
            String playingId = PlaylistAdapter.getPlayingItemId();
            String pausedId = playerPreferences.getNowPlayingUuid();
            if (playingId != null && playingId.equals(pausedId)) {
                notifyAdapterChanged();
            }
        }
    }

    @Override
    public void onHidden() {
        // Also reached from DownloadCompletedReceiver, so a finished download reloads the list.
        restartLoad();
    }

    protected void sortByShow() {
        AppPreferences.setPlaylistSortOption(getContext(),
                PlaylistSortOrder.BY_SHOW);
        restartLoad();
    }

    protected void sortByPubDate() {
        AppPreferences.setPlaylistSortOption(getContext(),
                PlaylistSortOrder.BY_PUBDATE);
        restartLoad();
    }

    protected void sortManually() {
        // Only stores manual order; unlike the other sort methods it does not reload the list.
        AppPreferences.setPlaylistSortOption(getContext(),
                PlaylistSortOrder.MANUALLY);
    }

    protected DragSortListView findListView() {
        return (DragSortListView) findView(R.id.list_playlist);
    }

    /**
     * Returns null when the list is absent, its input adapter is not a PlaylistAdapter, or the
     * lookup throws.
     */
    final PlaylistAdapter getPlaylistAdapter() {
        try {
            DragSortListView lv = findListView();
            if (lv == null) {
                return null;
            }
            ListAdapter adapter = lv.getInputAdapter();
            if (adapter != null && adapter instanceof PlaylistAdapter) {
                return (PlaylistAdapter) adapter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setupViews() {
        AppPreferences.setViewType(ViewType.VIEW_PLAY_LIST, getContext());
    }

    @Override
    public ViewType getDisplayMode() {
        return ViewType.VIEW_PLAY_LIST;
    }

    private void setSortDirection(int sort) {
        // A value of 1 stores descending order and any other value stores ascending, then the list
        // reloads.
        AppPreferences.setSortPlaylistDesc(sort == 1, getActivity().getApplicationContext());
        restartLoad();
    }

    void savePlaylistTagUuid(long uuid) {
        // The tag id goes both to AppPreferences and to the fragment's preferences under
        // "playlistTagUUID"; commit writes synchronously.
        AppPreferences.setPlaylistTagUuid(uuid);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("playlistTagUUID", uuid);
        edit.commit();
    }

    private void updateFlag(boolean checkChangesInBackGround) {
        new FlagUpdateTask(this, checkChangesInBackGround).execute();
    }

    final void setupPlaylistSpinner() {
        // Nothing is set up when the sort items are null; otherwise the adapter receives the tag
        // list, the per-state counts and the "Edit playlist..." label.
        ArrayList sortItems = AppPreferences.getSortItems();
        if (sortItems != null) {
            String s = getResources().getString(R.string.edit_playlist)
                    + "...";
            HashMap flags = DbManager.INSTANCE.playlistTable.getStateCounts();
            spinnerAdapter = new PlaylistSpinnerAdapter(this,
                    getActivity(), R.layout.simple_spinner_dropdown_item_light,
                    sortItems, flags, s);
            Spinner spinner = ((Spinner) findView(R.id.spinner_playlist_name));
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new PlaylistSelectedListener(this, sortItems));
            long currentTag = AppPreferences.getPlaylistTagUuid();
            int index = 0, size = sortItems.size();
            // Linear search for the stored tag id; index ends equal to size when no item matches.
            for (; index < size; index++) {
                if (((PlaylistTag) sortItems.get(index)).getId() == currentTag) {
                    break;
                }
            }
            // If the stored tag is not among the items, the first item is selected, saved as
            // the current tag and loaded.
            if (index >= size) {
                // Example: items with ids [5, 7] and stored tag 9 give index 2, so tag 5 is saved,
                // index becomes 0 and the playlist loads.
                savePlaylistTagUuid(((PlaylistTag) sortItems.get(0)).getId());
                index = 0;
                startLoad(LoadMode.LOAD_PLAYLIST);
            }
            spinner.setSelection(index);
        }
    }

    @Override
    public boolean collapseActionToolbar() {
        // An expanded edit-mode view is collapsed and the call reports it handled; only otherwise
        // does the base class decide.
        if (MenuItemCompat.isActionViewExpanded(editModeItem)) {
            MenuItemCompat.collapseActionView(editModeItem);
            return true;
        }
        return super.collapseActionToolbar();
    }

    private void setupActionButtons(View rootView) {
        // Each of the five buttons in the edit-mode action view gets its click listener and the
        // shared button style.
        ImageButton buttonRefresh = (ImageButton) rootView
                .findViewById(R.id.imageView_ab_select_all);
        buttonRefresh.setOnClickListener(new PlaylistSelectAllClickListener(this));
        ButtonStyler.applyStyle(buttonRefresh);
        ImageButton addSelected = (ImageButton) rootView
                .findViewById(R.id.button_playlist_action_add_playlist);
        addSelected.setOnClickListener(new MoveToPlaylistClickListener(this));
        ButtonStyler.applyStyle(addSelected);
        ImageButton buttonDeleteSelected = (ImageButton) rootView
                .findViewById(R.id.button_playlist_action_delete);
        buttonDeleteSelected.setOnClickListener(new RemoveSelectedClickListener(
                this));
        ButtonStyler.applyStyle(buttonDeleteSelected);
        ImageButton buttonMoveTop = (ImageButton) rootView
                .findViewById(R.id.imageView_ab_move_up);
        buttonMoveTop.setOnClickListener(new MoveToTopClickListener(this));
        ButtonStyler.applyStyle(buttonMoveTop);
        ImageButton buttonMoveBottom = (ImageButton) rootView
                .findViewById(R.id.imageView_ab_move_down);
        buttonMoveBottom.setOnClickListener(new MoveToBottomClickListener(this));
        ButtonStyler.applyStyle(buttonMoveBottom);
    }

    @Override
    protected void setupMenu(Menu imenu) {
        // The menu is stored in the inherited field; listeners, action buttons and sort check
        // marks are set only when the edit-mode item exists.
        menu = imenu;
        editModeItem = imenu.findItem(R.id.action_edit_mode_playlist);
        if (editModeItem != null) {
            MenuItemCompat.setOnActionExpandListener(editModeItem, new ActionModeCallback(this));
            setupActionButtons(MenuItemCompat
                    .getActionView(editModeItem));
            updateSortMenu(imenu);
        }
    }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        // Every sort item applies its setting and then flips its own check state; unknown ids go
        // to the base options handler, whose result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_sort_desc:
                setSortDirection(1);
                item.setChecked(!item.isChecked());
                break;
            case R.id.action_sort_asc:
                setSortDirection(0);
                item.setChecked(!item.isChecked());
                break;
            case R.id.action_sort_manually:
                sortManually();
                item.setChecked(!item.isChecked());
                break;
            case R.id.action_sort_by_show:
                sortByShow();
                item.setChecked(!item.isChecked());
                break;
            case R.id.action_sort_by_pub_date:
                sortByPubDate();
                item.setChecked(!item.isChecked());
                break;
            case R.id.action_clear_playlist:
                showClearPlaylistDialog();
                break;
            case R.id.action_edit_mode_playlist:
                editMode = true;
                // Expanding is skipped when the action view is already open, so repeated taps do
                // not expand it again.
                if (!MenuItemCompat.isActionViewExpanded(item)) {
                    MenuItemCompat.expandActionView(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void updateSortMenu(Menu menu) {
        // Exactly one direction item is checked; for the sort option, a value other than the three
        // listed leaves every sort item unchecked.
        if (AppPreferences.getSortPlaylistDesc())
            menu.findItem(R.id.action_sort_desc).setChecked(true);
        else
            menu.findItem(R.id.action_sort_asc).setChecked(true);
        if (AppPreferences.getPlaylistSortOption() == PlaylistSortOrder.BY_SHOW)
            menu.findItem(R.id.action_sort_by_show).setChecked(true);
        else if (AppPreferences.getPlaylistSortOption() == PlaylistSortOrder.BY_PUBDATE)
            menu.findItem(R.id.action_sort_by_pub_date).setChecked(true);
        else if (AppPreferences.getPlaylistSortOption() == PlaylistSortOrder.MANUALLY)
            menu.findItem(R.id.action_sort_manually).setChecked(true);
    }

    private void showClearPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK button runs ConfirmDeleteDialogListener; cancel runs CancelDialogListener.
        builder.setMessage(R.string.clear_current_playlist_)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new ConfirmDeleteDialogListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        AlertDialog a = builder.create();
        a.show();
    }

    void deleteEpisode(int position) {
        new DeleteEpisodeTask(this, position).execute();
    }

    void showEpisodeInfo(int position) {
        new ShowEpisodeInfoTask(this, position).execute();
    }

    final void setRefreshEnabled(boolean enable) {
        // Pull-to-refresh is enabled only when requested and keep-awake is off; for example, a
        // request to enable during selection still disables it.
        enable = enable && !AppPreferences.getKeepAwake();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    public void onRefreshClick(View v) {
        try {
            // Refresh progress is started with the click trigger; failures, such as no attached
            // activity, are printed.
            getPodcastActivity().setRefreshProgress(RefreshTrigger.REFRESH_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected String getListKey() {
        // The key is the current tag id as text, e.g. tag 5 gives "5", so each tag has its own
        // key.
        return String.valueOf(AppPreferences.getPlaylistTagUuid());
    }

    @Override
    protected LoadTask createDefaultTask() {
        return new PlaylistLoadAsyncTask(this);
    }

    @Override
    protected LoadTask createLoadTask(LoadMode mode) {
        // The load mode is ignored; every load uses the same playlist task.
        return new PlaylistLoadAsyncTask(this);
    }

    void configureSwipeActions(ItemViewInfo itemInfo) {
        // Two swipe actions are added in order, description first and delete second, each 90 dp
        // wide with white 12-size titles.
        SwipeActionItem action = new SwipeActionItem(getContext(), 6);
        action.setBackground(R.color.chartreuse);
        action.setWidth(dpToPx(90));
        action.setIcon(R.drawable.info);
        action.setTitle(getContext().getString(R.string.description));
        action.setTitleSize(12);
        action.setTitleColor(Color.WHITE);
        itemInfo.addItem(action);

        action = new SwipeActionItem(getContext(), 2);
        action.setBackground(R.color.strawberry_red);
        action.setWidth(dpToPx(90));
        action.setIcon(R.drawable.delete_ab);
        action.setTitle(getContext().getString(R.string.delete));
        action.setTitleSize(12);
        action.setTitleColor(Color.WHITE);
        itemInfo.addItem(action);

    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need
     *           to convert into pixels
     * @return The pixel value equivalent to dp depending on device density
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // DIP conversion multiplies by the screen density and the cast truncates, e.g. 90 dp at
        // density 1.5 gives 135 px and at 1.33 gives 119.7, stored as 119.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
        return px;
    }

}
