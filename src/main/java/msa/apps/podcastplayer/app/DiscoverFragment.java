/*
 * Shows podcast or radio categories in a list fed by a cursor loader, with a genre spinner, a
 * search action, sort options and swipe to refresh. onActivityCreated builds the adapter and
 * starts the loader. Each finished load goes through applyCursor, which swaps the cursor, rebuilds
 * the spinner when the feed type changes, shows the not-found panel for an empty search, counts
 * empty loads and asks once for a start refresh. Category and sort choices live in AppPreferences,
 * and every change calls reload, which only tells the loader its content changed. Scroll positions
 * are saved per category on pause and on tab switches.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevex.app.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import msa.apps.podcastplayer.adapter.RadioListAdapter;
import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.ui.SingleTabWidget;

/**
 * Discover page listing podcast or radio categories from a cursor loader. Genre, genre list,
 * search text and the pending-search flag are static, so every instance shares them.
 */
public class DiscoverFragment extends BasePodcastFragment implements LoaderCallbacks<Cursor> {

	/**
	 * The same id is used in setupAdapter and restartLoader, so both act on one loader. It differs from
	 * the subscriptions (7788) and radio (7789) loaders, which share the activity's loader manager.
	 */
	private static final int SEARCH_GENRE_LOADER = 7790;

	/**
	 * The adapter stays null until setupAdapter runs. Until then, applyCursor does nothing beyond
	 * hiding the not-found panel.
	 */
	RadioListAdapter categoryAdapter = null;

	/**
	 * This is the feed type the spinner was last built for. A null value forces a build on the
	 * first load.
	 */
	private FeedType lastSource;
	/**
	 * List states keyed by category name, filled in by saveListPosition.
	 */
	private HashMap<String, Parcelable> scrollStates = new HashMap<String, Parcelable>();
	/**
	 * The listener is created once in setupGenreSpinner and reused on every rebuild.
	 */
	private AdapterView.OnItemSelectedListener genreSelectedListener = null;
	/**
	 * Default genre and the fallback of getGenreAt. While it is selected, empty results are not
	 * counted as errors.
	 */
	static String allGenresLabel = "My subscriptions";
	static String selectedGenre = allGenresLabel;
	/**
	 * Holds genre names as Strings. While it is null the spinner is never built.
	 */
	static List genres;
	/**
	 * Set only when a non-empty search restarts the loader. An empty result then shows the
	 * not-found panel instead of counting as an error.
	 */
	static boolean searchPending = false;
	/**
	 * searchText is public and static. applySearch and refreshSearchState set it, and the
	 * not-found message reads it.
	 */
	public static String searchText;
	/**
	 * Set in setupMenu. Until the menu exists, the search item is null.
	 */
	MenuItem searchMenuItem;
	/**
	 * applyCursor clears this after every load, so only a load that begins with it set counts
	 * toward errorCount.
	 */
	boolean initialLoad = false;
	/**
	 * Counts consecutive empty initial loads; a non-empty one resets it to 0.
	 */
	private int errorCount = 0;
	/**
	 * When false, the next applyCursor requests the start refresh and then sets it back to true,
	 * so the request goes out only once.
	 */
	private boolean needsStartRefresh = true;
	/**
	 * The callback is registered under the display mode VIEW_DISCOVER in onActivityCreated.
	 */
	private RefreshCallback refreshCallback = null;
	private MenuItem refreshMenuItem;
	private SwipeRefreshLayout refreshLayout;
	boolean reloadNeeded = false;

