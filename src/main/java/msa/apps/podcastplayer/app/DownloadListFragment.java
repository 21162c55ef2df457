/*
 * Shows downloaded and downloading episodes, and turns event-bus messages, list gestures and
 * action-bar buttons into loads, deletes, exports and downloader-service requests. Row selection
 * and playback progress live in static state on DownloadListAdapter, so the fragment and its
 * helper listeners all read the same selection. Helper listeners and tasks hold a reference back
 * to the fragment and call its package-private methods. For example, delete goes confirmDelete,
 * then the options dialog or the stored preference, then deleteDownloads and a DeleteTask. Export
 * goes showExportDialog, then ExportPathListener, then exportDownloads and an ExportDownloadsTask.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.sydevex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import msa.app.downloader.DownloadInfo;
import msa.app.downloader.model.DownloadInfoHolder;
import msa.app.downloader.model.PlaceholderModel;
import msa.app.downloader.model.StringList;
import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadListOrder;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.database2.PlaylistRemovalMode;
import msa.apps.podcastplayer.event.EmptyMarker;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.StringArray;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MenuTinter;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.ui.ButtonStyler;
import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.SelectionController;
import nls.apps.ui.swipe.SwipeActionItem;

public class DownloadListFragment extends PodcastBaseFragment {
	private MenuItem editModeItem;
	/**
	 * Starts true and is set true again whenever the edit-mode menu item is chosen.
	 */
	boolean editMode = true;
	/**
	 * Stays null until onActivityCreated; setTouchEnabled reattaches this same controller after
	 * removing it.
	 */
	private SelectionController touchListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.download_list, container, false);
		ListView listview = (ListView) root.findViewById(R.id.list_download);
		View emptyView = root.findViewById(R.id.empty_list);
		listview.setEmptyView(emptyView);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setToolbarHidden(true);
		setupActionToolbar(R.menu.download_fragment_actionbar);
		setTitleResource(R.string.downloads);
		AppPreferences.setPlayerExpanded(false);

		ListView lv = getListView();
		// The controller reports swipes to DownloadListCallback and is kept so that onResume and
		// setTouchEnabled can reach it later.
		touchListener = new SelectionController(lv, new DownloadListCallback(
				this));
		lv.setOnTouchListener(touchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The swipe-to-delete preference is read again on every resume, so a change made elsewhere
		// takes effect when the user returns.
		if (touchListener != null)
			touchListener.setSwipeDisabled(!AppPreferences.getSwipeToDelete());
	}

	@Override
	public void onDisplayModeChanged(boolean captureTouch) {
		attachItemListeners();
	}

	@Override
	public void onRefreshRequested() {

	}

	/**
	 * Applies a downloader progress report to the matching row without reloading the list; a
	 * holder or info that is null, a missing list, or an unknown url all end in no change.
	 */
	public void onEventMainThread(DownloadInfoHolder holder) {
		if (holder == null)
			return;
		DownloadInfo info = holder.getInfo();
		if (info == null) {
			return;
		}
		try {
			ListView lv = (ListView) findView(R.id.list_download);
			if (lv != null) {
				ListAdapter adapter = lv.getAdapter();
				if (adapter != null && adapter instanceof DownloadListAdapter) {
					DownloadListAdapter dla = (DownloadListAdapter) adapter;
					DownloadedEpisode episode = dla.findEpisode(info.url);
					if (episode != null) {
						// Progress is in thousandths of the total: 250 of 1000 bytes gives 250 *
						// 1000 / 1000 = 250. The 1000L keeps the multiplication in long
						// arithmetic, and a zero totalSize throws ArithmeticException, which the
						// catch below absorbs.
						int progress = (int) (info.downloadedSize * 1000L / info.totalSize);
						episode.setStatus(progress);
						episode.setFileSize(info.totalSize);
						episode.setQueuePosition(info.state.getCode());
						// The in-memory episode and the download table get the same progress, size
						// and state, so a later reload shows what is drawn now.
						DbManager.INSTANCE.downloadTable.updateProgress(info.url, progress,
								info.totalSize, info.state);
						dla.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This handler and the next two ignore the event's content; each non-null event only triggers
	 * a full background reload.
	 */
	public void onEventMainThread(PlaceholderModel placeholder) {
		if (placeholder == null)
			return;
		reloadDownloads();
	}

	public void onEventMainThread(StringArray event) {
		if (event == null)
			return;
		reloadDownloads();
	}

	public void onEventMainThread(EmptyMarker event) {
		if (event == null)
			return;
		reloadDownloads();
	}

	/**
	 * The progress override is stored even when the row is off screen, so it is in place when that
	 * row is next drawn; a redraw is requested only if the adapter has already seen that episode.
	 */
	public void onEventMainThread(PlaybackPositionEvent progress) {
		if (progress == null)
			return;
		DownloadListAdapter.setProgressOverride(progress.getEpisodeUuid(),
				progress.getProgress());
		if (DownloadListAdapter.isSeen(progress.getEpisodeUuid())) {
			try {
				ListView lv = (ListView) findView(R.id.list_download);
				if (lv != null) {
					ListAdapter adapter = lv.getAdapter();
					if (adapter != null && adapter instanceof DownloadListAdapter) {
						((DownloadListAdapter) adapter).notifyDataSetChanged();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void reloadDownloads() {
		LoadListTask task = new LoadListTask(this);
		// The empty Void array is cast to Object[] so it is passed as the whole varargs array and
		// not as a single element.
		task.executeOnPool((Object[]) new Void[0]);
	}

	/**
	 * Writes the adapter's static selected count, with a leading space, into the edit-mode action
	 * view; if that view is absent nothing is shown.
	 */
	final void updateSelectionCount() {
		try {
			View v = MenuItemCompat.getActionView(
					editModeItem);
			if (v != null) {
				TextView selectionCount = (TextView) v
						.findViewById(R.id.textView_selection_count);
				selectionCount.setText(" "
						+ DownloadListAdapter.selectedCount());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called on every display-mode change; it restarts the download load, and any failure is only
	 * logged, because it returns true in all cases.
	 */
	protected boolean attachItemListeners() {
		try {
			startLoad(LoadMode.LOAD_DOWNLOAD);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	protected void selectAll() {
		ToggleDownloadModeTask task = new ToggleDownloadModeTask(this);
		task.executeOnPool((Object[]) new Void[0]);
	}

	/**
	 * A null selection does nothing, and an empty one shows a message; otherwise the selection is
	 * handed to the playlist chooser with an AddToPlaylistListener.
	 */
	final void addSelectedToPlaylist() {
		Collection selected = DownloadListAdapter.getSelected();
		if (selected != null) {
			if (selected.size() == 0) {
				try {
					showInfoMessage(getString(R.string.no_item_selected));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				chooseAddToPlaylist(-1L, new AddToPlaylistListener(this,
						selected));
			}
		}
	}

	/**
	 * Despite its name, this queues a delete of the row at the given position after invalidating
	 * the adapter's views. INVALID_POSITION yields an empty collection, which leads to either the
	 * options dialog or the no-item-selected message.
	 */
	void inflateView(int position) {
		try {
			ListView listView = this.getListView();
			if (listView != null) {
				ListAdapter adapter = listView.getAdapter();
				if (adapter != null && adapter instanceof DownloadListAdapter) {
					DownloadListAdapter dla = (DownloadListAdapter) adapter;
					Collection collection = new ArrayList();
					if (position != AdapterView.INVALID_POSITION) {
						collection.add(dla.getEpisode(position).getUuid());
					}
					DownloadListAdapter.invalidateViews();
					confirmDelete(collection);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When the user wants to be asked, the dialog decides the mode. Otherwise the stored mode
	 * picks whether playlist entries are removed too, and a mode that is neither of the two
	 * deletes nothing.
	 */
	void confirmDelete(Collection selected) {
		if (AppPreferences.getAskDownloadDeleteOption()) {
			showDeleteOptionsDialog(selected);
		} else {
			if (AppPreferences.getDownloadDeleteOption() == PlaylistRemovalMode.DELETE_IN_PLAYLIST) {
				deleteDownloads(true, selected);
			} else if (AppPreferences.getDownloadDeleteOption() == PlaylistRemovalMode.KEEP_IN_PLAYLIST) {
				deleteDownloads(false, selected);
			}
		}
	}

	/**
	 * Both radio buttons are preset from the stored mode. Only the delete radio and the remember
	 * box go to the listener, which reads them when Continue is pressed.
	 */
	private void showDeleteOptionsDialog(Collection selected) {
		View dialogLayout = getActivity().getLayoutInflater().inflate(
				R.layout.delete_downloadlist_option, null);
		final RadioButton rdDeleteInPlaylist = (RadioButton) dialogLayout
				.findViewById(R.id.radio_delete_in_playlist);
		final RadioButton rdKeepInPlaylist = (RadioButton) dialogLayout
				.findViewById(R.id.radio_keep_in_playlist);
		rdDeleteInPlaylist
				.setChecked(AppPreferences.getDownloadDeleteOption() == PlaylistRemovalMode.DELETE_IN_PLAYLIST);
		rdKeepInPlaylist
				.setChecked(AppPreferences.getDownloadDeleteOption() == PlaylistRemovalMode.KEEP_IN_PLAYLIST);
		final CheckBox rememberCheckBox = (CheckBox) dialogLayout
				.findViewById(R.id.checkBox_remember_delete_option);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setView(dialogLayout);
		dialog.setTitle(R.string.when_delete_download);
		dialog.setPositiveButton("Continue", new ConfirmDialogClickListener(
				this, rdDeleteInPlaylist, rememberCheckBox, selected));
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * The same null and empty guards as the playlist and export paths; the actual removal runs in
	 * a DeleteTask on the pool.
	 */
	void deleteDownloads(boolean deleteInPlaylist, Collection selected) {
		if (selected != null) {
			if (selected.size() == 0) {
				try {
					showInfoMessage(getString(R.string.no_item_selected));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				DeleteTask task = new DeleteTask(this, selected,
						deleteInPlaylist);
				task.executeOnPool((Object[]) new Void[0]);
			}
		}
	}

	@Override
	protected void onPlaybackCompleted(PlayerPreferences playerPrefs) {
		// This reacts only when the finished item is a podcast and auto-delete of played episodes
		// is on.
		if (playerPrefs != null && playerPrefs.isNowPlayingPod()) {
			if (AppPreferences.getAutoDeletePlayed()) {
				try {
					ListView lv = (ListView) findView(R.id.list_download);
					if (lv != null) {
						ListAdapter adapter = lv.getAdapter();
						if (adapter != null && adapter instanceof DownloadListAdapter) {
							DownloadListAdapter dla = (DownloadListAdapter) adapter;
							// The list is reloaded only if the finished episode is one of its
							// rows; the title and storage info below are refreshed either way.
							if (dla.findEpisode(playerPrefs.getNowPlayingUuid()) != null)
								onPlaylistChanged();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				updateTitle();
			}
		}

	}

	/**
	 * The order is stored twice, in AppPreferences and as the "show_download_list" int in the
	 * fragment's preferences. commit writes that int synchronously before the reload starts.
	 */
	private void setSortOrderPreference(DownloadListOrder order) {
		AppPreferences.setDownloadListSort(order);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("show_download_list", order.getCode());
		editor.commit();
	}

	public void sortByDate() {
		// The scroll state is saved under the key of the current order before the order changes;
		// sortByShow does not save it.
		saveListState();
		setSortOrderPreference(DownloadListOrder.DLIST_BY_DATE);
		startLoad(LoadMode.LOAD_DOWNLOAD);
	}

	public void sortByShow() {
		setSortOrderPreference(DownloadListOrder.DLIST_BY_SHOW);
		startLoad(LoadMode.LOAD_DOWNLOAD);
	}

	@Override
	protected void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// While the player-expanded flag is set, a tap toggles the row's selection; otherwise it
		// plays the episode found by the uuid stored in the row tag.
		if (AppPreferences.getPlayerExpanded()) {
			try {
				String uuid = (String) view
						.getTag(R.id.linearLayout_episode_content);
				DownloadListAdapter.toggleSelected(uuid);
				onDownloadStateChanged();
				updateSelectionCount();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				String uuid = (String) view
						.getTag(R.id.linearLayout_episode_content);
				DownloadedEpisode episode = DownloadManager.INSTANCE
						.getDownload(uuid);
				playEpisode(episode, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// In that same mode, long press returns false and is not handled here.
		if (AppPreferences.getPlayerExpanded())
			return false;
		String uuid;
		try {
			uuid = (String) view
					.getTag(R.id.linearLayout_episode_content);
		} catch (Exception ex) {
			// A tag that is not a String leaves uuid null, and the bottom sheet's listener still
			// receives it.
			uuid = null;
			ex.printStackTrace();
		}
		BottomSheet sheet = new BottomSheet.Builder(
				getActivity())
				.sheet(R.menu.download_fragment_list_long_press)
				.listener(new LongPressMenuListener(this, uuid)).build();
		int accentColor = getResources().getColor(R.color.color_primary);
		MenuTinter.tintMenu(sheet.getMenu(), accentColor);
		sheet.show();
		return true;
	}

	/**
	 * Sets a title such as "Downloads (3)" from the download queue count, then fetches storage
	 * info in the background. It does nothing once the fragment is detached.
	 */
	public void updateTitle() {
		if (getActivity() == null)
			return;
		int sz = DownloadManager.INSTANCE.getQueueCount();
		String title = getString(R.string.downloads) + " (" + sz + ")";
		setTitle2(title);
		StorageInfoTask task = new StorageInfoTask(this);
		task.executeOnPool((Object[]) new Void[0]);
	}

	@Override
	protected ListView getListView() {
		return (ListView) findView(R.id.list_download);
	}

	/**
	 * Saves the list state, reloads, then restores the state, so the list keeps its place after
	 * the playlist changes.
	 */
	@Override
	protected void onPlaylistChanged() {
		try {
			saveListState();
			startLoad(LoadMode.LOAD_DOWNLOAD);
			restoreListState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDownloadStateChanged() {
		try {
			ListView lv = (ListView) findView(R.id.list_download);
			if (lv != null) {
				ListAdapter adapter = lv.getAdapter();
				if (adapter != null && adapter instanceof DownloadListAdapter) {
					((DownloadListAdapter) adapter).notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setupViews() {
		AppPreferences.setViewType(ViewType.VIEW_DOWNLOADS, getContext());
	}

	@Override
	public ViewType getDisplayMode() {
		return ViewType.VIEW_DOWNLOADS;
	}

	private void setSortOrder(int order) {
		// 1 means descending and any other value means ascending.
		boolean sortDesc = (order == 1 ? true : false);
		AppPreferences.setSortDownloadDesc(sortDesc, this.getActivity().getApplicationContext());
		startLoad(LoadMode.LOAD_DOWNLOAD);
	}

	protected void onAddToPlaylistClick(String episodeUUID) {
		chooseAddToPlaylist(-1L, new AddToPlaylistCallback(this, episodeUUID));
	}

	/**
	 * The browser opens at the last export folder, or the public Podcasts directory the first
	 * time. The window is resized after show so that the dialog fills the screen.
	 */
	void showExportDialog(Collection selected) {
		if (selected != null) {
			if (selected.size() == 0) {
				showWarningMessage(getString(R.string.no_item_selected));
			} else {
				File defaultPath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				String path = prefs.getString("lastExportPath",
						defaultPath.getAbsolutePath());
				final FileBrowserDialog dialog = new FileBrowserDialog(
						getActivity(), path, new ExportPathListener(this, prefs, selected));
				dialog.setShowSaveDirectory(false);
				dialog.show();
				dialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
		}
	}

	void exportDownloads(File path, Collection selected) {
		if (selected != null) {
			if (selected.size() == 0) {
				try {
					showInfoMessage(getString(R.string.no_item_selected));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				ExportDownloadsTask task = new ExportDownloadsTask(this, path, selected);
				task.executeOnPool();
			}
		}
	}

	/**
	 * Resume requests always go through the service intent, whether or not the downloader is
	 * already running.
	 */
	void resumeDownloads(String... uuids) {
		startDownloaderService("msa_downloader_request_resume", uuids);
	}

	public void sendDownloadRequest(String... uuids) {
		// A running downloader takes the pause from the event bus; a stopped one is started with it.
		if (MsaDownloaderService.isDownloading())
			de.greenrobot.event.EventBus.getDefault().post(new StringList(uuids));
		else
			startDownloaderService("msa_downloader_request_pause", uuids);
	}

	/**
	 * Re-downloading runs on a new plain thread, not the task pool, and nothing is reported back
	 * to the fragment.
	 */
	public void runInBackground(String... uuids) {
		Thread t = new Thread(new DownloadServiceRunnable(this, uuids));
		t.start();
	}

	/**
	 * Null uuids, or a fragment without a context, send no intent; the uuid array travels in the
	 * "msa_downloader_extra_uuid" extra.
	 */
	private void startDownloaderService(String action, String... uuids) {
		if (uuids == null)
			return;
		try {
			Context context = getContext();
			if (context != null) {
				Intent msa_service = new Intent(context, MsaDownloaderService.class);
				msa_service.setAction(action);
				msa_service.putExtra("msa_downloader_extra_uuid", uuids);
				context.startService(msa_service);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void loadEpisodeInfo(String uuid) {
		if (uuid == null)
			return;
		EpisodeInfoTask task = new EpisodeInfoTask(this, uuid);
		task.executeOnPool();
	}

	@Override
	public void onFirstVisible() {
		// The display mode's name serves as the coach-mark key, so the download list's coach marks
		// are tracked separately from other views'.
		showCoachMarks(getDisplayMode().toString(), 2,
				new int[] { R.layout.coach_download_list });
	}

	/**
	 * If edit mode is open, back collapses it and is consumed; otherwise the base class decides.
	 */
	@Override
    public boolean collapseActionToolbar() {
		if (MenuItemCompat.isActionViewExpanded(editModeItem)) {
			MenuItemCompat.collapseActionView(editModeItem);
			return true;
		}
		return super.collapseActionToolbar();
	}

	/**
	 * Each action-bar button delegates to this fragment through a small listener class holding a
	 * reference to it.
	 */
	private void bindActionBarButtons(View customView) {
		// Select all button
		ImageButton selectAll = (ImageButton) customView
				.findViewById(R.id.imageView_ab_select_all);
		selectAll.setOnClickListener(new SelectAllClickListener(this));
		ButtonStyler.applyStyle(selectAll);

		// Add to playlist button
		ImageButton addToPlaylist = (ImageButton) customView
				.findViewById(R.id.button_download_add_playlist);
		addToPlaylist.setOnClickListener(new AddToPlaylistClickListener(this));
		ButtonStyler.applyStyle(addToPlaylist);

		// Delete button
		ImageButton deleteDownload = (ImageButton) customView
				.findViewById(R.id.button_download_delete);
		deleteDownload.setOnClickListener(new DeleteSelectedClickListener(this));
		ButtonStyler.applyStyle(deleteDownload);

		// Overflow button
		final ImageButton overflow = (ImageButton) customView
				.findViewById(R.id.button_download_list_action_bar_overflow);
		// The overflow button is passed to its listener, along with the fragment.
		overflow.setOnClickListener(new OverflowMenuClickListener(this, overflow));
	}

	@Override
	protected void setupMenu(final Menu menu) {
		this.menu = menu;
		editModeItem = menu.findItem(R.id.action_edit_mode_download);
		// The buttons and sort checks are set up only when the menu contains the edit-mode item.
		if (editModeItem != null) {
			MenuItemCompat.setOnActionExpandListener(editModeItem,
					new EditModeCallback(this));
			View customView = MenuItemCompat.getActionView(
					editModeItem);
			bindActionBarButtons(customView);
			updateSortMenu(menu);
		}
	}

	/**
	 * Sort choices reload the list and flip the item's check mark. Pause-all and resume-all send
	 * every download uuid from DownloadManager, and unmatched ids go to the base options handler.
	 */
	@Override
	protected boolean onMenuItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_sort_desc:
			setSortOrder(1);
			// This flips the current check state instead of forcing it on.
			item.setChecked(item.isChecked() ? false : true);
			break;
		case R.id.action_sort_asc:
			setSortOrder(0);
			item.setChecked(item.isChecked() ? false : true);
			break;
		case R.id.action_sort_by_show:
			sortByShow();
			item.setChecked(item.isChecked() ? false : true);
			break;
		case R.id.action_sort_by_date:
			sortByDate();
			item.setChecked(item.isChecked() ? false : true);
			break;
		case R.id.action_edit_mode_download:
			editMode = true;
			if (!MenuItemCompat.isActionViewExpanded(item)) {
				MenuItemCompat.expandActionView(item);
			}
			break;
		case R.id.action_pause_all_downloads: {
			Collection uuids = DownloadManager.INSTANCE.getAllDownloads();
			if (uuids != null)
				sendDownloadRequest((String[]) uuids.toArray(new String[uuids.size()]));
		}
			break;
		case R.id.action_resume_all_downloads: {
			Collection uuids = DownloadManager.INSTANCE.getAllDownloads();
			if (uuids != null)
				resumeDownloads((String[]) uuids.toArray(new String[uuids.size()]));
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Makes the check marks match the stored direction and order; an order that is neither by show
	 * nor by date leaves both of those items as they were.
	 */
	private void updateSortMenu(Menu menu) {
		if (AppPreferences.getSortDownloadDesc()) {
			menu.findItem(R.id.action_sort_desc).setChecked(true);
		} else {
			menu.findItem(R.id.action_sort_asc).setChecked(true);
		}
		if (AppPreferences.getDownloadListSort() == DownloadListOrder.DLIST_BY_SHOW) {
			menu.findItem(R.id.action_sort_by_show).setChecked(true);
		} else if (AppPreferences.getDownloadListSort() == DownloadListOrder.DLIST_BY_DATE) {
			menu.findItem(R.id.action_sort_by_date).setChecked(true);
		}
	}

	/**
	 * Removing the listener stops swipes and row selection gestures; passing true reinstalls the
	 * controller created in onActivityCreated.
	 */
	void setTouchEnabled(boolean enable) {
		try {
			ListView lv = this.getListView();
			if (enable) {
				lv.setOnTouchListener(touchListener);
			} else {
				lv.setOnTouchListener(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected String getListKey() {
		// The key is the current sort order's name, so it changes whenever the order changes.
		return AppPreferences.getDownloadListSort().toString();
	}

	@Override
	protected LoadTask createDefaultTask() {
		return new DownloadLoadTask(this);
	}

	@Override
	protected LoadTask createLoadTask(LoadMode mode) {
		// Every load mode gets the same DownloadLoadTask.
		return new DownloadLoadTask(this);
	}

	/**
	 * Adds the description, add-to-playlist and delete swipe actions in that order, each 90dp wide
	 * with 12-unit white titles; the ids 6, 4 and 2 tell the actions apart.
	 */
	void addActionItems(ItemViewInfo vi) {
		SwipeActionItem infoItem = new SwipeActionItem(getContext(), 6);
		infoItem.setBackground(R.color.chartreuse);
		infoItem.setWidth(dpToPx(90));
		infoItem.setIcon(R.drawable.info);
		infoItem.setTitle(getContext().getString(R.string.description));
		infoItem.setTitleSize(12);
		infoItem.setTitleColor(Color.WHITE);
		vi.addItem(infoItem);

		SwipeActionItem addToPlaylistItem = new SwipeActionItem(getContext(), 4);
		addToPlaylistItem.setBackground(R.color.orange);
		addToPlaylistItem.setWidth(dpToPx(90));
		addToPlaylistItem.setIcon(R.drawable.playlist);
		addToPlaylistItem
				.setTitle(getContext().getString(R.string.add_to_playlist));
		addToPlaylistItem.setTitleSize(12);
		addToPlaylistItem.setTitleColor(Color.WHITE);
		vi.addItem(addToPlaylistItem);

		SwipeActionItem deleteItem = new SwipeActionItem(getContext(), 2);
		deleteItem.setBackground(R.color.strawberry_red);
		deleteItem.setWidth(dpToPx(90));
		deleteItem.setIcon(R.drawable.delete_ab);
		deleteItem.setTitle(getContext().getString(R.string.delete));
		deleteItem.setTitleSize(12);
		deleteItem.setTitleColor(Color.WHITE);
		vi.addItem(deleteItem);
	}

	/**
	 * Converts using the screen density and truncates: at density 2.0, 90dp becomes 180px, and at
	 * 1.5 it becomes 135px.
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}
}
