/*
 * Shows unplayed episodes in a list and lets the user sort them, mark them all played, or switch
 * to an edit mode that acts on a selection. createLoadTask and createDefaultTask both supply an
 * UnplayedEpisodesLoadTask. That task sets episodeCount and an adapter, and onRefreshRequested
 * then turns the count into the title. Sort choices are stored in AppPreferences before each
 * reload, and the selection lives in static PodcastTitleListAdapter state. Edit mode follows the
 * expandable edit menu item, whose listener and action-view buttons are wired by setupMenu.
 */
package msa.apps.podcastplayer.app;

import android.os.Bundle;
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

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.ui.ButtonStyler;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

public class UnplayedEpisodeFragment extends EpisodeListFragment
{
	/**
	 * Looked up in setupMenu only as a presence check; when it is missing, the rest of the menu
	 * setup is skipped.
	 */
	private MenuItem markAllAsPlayedItem;
	/**
	 * Number of rows from the last load, written by UnplayedEpisodesLoadTask and shown in the
	 * title; 0 when the query gave no cursor.
	 */
	int episodeCount;

	@Override
	protected void attachItemListeners() {
		super.setupActionToolbar(R.menu.unplayed_episode_fragment_actionbar);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favorite_list_view, container,
				false);
		// The title-list edit-mode flag is shared with the Favourites list whose
		// adapter this list shares. It is false on creation and true while the edit item is
		// expanded, and onItemClick and the adapter read it.
		AppPreferences.setTitleListEditMode(false);
		ListView lv = (ListView) v
				.findViewById(R.id.list_favorite_episode);
		lv.setEmptyView(v.findViewById(R.id.empty_list));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.setToolbarHidden(true);
		setTitleResource(R.string.unplayed);
		setupViews2();
	}

	@Override
	protected void clearToolbarBackground() {

	}

	@Override
	protected void inflateView(int toolbarViewResource) {

	}

	@Override
	protected void persistState() {

	}

	@Override
	protected void setupToolbar() {

	}

	@Override
	public void onDisplayModeChanged(boolean spinnerItemSelected) {
		// A display-mode change that did not come from the spinner also forgets the saved list
		// state before reloading.
		if(spinnerItemSelected == false){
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
		// If reading the string throws, the title is left unchanged; with 12 episodes it becomes
		// the unplayed title followed by (12).
		String title = null;
		try {
			title = getString(R.string.unplayed);
		} catch (Exception e) {
			return;
		}
		title += " (" + episodeCount + ")";
		setTitle2(title);
	}

	@Override
	public void onFirstVisible() {
	}

	/**
	 * setupViews2 does nothing here, so the call in onActivityCreated has no effect.
	 */
	@Override
	protected void setupViews2() {

	}

	@Override
	protected void refreshAdapter() {
		// Reapplies the show-description preference to the current adapter and redraws; with no
		// adapter yet, nothing happens.
		try {
			PodcastTitleListAdapter adapter = (PodcastTitleListAdapter) this
					.getEpisodeAdapter();
			if (adapter != null) {
				adapter.setShowDescription(AppPreferences.getShowDescription());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void performMarkAllAsPlayed() {
		// Marking runs in the background. Loading stays shown until UnplayedMarkAllPlayedTask clears it
		// and reloads.
		new UnplayedMarkAllPlayedTask(this).executeOnPool((Object[]) new Void[0]);
		setActionBarVisible(true);
	}

	@Override
	protected Collection queryEpisodes() {
		// Returns identifiers of unplayed favourites from the episode table.
		return DbManager.INSTANCE.episodeTable.getUnplayedFavoriteUuids();
	}

	@Override
	protected void onItemClick(AdapterView parant, View view, int pos, long id) {
		// In edit mode a tap goes through toggleSelectionFromView and refreshes the selection count.
		// Otherwise the row's tag must hold the episode URL as a String.
		if (AppPreferences.getTitleListEditMode()) {
			toggleSelectionFromView(view);
			this.refreshAdapter();
			updateSelectionCount();
		} else {
			String url = (String) view.getTag();
			handleItemClick(url, false);
		}
	}

	/**
	 * Stores show order as the unplayed sort option and reloads.
	 */
	private void addTabs() {
		AppPreferences.setUnplayedEpisodesSortOption(getActivity(), PlaylistSortOrder.BY_SHOW);
		restartLoad();
	}

	/**
	 * Stores publication-date order as the unplayed sort option and reloads.
	 */
	private void updatePlaylistTitle() {
		AppPreferences.setUnplayedEpisodesSortOption(getActivity(), PlaylistSortOrder.BY_PUBDATE);
		restartLoad();
	}

	/**
	 * Stores the newest-first flag against the application context and reloads.
	 */
	private void setNewestFirst(boolean newestFirst) {
		AppPreferences.setSortUnplayedEpisodeNewestFirst(newestFirst, this.getActivity().getApplicationContext());
		restartLoad();
	}

	@Override
	protected ListView getListView() {
		return (ListView) findView(R.id.list_favorite_episode);
	}

	@Override
	protected ListAdapter getEpisodeAdapter() {
		ListView v = this.getListView();
		// Null when no list view is found; otherwise whatever adapter the last load set.
		return v == null ? null : v.getAdapter();
	}

	/**
	 * The selection is kept through static PodcastTitleListAdapter methods, not on this fragment.
	 */
	@Override
	protected Collection getSelectedEpisodes() {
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
	protected void selectEpisode(String url) {
		PodcastTitleListAdapter.toggleSelected(url);
	}

	@Override
	protected void setSelectedEpisodes(Collection collection) {
		PodcastTitleListAdapter.setSelectedItems(collection);
	}

	@Override
	public void setupViews() {
		AppPreferences.setViewType(ViewType.View_UNPLAYED_EPISODE, this.getContext());
	}

	@Override
	public ViewType getDisplayMode() {
		return ViewType.View_UNPLAYED_EPISODE;
	}

	@Override
	protected void restartLoad() {
		startLoad(LoadMode.LOAD_DATABASE);
	}

	@Override
	public boolean collapseActionToolbar() {
		boolean collapsed;
		// Collapsing the expanded edit item runs EditModeExpandListener.onMenuItemActionCollapse,
		// which leaves edit mode; the base class is asked only when the item is not expanded.
		if (MenuItemCompat.isActionViewExpanded(editMenuItem)) {
			MenuItemCompat.collapseActionView(editMenuItem);
			collapsed = true;
		} else {
			collapsed = super.collapseActionToolbar();
		}
		return collapsed;
	}

	/**
	 * Wires the buttons in the edit item's action view. The button found by
	 * imageView_ab_select_all runs toggleSelectAll. Every id must exist in the view, since results
	 * are not null-checked.
	 */
	private void setupActionBarButtons(View actionView) {
		ImageButton button = (ImageButton) actionView
				.findViewById(R.id.button_ab_download_add_playlist);
		button.setOnClickListener(new UnplayedAddToPlaylistClickListener(this));
		ButtonStyler.applyStyle(button);

		ImageButton downloadButton = (ImageButton) actionView
				.findViewById(R.id.imageView_ab_item_download);
		downloadButton.setOnClickListener(new UnplayedDownloadClickListener(this));
		ButtonStyler.applyStyle(downloadButton);

		ImageButton refreshButton = (ImageButton) actionView
				.findViewById(R.id.imageView_ab_select_all);
		refreshButton.setOnClickListener(new UnplayedSelectAllClickListener(this));
		ButtonStyler.applyStyle(refreshButton);

		ImageButton overflowButton = (ImageButton) actionView
				.findViewById(R.id.button_action_bar_overflow);
		overflowButton.setOnClickListener(new OverflowButtonClickListener(this, overflowButton));
	}

	@Override
	protected void setupMenu(final Menu menu) {
		// Each failed lookup returns early, so with either item missing, the edit listener, its
		// buttons and the sort checks are never set up.
		this.menu = menu;
		markAllAsPlayedItem = menu.findItem(R.id.action_mark_all_as_played);
		if (markAllAsPlayedItem == null)
			return;
		editMenuItem = menu.findItem(R.id.action_edit_mode_favorite);
		if (editMenuItem == null)
			return;
		MenuItemCompat.setOnActionExpandListener(editMenuItem, new EditModeExpandListener(this));
		View actionView = MenuItemCompat.getActionView(editMenuItem);
		setupActionBarButtons(actionView);
		updateSortMenuChecks(menu);
	}

	@Override
	protected boolean onMenuItemSelected(final MenuItem item) {
		boolean handled = true;
		// Each sort choice stores its setting and reloads before flipping its item's check mark.
		// Ids not handled here go to super.onOptionsItemSelected, and its answer is returned.
		switch (item.getItemId()) {
			case R.id.action_mark_all_as_played:
				markAllAsPlayed();
				break;
			case R.id.action_sort_by_show:
				addTabs();
				item.setChecked(!item.isChecked());
				break;
			case R.id.action_sort_by_pub_date:
				updatePlaylistTitle();
				item.setChecked(!item.isChecked());
				break;
			case R.id.action_sort_newest_first:
				setNewestFirst(true);
				item.setChecked(!item.isChecked());
				break;
			case R.id.action_sort_oldest_first:
				setNewestFirst(false);
				item.setChecked(!item.isChecked());
				break;
			case R.id.action_edit_mode_favorite:
				// Expanding the item fires EditModeExpandListener.onMenuItemActionExpand; an item
				// that is already expanded is left as is.
				this.editMode = true;
				MenuItem editItem = item;
				if (!MenuItemCompat.isActionViewExpanded(editItem))
					MenuItemCompat.expandActionView(editItem);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Checks newest-first or oldest-first from the stored flag, and a sort option other than show
	 * or publication date checks neither order item. Every item looked up here must exist in the
	 * menu.
	 */
	private void updateSortMenuChecks(Menu menu) {
		if (AppPreferences.getSortUnplayedEpisodeNewestFirst()) {
			MenuItem item = menu.findItem(R.id.action_sort_newest_first);
			item.setChecked(true);
		} else {
			MenuItem item = menu.findItem(R.id.action_sort_oldest_first);
			item.setChecked(true);
		}

		if(AppPreferences.getUnplayedEpisodesSortOption() == PlaylistSortOrder.BY_SHOW){
			MenuItem item = menu.findItem(R.id.action_sort_by_show);
			item.setChecked(true);
		}else if(AppPreferences.getUnplayedEpisodesSortOption() == PlaylistSortOrder.BY_PUBDATE){
			MenuItem item = menu.findItem(R.id.action_sort_by_pub_date);
			item.setChecked(true);
		}

	}

	@Override
	protected String getListKey() {
		// Appends the current show filter's text, so each filter gives a different key.
		return "unplayed"
				+ AppPreferences.getShowFilter().toString();
	}

	@Override
	protected LoadTask createDefaultTask() {
		return new UnplayedEpisodesLoadTask(this);
	}

	/**
	 * The load mode is ignored, so both task factories return the same kind of task.
	 */
	@Override
	protected LoadTask createLoadTask(
			LoadMode loadMode) {
		return new UnplayedEpisodesLoadTask(this);
	}
}