	/**
	 * Called when an existing Loader has finished loading.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		applyCursor(loader, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.pod_category_page, container, false);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
		final ListView listView = (ListView) v.findViewById(R.id.categoryList);
		View emptyView = v.findViewById(R.id.empty_list);
		// ListView shows this empty view by itself whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setToolbarHidden(true);
		setupActionToolbar(R.menu.category_fragment_actionbar);
		// The first genre of the spinner is this label (CategoryDb.getGenres), so selectedGenre is
		// compared to it for the subscriptions case.
		allGenresLabel = getString(R.string.my_subscriptions);
		refreshCallback = new CategoryRefreshCallbackImpl(this);
		RefreshingProgressFragment.registerCallback(getDisplayMode(), refreshCallback);
		try {
			// A failed setup is only printed. categoryAdapter may then stay null, and every load
			// returns early in applyCursor.
			setupAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared before the first load so that applyCursor asks for one ON_START_REFRESH and then
		// sets it back to true.
		needsStartRefresh = false;

		// reload needs the loader that setupAdapter initialised under SEARCH_GENRE_LOADER.
		reload();
		setupNotFoundButtons();
		// Pulling the list down goes to RefreshListener. updateRefreshEnabled decides whether the
		// gesture is allowed at all.
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// reloadNeeded is cleared on every resume.
		this.reloadNeeded = false;
		this.onPlayerReady();

		// The tab is matched to the stored category on every resume, because the category can
		// change while the page is away.
		selectTab();

		// The first-run flag is cleared before the restart, so later resumes don't reload again.
		if (AppPreferences.getFirstRunDone()) {
			AppPreferences.setFirstRunDone(false);
			restartLoader();
		}

		// This picks up category or search preference changes made while the page was paused.
		updateRefreshEnabled();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps the scroll position for the current category.
		saveListPosition();
	}

	private void saveListPosition() {
		ListView listView = (ListView) findView(R.id.categoryList);
		if (listView != null) {
			Parcelable state = listView.onSaveInstanceState();
			// Keyed by category, so podcast and radio keep separate scroll positions.
			this.scrollStates.put(AppPreferences.getCategoryType().toString(), state);
		}
	}

	private void setupNotFoundButtons() {
		Button button = (Button) findView(R.id.button_not_found_add);
		button.setOnClickListener(new AddPodcastButtonListener(this));

		button = (Button) findView(R.id.button_open_podcast_republic);
		button.setOnClickListener(new FeedbackClickListener(this));

		setupTabs();
	}

	public void reload() {
		// reload and restartLoader do the same thing. The loader is told its content changed, and
		// a started loader then loads again.
		restartLoader();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id is not checked because this fragment only creates the loader under
		// SEARCH_GENRE_LOADER.
		return new CategoryLoader(getContext());
	}

	/**
	 * Called when a previously created loader is being reset, and thus making its data unavailable.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor on reset stops the adapter from reading a cursor the loader is about
		// to close.
		if (categoryAdapter != null)
			categoryAdapter.changeCursor(null);
	}

	/**
	 * Order: hide the not-found panel, swap in the cursor, rebuild the spinner if needed, check
	 * for empty loads, then request the one-time start refresh.
	 */
	public void applyCursor(Loader<Cursor> loader, Cursor data) {
		try {
			// Every load starts by hiding the not-found panel. It is shown again below only for an
			// empty search.
			View notfound = findView(R.id.layout_search_not_found);
			if (notfound != null) {
				notfound.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no adapter, the cursor is not used, no empty loads are counted and no start refresh
		// is requested.
		if (categoryAdapter == null) {
			return;
		}

		try {
			categoryAdapter.changeCursor(data);
			// showEmptyView runs right after the swap, so the count it reads comes from the new
			// cursor.
			showEmptyView(categoryAdapter, findView(R.id.categoryList));
		} catch (Exception ex) {
			// If the cursor swap fails, the spinner, error and start-refresh steps are all
			// skipped.
			return;
		}
		try {
			// The spinner is rebuilt only when the category's source type changes, or when it was
			// never set up (listener still null).
			if (lastSource == null || lastSource != AppPreferences.getCategoryType().getFeedType()) {
				lastSource = AppPreferences.getCategoryType().getFeedType();
				setupGenreSpinner();
			}
			if (genreSelectedListener == null) {
				setupGenreSpinner();
			}
			// The empty branch is the normal case. The panel appears only when a search is pending
			// and the cursor has no rows. With a search pending, a null cursor throws here and is
			// only printed.
			if (!searchPending || data.getCount() > 0)
				;
			else
				try {
					setNotFoundVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Empty data counts only on an initial load outside Bookmarks with no search. Counts go 0,
		// 1, 2, and the third empty load in a row shows the dialog.
		if (initialLoad && !allGenresLabel.equals(selectedGenre) && !searchPending) {
			if (data == null || data.getCount() == 0) {
				// The error count is not reset after the dialog, so every later empty load that
				// counts shows the dialog again.
				if (errorCount > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Warning");
					builder.setMessage(
							"Opps, error found during database initialization. Please restart the app. If the problem persists, please clear data of this app or simply uninstall and reinstall.");
					builder.setPositiveButton("Close", new CloseErrorListener(this));
					AlertDialog errorDlg = builder.create();
					errorDlg.show();
				} else {
					errorCount++;
				}
			} else {
				// One load with rows resets the run of empty loads.
				errorCount = 0;
			}
		}
		// initialLoad is cleared after every load, so the empty check applies to at most one load
		// each time the flag is set.
		this.initialLoad = false;
		if (!this.needsStartRefresh) {
			this.needsStartRefresh = true;
			try {
				// If a refresh is already running, nothing is requested. Otherwise the refreshing
				// flag is set right after the request.
				if (RefreshingProgressFragment.isRefreshing()) {

				} else {
					DiscoverFragment.this.getPodcastActivity().setRefreshProgress(RefreshTrigger.ON_START_REFRESH);
					RefreshingProgressFragment.setRefreshing(true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Only ever makes the list visible, and only when the adapter is empty, so the empty view set
	 * in onCreateView can show. It never hides anything.
	 */
	void showEmptyView(BaseAdapter adapter, View listView) {
		if (listView != null && adapter != null && adapter.getCount() == 0) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void setupAdapter() {

		// Starts without a cursor; applyCursor supplies it when the load finishes.
		categoryAdapter = new RadioListAdapter(getActivity(), null);
		final View.OnClickListener listener = createClickListener();
		categoryAdapter.setClickListener(listener);

		ListView listView = (ListView) findView(R.id.categoryList);

		listView.setAdapter(this.categoryAdapter);
		// If this activity already has a loader under SEARCH_GENRE_LOADER, initLoader reuses it
		// and delivers its data, if it has any, to this fragment.
		getActivity().getSupportLoaderManager().initLoader(SEARCH_GENRE_LOADER, null, this);
		listView.setOnItemClickListener(new CategoryItemClickListener(this));
	}

	public void restartLoader() {
		// This assumes setupAdapter already ran. getLoader returns null for an id that was never
		// initialised.
		if (getActivity() != null)
			getActivity().getSupportLoaderManager().getLoader(SEARCH_GENRE_LOADER).onContentChanged();
	}

	/**
	 * Returns 0 for an unknown genre or a null list. For example, "Music" in ["My subscriptions", "News"]
	 * gives 0.
	 */
	private int genreIndex(String id) {
		int index = 0;
		if (genres != null) {
			// indexOf compares with equals, so the match is on the exact genre name.
			index = genres.indexOf(id);
			if (index == -1)
				index = 0;
		}

		return index;
	}

	/**
	 * Indices at or beyond the list size, or a null list, give allGenresLabel.
	 */
	String getGenreAt(int index) {
		// For a list of two, index 1 gives the second genre and index 2 gives allGenresLabel.
		if (genres != null && index < genres.size())
			return (String) genres.get(index);
		return allGenresLabel;
	}

	public void setupGenreSpinner() {
		// With no genre list, nothing is built and genreSelectedListener stays null, so
		// applyCursor calls this again after every load.
		if (genres != null) {
			Spinner spinner = (Spinner) findView(R.id.spinner_genre);
			if (spinner != null) {

				try {
					// Each call sets a new adapter over the shared genres list.
					spinner.setAdapter(new DownloadLocationClickListener(this, getActivity(),
							R.layout.simple_spinner_item_light, genres));

					// A selectedGenre that is not in the list selects position 0.
					int index = genreIndex(selectedGenre);
					// Tag and selection are set to the same index before the listener is attached.
					spinner.setTag(index);
					spinner.setSelection(index);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// One listener is kept across rebuilds; applyCursor uses its null state to tell
				// that the spinner was never set up.
				if (genreSelectedListener == null) {
					genreSelectedListener = new GenreSelectedListener(this, spinner);
				}

				// The listener is attached after the selection has been set.
				spinner.setOnItemSelectedListener(genreSelectedListener);
			}
		}
	}

	@Override
	public boolean collapseActionToolbar() {
		// Returns true when it collapsed the search view itself. Otherwise the base class decides.
		if (android.support.v4.view.MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
			android.support.v4.view.MenuItemCompat.collapseActionView(searchMenuItem);
			return true;
		} else {
			return super.collapseActionToolbar();
		}
	}

	private void setCategory(Category code) {
		AppPreferences.setCategoryType(code);

		SharedPreferences.Editor edit = this.preferences.edit();

		// The category is also stored by code under "show_category". commit writes it
		// synchronously.
		edit.putInt("show_category", code.getCode());
		// preferences here is the fragment's own SharedPreferences, kept next to the
		// AppPreferences value set just above.
		edit.commit();

		reload();
	}

	public void selectPodcasts() {

		// saveListPosition runs before the category changes, so the old category's scroll position
		// is kept.
		saveListPosition();
		// The position is saved before switching, so it is stored under the old category's key.
		setCategory(Category.CATEGORY_POD);
		reload();
		// refreshSearchState runs after the switch, so the search view and the refresh gesture
		// match the new category.
		refreshSearchState();
	}

	public void selectRadio() {
		saveListPosition();
		setCategory(Category.CATEGORY_RADIO);
		reload();
		refreshSearchState();
	}

	/**
	 * Runs only when forced or with instant search on. The text is stored even when empty, but
	 * only non-empty text restarts the loader.
	 */
	void applySearch(String text, boolean force) {
		if (force || AppPreferences.getInstantSearch()) {
			try {
				setSearchText(text);
				if (text != null && text.length() != 0) {
					// searchPending stays set after the restart. applyCursor reads it to choose
					// between the not-found panel and counting an empty load.
					searchPending = true;
					restartLoader();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	void setNotFoundVisible(boolean visible) {
		View notfound = findView(R.id.layout_search_not_found);
		if (notfound != null) {
			if (visible) {
				notfound.setVisibility(View.VISIBLE);
				TextView tx = (TextView) findView(R.id.textView_not_found_text);
				// The message starts with the search text, for example "jazz is not found. Send
				// request to add this show?".
				tx.setText(getSearchText() + " is not found. Send request to add this show?");

			} else {
				notfound.setVisibility(View.GONE);
			}
		}
	}

	static String getSearchText() {
		return searchText;
	}

	private static void setSearchText(String searchText) {
		DiscoverFragment.searchText = searchText;
	}

	private void refreshSearchState() {
		// getCategorySearchOpen decides which branch runs: the search view is restored or the
		// search state is cleared.
		boolean searchActionVisible = AppPreferences.getCategorySearchOpen();
		if (searchActionVisible) {
			// The query is copied before the item expands and written back after, so the previous
			// query is applied again by setQuery with submit.
			String text = getSearchText() != null ? new String(getSearchText()) : null;
			if (searchMenuItem != null && !android.support.v4.view.MenuItemCompat.isActionViewExpanded(searchMenuItem))
				android.support.v4.view.MenuItemCompat.expandActionView(searchMenuItem);

			setSearchText(text);

			if (text != null && text.length() > 0) {
				SearchView searchView = null;
				try {
					searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchMenuItem);
					if (searchView != null)
						searchView.setQuery(text, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else {
			// With the search action off, the search text and pending flag are cleared and the
			// full genre spinner comes back.
			setSearchText(null);
			searchPending = false;
			hideKeyboard();
			// The spinner is rebuilt here, and only runs if the genre list is set.
			setupGenreSpinner();
		}
		updateRefreshEnabled();
	}

	/**
	 * The view's tag holds the feed string. If it is already cached, removal is confirmed first;
	 * otherwise it is added.
	 */
	public void onTagClicked(View view) {
		if (view != null) {
			// A view with no String tag does nothing.
			String data = (String) view.getTag();
			if (data != null) {

				boolean isCached = SubscriptionManager.Instance.isCached(data);
				if (isCached) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.remove_from_bookmark_);
					builder.setPositiveButton(R.string.yes, new RemoveTagClickListener(this, data));
					builder.setNegativeButton(R.string.no, new CancelRemoveBookmarkListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// A feed that is not cached is added without asking.
					addPodcast(data);
				}
			}
		}
	}

	void addPodcast(String url) {
		// Each call starts a new task for the given URL, with no parameters.
		DiscoverToggleSubscriptionTask task = new DiscoverToggleSubscriptionTask(this, url);
		task.execute(new Void[0]);
	}

	private View.OnClickListener createClickListener() {
		return new CategoryClickListener(this);
	}

	@Override
	public void setupViews() {
		AppPreferences.setViewType(ViewType.VIEW_DISCOVER, getContext());
	}

	@Override
	public ViewType getDisplayMode() {
		return ViewType.VIEW_DISCOVER;
	}

	void setRefreshVisible(boolean visible) {
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(visible);
		}
	}

	@Override
	public void onFirstVisible() {
		if (AppPreferences.getReadLegacyDownloadList()) {
			// The preference chooses between the dual-column and single coach layout. Both are
			// keyed by the display mode name.
			showCoachMarks(getDisplayMode().toString(), 2, R.layout.coach_pod_category_page_dual_column);
		} else {
			showCoachMarks(getDisplayMode().toString(), 2, R.layout.coach_pod_category_page);
		}
	}

	final void updateRefreshEnabled() {
		// Swipe-to-refresh is enabled only outside radio, and only while getCategorySearchOpen is false.
		boolean visible = AppPreferences.getCategoryType() != Category.CATEGORY_RADIO;
		boolean enabled = false;

		if (!AppPreferences.getCategorySearchOpen())
			enabled = visible;

		// Before onCreateView the layout is null, and only the computed state is skipped.
		if (this.refreshLayout != null)
			this.refreshLayout.setEnabled(enabled);
	}

	final void stopRefreshing() {
		// This only stops the spinner animation. It does not cancel a running refresh.
		if (this.refreshLayout != null)
			this.refreshLayout.setRefreshing(false);
	}

	private void setupTabs() {
		SingleTabWidget tabListWidget = getActionToolbarTab();
		if (tabListWidget != null) {
			tabListWidget.setTabIndicatorLayout(R.layout.single_tab_indicator);

			tabListWidget.addTab(0, getString(R.string.pod));
			tabListWidget.addTab(0, getString(R.string.radio));
			tabListWidget.setOnTabSelectedListener(new BluetoothKeyMapClickListener(this));

		}
	}

	private void selectTab() {
		SingleTabWidget tabListWidget = getActionToolbarTab();
		if (tabListWidget != null) {
			Category cat = AppPreferences.getCategoryType();
			// Podcasts map to tab 0 and radio to tab 1; any other category leaves the tab
			// unchanged.
			if (cat == Category.CATEGORY_POD)
				tabListWidget.setCurrentTab(0);
			else if (cat == Category.CATEGORY_RADIO)
				tabListWidget.setCurrentTab(1);
		}
	}

	@Override
	protected void setupMenu(Menu menu) {
		// The menu is kept so later code can look items up in it.
		this.menu = menu;
		refreshMenuItem = menu.findItem(R.id.action_refresh);
		searchMenuItem = menu.findItem(R.id.action_search_category);
		// Without a search view, none of the setup below runs, including checkSortItem and
		// refreshSearchState.
		SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchMenuItem);
		if (searchView != null) {
			String hint = "";
			try {
				// If the resource lookup fails, the hint falls back to an empty string.
				hint = getString(R.string.search_in_title);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			searchView.setQueryHint(hint);

			searchView.setOnQueryTextListener(new SearchQueryListener(this));

			// Reflection into a private TextView field. Any failure is only logged, and the
			// default text cursor stays.
			try {
				EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);

				// clear the cursor drawable resource of the search text field via reflection
				Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(searchPlate, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Expanding and collapsing the search item go to DiscoverSearchExpandListener.
			android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem, new DiscoverSearchExpandListener(this));

			this.checkSortItem(menu);
			// refreshSearchState can only expand the search item once the menu exists, which is
			// why it runs here.
			refreshSearchState();
		}
	}

	@Override
	protected boolean onMenuItemSelected(MenuItem curMenuItem) {
		// Items handled in the switch return true.
		boolean b = true;
		switch (curMenuItem.getItemId()) {
		case R.id.action_refresh:
			try {
				getPodcastActivity().setRefreshProgress(RefreshTrigger.REFRESH_CLICK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.action_sort_by_title:
			AppPreferences.setSubscriptionSortOption(getContext(), PodcastSortType.BY_TITLE);
			reload();
			// Each sort item flips its own checked state after the preference is saved and the
			// list reloads.
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_by_last_updated_time:
			AppPreferences.setSubscriptionSortOption(getContext(), PodcastSortType.BY_LATEST_EPISODE);
			reload();
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_by_most_recent_count:
			AppPreferences.setSubscriptionSortOption(getContext(), PodcastSortType.BY_MOST_RECENT_COUNT);
			reload();
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_by_total_unplayed_count:
			AppPreferences.setSubscriptionSortOption(getContext(), PodcastSortType.BY_UNPLAYED_COUNT);
			reload();
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_sort_manually:
			AppPreferences.setSubscriptionSortOption(getContext(), PodcastSortType.BY_MANUAL);
			// The manual option opens SortSubscriptionActivity instead of reloading. CLEAR_TOP
			// with SINGLE_TOP reuses an instance already on the back stack.
			Intent intent = new Intent(getContext(), SortSubscriptionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 2013 identifies the manual sort screen's result.
			startActivityForResult(intent, 2013);
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_asc:
			// 0 means ascending and 1 descending; setSortOrder stores newOrder == 1 as the
			// descending flag.
			setSortOrder(0);
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_sort_desc:
			setSortOrder(1);
			curMenuItem.setChecked(!curMenuItem.isChecked());
			break;
		case R.id.action_add_user_pod:
			try {
				// A failure to open the input screens is only printed.
				addUserPodcast();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.action_add_virtual_pod:
			try {
				addVirtualPodcast();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.action_mark_all_as_played:
			// Marking all as played first asks for confirmation through a dialog.
			this.markAllAsPlayed();
			break;
		case R.id.action_add_user_radio:
			try {
				addUserRadio();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			// Items not handled here go to the base menu handling, and its result is returned.
			b = super.onOptionsItemSelected(curMenuItem);
			break;
		}
		return b;
	}

	private void checkSortItem(Menu menu) {
		// Only one of the ascending and descending items is checked, based on the stored flag.
		boolean desc = AppPreferences.getSortPodcastDesc();
		if (desc) {
			MenuItem sortitem = menu.findItem(R.id.action_sort_desc);
			sortitem.setChecked(true);
		} else {
			MenuItem sortitem = menu.findItem(R.id.action_sort_asc);
			sortitem.setChecked(true);
		}

		MenuItem item = null;
		// The sort type comes from AppPreferences, the same place onMenuItemSelected writes it to.
		PodcastSortType sortType = AppPreferences.getSubscriptionSortOption();
		// There is no default case: an unlisted sort type leaves item null and nothing is checked.
		switch (sortType) {			
			case BY_LATEST_EPISODE:
				item = menu.findItem(R.id.action_sort_by_last_updated_time);
				break;
			case BY_MANUAL:	
				item = menu.findItem(R.id.action_sort_sort_manually);
				break;
			case BY_MOST_RECENT_COUNT:
				item = menu.findItem(R.id.action_sort_by_most_recent_count);
				break;
			case BY_TITLE:
				item = menu.findItem(R.id.action_sort_by_title);
				break;
			case BY_UNPLAYED_COUNT:
				item = menu.findItem(R.id.action_sort_by_total_unplayed_count);
				break;
		}

		if (item != null)
			item.setChecked(true);
	}

	public void onRefreshClick(View view) {
		try {
			// This path is the same as the refresh menu item, so both use the REFRESH_CLICK
			// trigger.
			getPodcastActivity().setRefreshProgress(RefreshTrigger.REFRESH_CLICK);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setSortOrder(int newOrder) {
		// Saved with the application context, then the list reloads to apply the order.
		AppPreferences.setSortPodcastDesc(newOrder == 1, getActivity().getApplicationContext());
		reload();
	}

	public void addUserPodcast() {

		Intent userPodcastInputDialog = new Intent(getActivity(), UserPodcastInputActivity.class);
		int requestCode = 12029;
		// The result comes back to this fragment under this request code.
		startActivityForResult(userPodcastInputDialog, requestCode);
	}

	public void addVirtualPodcast() {

		Intent userPodcastInputDialog = new Intent(getActivity(), AddVirtualPodcastInputActivity.class);
		int requestCode = 12122;
		startActivityForResult(userPodcastInputDialog, requestCode);
	}

	public void addUserRadio() {

		Intent userRadioInputDialog = new Intent(getActivity(), UserRadioInputActivity.class);
		int requestCode = 12323;
		startActivityForResult(userRadioInputDialog, requestCode);
	}

	private void markAllAsPlayed() {
		showMarkAllDialog();
	}

	final void startRefreshTask() {
		// Each call starts a new MarkAllPlayedTask for this fragment, with no parameters.
		MarkAllPlayedTask task = new MarkAllPlayedTask(this);
		task.execute(new Void[0]);
	}

	private void showMarkAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Confirm goes to ConfirmMarkListener and cancel to CancelMarkListener, both bound to this
		// fragment.
		builder.setMessage(getString(R.string.mark_all_as_played) + "?").setPositiveButton(getResources().getString(R.string.ok),
				new ConfirmMarkListener(this)).setNegativeButton(getResources().getString(R.string.cancel),
						new CancelMarkListener(this));
		builder.create().show();
	}

}
