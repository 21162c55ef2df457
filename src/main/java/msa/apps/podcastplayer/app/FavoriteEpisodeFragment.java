/*
 * Shows the list of favorite episodes and its edit mode. FavoriteEpisodesLoadTask queries the
 * favorites in the stored sort order, sets favoriteCount and installs a PodcastTitleListAdapter.
 * onRefreshRequested then puts that count into the title. Selection is held in static methods of
 * PodcastTitleListAdapter, so the selection overrides here only delegate to it. The edit action
 * view, set up in setupMenu, holds the action-bar buttons, whose listeners call back into this
 * fragment. Export runs from the overflow listener through chooseExportFolder, FileBrowserDialog
 * and ExportCallback, then on to exportTo and ExportTask.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydevex.app.R;

import java.io.File;
import java.util.Collection;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.ui.ButtonStyler;

public class FavoriteEpisodeFragment extends EpisodeListFragment {

	/**
	 * Row count of the favorites cursor. FavoriteEpisodesLoadTask writes it on its background
	 * thread and onRefreshRequested reads it for the title. It is zero when the query returns no
	 * cursor.
	 */
	int favoriteCount;

	// Lets the dialog callback reach the private export method.
	static void exportTo(FavoriteEpisodeFragment fragment, File toFolder,
			Collection episodeIds) {
		fragment.exportEpisodesTo(toFolder, episodeIds);
	}

	// Lets the overflow menu listener reach the private folder chooser.
	static void chooseExportFolder(FavoriteEpisodeFragment fragment,
			Collection episodeIds) {
		fragment.showExportFolderChooser(episodeIds);
	}

	@Override
	protected void attachItemListeners() {
		// Builds the action toolbar from the favorites action-bar menu resource instead of
		// attaching list listeners here.
		super.setupActionToolbar(R.menu.favorite_episode_fragment_actionbar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_list_view,
				container, false);
		// Starts each new view with the title-list edit-mode flag false. Item clicks take the
		// handleItemClick path until the edit action view is expanded.
		AppPreferences.setTitleListEditMode(false);
		ListView listView = (ListView) rootView
				.findViewById(R.id.list_favorite_episode);
		listView.setEmptyView(rootView.findViewById(R.id.empty_list));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setToolbarHidden(true);
		setTitleResource(R.string.favorite);
		setupViews2();
	}

	/**
	 * These base-class hooks are empty overrides, so they do nothing for this fragment.
	 */
	@Override
	protected void inflateView(int layoutId) {
	}

	@Override
	protected void clearToolbarBackground() {
	}

	@Override
	protected void persistState() {
	}

	@Override
	protected void setupToolbar() {
	}

	@Override
	public void onDisplayModeChanged(boolean listChanged) {
		// When listChanged is false, the saved list state is cleared first, so the reload below
		// has nothing old to restore.
		if (!listChanged) {
			clearListState();
		}
		try {
			startLoad(LoadMode.LOAD_DATABASE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefreshRequested() {
		try {
			// The title is the favorite label followed by the count in parentheses; with 12 rows
			// it ends in " (12)". The count comes from the latest load.
			setTitle2(getString(R.string.favorite) + " (" + favoriteCount + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFirstVisible() {
	}

	@Override
	protected void setupViews2() {
	}

	@Override
	protected void refreshAdapter() {
		try {
			// getEpisodeAdapter returns null when there is no list, and that case is skipped. A
			// failed cast or any other exception is printed.
			PodcastTitleListAdapter adapter = (PodcastTitleListAdapter) getEpisodeAdapter();
			if (adapter != null) {
				adapter.setShowDescription(AppPreferences.getShowDescription());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Collection queryEpisodes() {
		return DbManager.INSTANCE.episodeTable.getFavoriteUuids();
	}

	@Override
	protected void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// In edit mode a tap toggles the tapped row's selection, then redraws the list and the
		// count. Otherwise the row's tag is read as the episode id and passed to handleItemClick
		// with false.
		if (AppPreferences.getTitleListEditMode()) {
			toggleSelectionFromView(view);
			refreshAdapter();
			updateSelectionCount();
		} else {
			String episodeId = (String) view.getTag();
			handleItemClick(episodeId, false);
		}
	}

	private void setSortOrder(SortOrder order) {
		// Saves the new favorites sort option and then reloads. FavoriteEpisodesLoadTask reads the
		// option when it runs its query.
		Context context = getActivity().getApplicationContext();
		AppPreferences.setFavoriteEpisodesSortOption(context, order);
		restartLoad();
	}

	@Override
	protected ListView getListView() {
		return (ListView) findView(R.id.list_favorite_episode);
	}

	@Override
	protected ListAdapter getEpisodeAdapter() {
		ListView list = getListView();
		// Null when getListView finds no list view.
		return list == null ? null : list.getAdapter();
	}

	@Override
	protected Collection getSelectedEpisodes() {
		// Selection state is static in PodcastTitleListAdapter, so it is shared across adapter
		// instances and outlasts a reload that replaces the adapter.
		return PodcastTitleListAdapter.getSelectedItems();
	}

	@Override
	protected int getSelectedCount() {
		return PodcastTitleListAdapter.getSelectedCount();
	}

	@Override
	protected void clearSelection() {
		PodcastTitleListAdapter.clearSelectedItems();
	}

	@Override
	protected void selectEpisode(String episodeId) {
		PodcastTitleListAdapter.toggleSelected(episodeId);
	}

	@Override
	protected void setSelectedEpisodes(Collection episodeIds) {
		PodcastTitleListAdapter.setSelectedItems(episodeIds);
	}

	@Override
	public void setupViews() {
		AppPreferences.setViewType(ViewType.View_FAVORITE_EPISODE,
				this.getContext());
	}

	@Override
	public ViewType getDisplayMode() {
		return ViewType.View_FAVORITE_EPISODE;
	}

	@Override
	protected void restartLoad() {
		startLoad(LoadMode.LOAD_DATABASE);
	}

	@Override
	public boolean collapseActionToolbar() {
		boolean handled;
		// If the edit action view is open, collapsing it fires
		// EditModeMenuListener.onMenuItemActionCollapse and counts as handled. Otherwise the base
		// class decides.
		if (MenuItemCompat.isActionViewExpanded(editMenuItem)) {
			MenuItemCompat.collapseActionView(editMenuItem);
			handled = true;
		} else {
			handled = super.collapseActionToolbar();
		}
		return handled;
	}

	/**
	 * Attaches the four listeners inside the edit action view. The findViewById results are not
	 * checked for null, so the action layout must contain every one of these ids.
	 */
	private void setupActionBarButtons(View view) {
		ImageButton button = (ImageButton) view
				.findViewById(R.id.button_ab_download_add_playlist);
		button.setOnClickListener(new AddPlaylistClickListener(this));
		ButtonStyler.applyStyle(button);

		button = (ImageButton) view
				.findViewById(R.id.imageView_ab_item_download);
		button.setOnClickListener(new DownloadClickListener(this));
		ButtonStyler.applyStyle(button);

		button = (ImageButton) view.findViewById(R.id.imageView_ab_select_all);
		button.setOnClickListener(new FavoritesSelectAllClickListener(this));
		ButtonStyler.applyStyle(button);

		button = (ImageButton) view
				.findViewById(R.id.button_action_bar_overflow);
		// The overflow button is not styled. It is passed to the listener so the popup can anchor
		// to it.
		button.setOnClickListener(new OverflowClickListener(this, button));
	}

	@Override
	protected void setupMenu(Menu menu) {
		this.menu = menu;

		editMenuItem = menu.findItem(R.id.action_edit_mode_favorite);
		// Without the edit item, the expand listener, the buttons and the sort check marks are all
		// left unset.
		if (editMenuItem != null) {
			MenuItemCompat.setOnActionExpandListener(editMenuItem, new EditModeMenuListener(this));
			View view = MenuItemCompat.getActionView(editMenuItem);
			setupActionBarButtons(view);
			updateSortMenu(menu);
		}
	}

	@Override
	protected boolean onMenuItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_sort_newest_first:
			setSortOrder(SortOrder.NEWEST_FIRST);
			item.setChecked(!item.isChecked());
			break;
		case R.id.action_sort_oldest_first:
			setSortOrder(SortOrder.OLDEST_FIRST);
			item.setChecked(!item.isChecked());
			break;
		case R.id.action_edit_mode_favorite:
			// Sets editMode and expands the action view only if it is not already expanded.
			// Expanding fires EditModeMenuListener.onMenuItemActionExpand.
			editMode = true;
			if (!MenuItemCompat.isActionViewExpanded(item)) {
				MenuItemCompat.expandActionView(item);
			}
			break;
		default:
			// Unknown items go to the base options handler, and its result is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void updateSortMenu(Menu menu) {
		SortOrder order = AppPreferences.getFavoriteEpisodesSortOption();
		// Any order other than NEWEST_FIRST, null included, checks the oldest-first item.
		if (order == SortOrder.NEWEST_FIRST) {
			menu.findItem(R.id.action_sort_newest_first).setChecked(true);
		} else {
			menu.findItem(R.id.action_sort_oldest_first).setChecked(true);
		}
	}

	private void showExportFolderChooser(Collection episodeIds) {
		// A null collection does nothing. An empty one shows a no-item-selected warning instead of
		// opening the dialog.
		if (episodeIds != null) {
			if (episodeIds.size() == 0) {
				showWarningMessage(getString(R.string.no_item_selected));
			} else {
				File defaultFolder = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// Starts in the last export folder and falls back to the public Podcasts directory
				// the first time. ExportCallback saves the chosen folder under this same key.
				String lastDir = prefs.getString("lastExportPath",
						defaultFolder.getAbsolutePath());
				FileBrowserDialog fileDialog = new FileBrowserDialog(
						getActivity(), lastDir, new ExportCallback(this, prefs,
								episodeIds));
				// Hides the save-path label and its writability check. ExportCallback uses only
				// the chosen directory and ignores the file name.
				fileDialog.setShowSaveDirectory(false);
				fileDialog.show();
				// Called after show(), once onCreate has set the content view, to make the dialog
				// fill the screen.
				fileDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	private void exportEpisodesTo(File toFolder, Collection episodeIds) {
		// Same null and empty rules as showExportFolderChooser, but an empty selection shows an info
		// message.
		if (episodeIds != null) {
			if (episodeIds.size() == 0) {
				try {
					showInfoMessage(getString(R.string.no_item_selected));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ExportTask task = new ExportTask(this, toFolder, episodeIds);
				// Runs the export on the task pool with an empty argument array. When it finishes,
				// ExportTask shows the destination path.
				task.executeOnPool((Object[]) new Void[0]);
			}
		}
	}

	@Override
	protected String getListKey() {
		// The list-state key joins "fav" with the current show filter, so each filter gets a
		// different key.
		return "fav" + AppPreferences.getShowFilter().toString();
	}

	@Override
	protected LoadTask createDefaultTask() {
		// Both factories ignore the load mode and build a FavoriteEpisodesLoadTask.
		return new FavoriteEpisodesLoadTask(this);
	}

	@Override
	protected LoadTask createLoadTask(LoadMode listItem) {
		return new FavoriteEpisodesLoadTask(this);
	}
}
