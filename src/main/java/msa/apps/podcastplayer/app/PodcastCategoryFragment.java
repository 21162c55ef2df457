/*
 * Shows subscribed podcasts in a list fed by cursor loader 7788, with a genre spinner, a toolbar
 * search box and menu actions for sort, add and mark-all-played. onActivityCreated builds the
 * adapter and starts the loader. Sort changes, searches, results from child activities and
 * mark-all-played call restartLoader, and every finished load goes through onLoadFinished, which
 * updates the list, spinner, not-found panel and an empty-result database check. Genre, search
 * text and the search-active flag are static, so the listener classes share them and they outlive
 * one fragment instance. The first load after onActivityCreated also starts one automatic refresh.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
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
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

public class PodcastCategoryFragment extends BasePodcastFragment
    implements
    android.support.v4.app.LoaderManager.LoaderCallbacks {
  /**
   * Genre names shown in the spinner, static and shared by all instances. While it is null,
   * setupGenreSpinner does nothing and indexOfGenre returns 0.
   */
  static List genres;
  /**
   * Label of the subscriptions entry. onActivityCreated replaces it with the localized string, and
   * genre checks compare it to selectedGenre with equals.
   */
  static String mySubscriptionsGenre = "My subscriptions";
  /**
   * Current search query, static so the listener classes and a rebuilt menu see the same text; it
   * is set to null when the search closes.
   */
  public static String searchText;
  /**
   * Captured once, when the class loads, from the initial mySubscriptionsGenre. It is not updated when
   * onActivityCreated replaces mySubscriptionsGenre.
   */
  static String selectedGenre = mySubscriptionsGenre;
  /**
   * True while a non-empty search drives the loader. searchPodcasts sets it and closing the search
   * clears it. It turns off the database check and allows the not-found panel for empty results.
   */
  static boolean searchActive = false;

  static void setSearchText(String s) {
    searchText = s;
  }

  static String getSearchText() {
    return searchText;
  }

  private SwipeRefreshLayout refreshLayout;
  private MenuItem refreshMenuItem;
  MenuItem searchMenuItem;
  RadioListAdapter subscriptionAdapter = null;

  /**
   * Saved list scroll states keyed by category name. onPause always writes under the same key, so
   * each save replaces the last one.
   */
  private HashMap listViewStates = new HashMap();
  /**
   * Created once by setupGenreSpinner. While it is null, every finished load tries again to build
   * the spinner.
   */
  private AdapterView.OnItemSelectedListener genreSelectedListener = null;

  /**
   * When true, the next finished load checks for an empty result. onLoadFinished clears it after
   * each load that gets past the cursor swap.
   */
  boolean databaseCheckPending = false;
  /**
   * Counts consecutive empty results seen by that check; a non-empty result resets it to 0.
   */
  private int errorRetryCount = 0;
  /**
   * Starts true. onActivityCreated sets it to false, so the next finished load starts one refresh
   * and sets it back to true.
   */
  private boolean startupRefreshPending = true;
  private RefreshCallback refreshListener = null;
  boolean suppressSearch = false;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.pod_category_page, container, false);
    refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.ptr_layout);
    ListView listView = ((ListView)view.findViewById(R.id.categoryList));
    // The list shows empty_list by itself whenever its adapter has no rows.
    listView.setEmptyView(view.findViewById(R.id.empty_list));
    return view;
  }

  // This event is triggered soon after onCreateView().
  // Any view setup should occur here. E.g., view lookups and attaching view
  // listeners.
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbarHidden(true);

    setupActionToolbar(R.menu.category_fragment_actionbar);

    mySubscriptionsGenre = getString(R.string.my_subscriptions);

    this.refreshListener = new CategoryRefreshListener(this);
    // Registered under this fragment's display mode, so refresh completions for that mode reach
    // CategoryRefreshListener.
    RefreshingProgressFragment.registerCallback(getDisplayMode(),
        refreshListener);

    // A failure is printed and setup continues. If it happens before the adapter is built,
    // subscriptionAdapter stays null and onLoadFinished skips all its work.
    try {
      setupListView();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared before reload, so the load this triggers starts the single automatic refresh in
    // onLoadFinished.
    this.startupRefreshPending = false;
    this.reload();
    bindNotFoundButtons();

    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(this));

    // Scheme colors for animation
    refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
    setTitleResource(R.string.podcasts);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    suppressSearch = false;
    onPlayerReady();
    // When the first-run-done preference is true, it is switched off and the list is reloaded
    // once.
    if (AppPreferences.getFirstRunDone()) {
      AppPreferences.setFirstRunDone(false);
      this.restartLoader();
    }
    // Applies the swipe lock from the saved search-open flag on every resume.
    updateRefreshEnabled();
  }

  @Override
  public void onPause() {
    super.onPause();
    saveListState();
  }

  private void saveListState() {
    ListView listView = (ListView)findView(R.id.categoryList);
    // Nothing is saved when the list view cannot be found.
    if (listView != null) {
      Parcelable state = listView.onSaveInstanceState();
      listViewStates
          .put(msa.apps.podcastplayer.model.Category.CATEGORY_POD.toString(),
              state);
    }
  }

  private void bindNotFoundButtons() {
    ((Button)findView(R.id.button_not_found_add))
        .setOnClickListener(new SupportEmailClickListener(this));
    ((Button)findView(R.id.button_open_podcast_republic))
        .setOnClickListener(new OpenStoreAppClickListener(this));
  }

  /**
   * Same as restartLoader.
   */
  public void reload() {
    restartLoader();
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
    // LoaderCallbacks is used raw, so the framework calls this Object overload; the cast sends it
    // to the Cursor version below.
    onLoadFinished(loader, (Cursor) data);
  }

  public void onLoadFinished(android.support.v4.content.Loader loader, Cursor data) {

    try {
      // The not-found panel is hidden first and shown again below only for an empty search result.
      View notFoundLayout = findView(R.id.layout_search_not_found);
      if (notFoundLayout != null) {
        notFoundLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Nothing happens until setupListView has built the adapter.
    if (subscriptionAdapter != null) {
      try {
        subscriptionAdapter.swapCursor(data);
        showEmptyViewIfEmpty(subscriptionAdapter,
            findView(R.id.categoryList));
      } catch (Exception e2) {
        // If the cursor swap fails, the rest is skipped, including clearing databaseCheckPending
        // and the startup refresh, so both are tried again on the next load.
        return;
      }
      try {
        // The spinner is built on the first load that finds genres available; once its listener
        // exists, later loads leave the spinner alone.
        if (genreSelectedListener == null) {
          setupGenreSpinner();
        }
        if (searchActive && data.getCount() == 0) {
          try {
            showNotFound(true);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (databaseCheckPending) {
        // The check runs only when a genre other than subscriptions is shown and no search is
        // active. That is the case where an empty cursor leads to the database warning.
        if (!mySubscriptionsGenre.equals(selectedGenre) && !searchActive) {

          if (data == null || data.getCount() == 0) {

            // Example: starting from 0, two empty loads raise the count to 1 and then 2, and the
            // third shows the dialog. A non-empty load in between resets it to 0. The count is not
            // reset when the dialog shows, so each later empty check shows the dialog again.
            if (errorRetryCount > 1) {
              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

              builder.setTitle("Warning");
              builder.setMessage("Opps, error found during database initialization. Please restart the app. " +
                  "If the problem persists, please clear data of this app or simply uninstall and reinstall.");
              builder.setPositiveButton("Close", new CloseDatabaseErrorListener(this));
              AlertDialog dialog = builder.create();

              dialog.show();
            } else {
              errorRetryCount += 1;
            }
          } else {
            errorRetryCount = 0;
          }
        }
      }
      databaseCheckPending = false;
      // Runs once per onActivityCreated: the flag is set back to true here, and in this class only
      // onActivityCreated sets it to false.
      if (!startupRefreshPending) {
        startupRefreshPending = true;
        try {
          // If a refresh is already running, no new one starts, but the flag is still used up.
          if (!RefreshingProgressFragment.isRefreshing()) {
            getPodcastActivity()
                .setRefreshProgress(RefreshTrigger.ON_START_REFRESH);
            RefreshingProgressFragment.setRefreshing(true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader loader) {
    // Drops the old cursor so the adapter stops reading from it after the loader resets.
    if (subscriptionAdapter != null)
      subscriptionAdapter.swapCursor(null);

  }

  /**
   * Only ever makes the given view visible when the adapter has no rows. It never hides the view,
   * and a null view or adapter does nothing.
   */
  void showEmptyViewIfEmpty(BaseAdapter adapter, View emptyView) {
    if (emptyView == null)
      return;
    if (adapter == null)
      return;
    if (adapter.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private void setupListView() {
    // The adapter starts without a cursor, and rows appear when the loader delivers one. It is
    // attached before initLoader so that a result delivered at once finds it in place.
    subscriptionAdapter = new RadioListAdapter(getActivity(), null);
    subscriptionAdapter
        .setClickListener(createBookmarkClickListener());
    ListView listView = (ListView)findView(R.id.categoryList);
    listView.setAdapter(subscriptionAdapter);

    // 7788 is the id of the subscriptions loader
    this.getActivity().getSupportLoaderManager()
        .initLoader(7788, null, this);
    listView.setOnItemClickListener(new PodcastItemClickListener(this));
    listView.setOnItemLongClickListener(new PodcastItemLongClickListener(this));
  }

  /**
   * Forces loader 7788 to reload through onContentChanged, which needs setupListView to have run
   * initLoader. A fragment with no activity does nothing.
   */
  public void restartLoader() {
    if (this.getActivity() != null)
      this.getActivity().getSupportLoaderManager()
          .getLoader(7788).onContentChanged();
  }

  @Override
  public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
    // Every id gets the same loader; id and args are ignored.
    return new PodcastCursorLoader(getContext());
  }

  /**
   * Returns the position of genre in genres, or 0 when genres is null or the name is missing. For
   * example, with genres [A, B], B gives 1 and C gives 0.
   */
  private int indexOfGenre(String genre) {
    int index = 0;
    if (genres != null) {
      index = genres.indexOf(genre);
      if (index == -1)
        index = 0;
    }
    return index;

  }

  /**
   * Indexes past the end of genres fall back to the current mySubscriptionsGenre.
   */
  String inflateView(int index) {
    if (genres != null && index < genres.size()) {
      return (String)genres.get(index);
    }
    return mySubscriptionsGenre;
  }

  public void setupGenreSpinner() {
    if (genres != null) {
      Spinner genreSpinner = (Spinner)findView(R.id.spinner_genre);
      
      if (genreSpinner != null) {
        try{
          genreSpinner.setAdapter(new ThemedArrayAdapter(this, getActivity(),
              R.layout.simple_spinner_item_light, genres));
          // The index of selectedGenre is stored as the spinner tag and selected; an unknown genre
          // selects position 0.
          int tag = indexOfGenre(selectedGenre);
          genreSpinner.setTag(Integer.valueOf(tag));
          genreSpinner.setSelection(tag);
          
        }catch(Exception e){
          e.printStackTrace();
        }
        // A single listener is reused across calls, and it is attached even when setting the
        // adapter failed.
        if (genreSelectedListener == null) {
          genreSelectedListener = new SpinnerItemSelectedListener(this, genreSpinner);
        }
        genreSpinner.setOnItemSelectedListener(genreSelectedListener);
      }
    }
  }

  @Override
  public boolean collapseActionToolbar() {
    boolean handled = false;
    // collapse the search view first if it is expanded
    if (android.support.v4.view.MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
      android.support.v4.view.MenuItemCompat.collapseActionView(searchMenuItem);
      handled = true;
    } else {
      handled = super.collapseActionToolbar();
    }
    return handled;
  }

  void searchPodcasts(String queryText, boolean instantSearch){
    // The search runs only when instantSearch is true or the instant-search preference is on;
    // otherwise nothing changes, not even the stored text.
    if(instantSearch || AppPreferences.getInstantSearch()){
      try {
        setSearchText(queryText);
        // A null or empty query stores the text but leaves searchActive and the list unchanged.
        if (queryText != null && queryText.length() != 0) {
          searchActive = true;
          restartLoader();
        } 
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  }
  void showNotFound(boolean visible){
    View notFoundLayout = findView(R.id.layout_search_not_found);
    if (notFoundLayout != null){
      if(visible){
        notFoundLayout.setVisibility(View.VISIBLE);
        ((TextView)findView(R.id.textView_not_found_text)).setText(getSearchText() + " is not found. Send request to add this show?");
      }
      else{
        notFoundLayout.setVisibility(View.GONE);  
      }
      
    }
    
  }
  /**
   * The category-search-open flag is set to true by SearchMenuItemListener.a and to false by its
   * b. It decides whether the search is put back or cleared.
   */
  private void restoreSearchState(){
    if(AppPreferences.getCategorySearchOpen()){
        // The text is read before the search item expands and written back afterwards, so it
        // survives whatever the expansion changes.
        String s = getSearchText();
        if (searchMenuItem != null && !android.support.v4.view.MenuItemCompat.isActionViewExpanded(searchMenuItem)){
          android.support.v4.view.MenuItemCompat.expandActionView(searchMenuItem);
        }
        setSearchText(s);
        if (s != null && s.length()>0) {
          try {
            SearchView searchView = (SearchView)android.support.v4.view.MenuItemCompat.getActionView(searchMenuItem);
            if (searchView != null) {  
              // Passing true makes SearchView hand the restored text to its query listener as a
              // submitted query.
              searchView.setQuery(s,true);
            }
          }catch (Exception e) {
            e.printStackTrace();
          } 
        }
    }
    else{
      // With the search closed, the search state is cleared and the spinner is rebuilt.
      setSearchText(null);
      searchActive = false;
      hideKeyboard();
      setupGenreSpinner();
      
    }
    updateRefreshEnabled();
  }
  public void onBookmarkClick(View v) {
    // add source to my subscriptions
    if (v != null) {
      // The view's tag holds the string passed on to addPodcast; a view without a tag ignores the
      // click.
      String text = (String)v.getTag();
      if (text != null) {
        // A podcast already in the subscription cache needs confirmation before removal; any other
        // podcast is toggled at once.
        if (SubscriptionManager.Instance.isCached(text)) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

          builder.setMessage(R.string.remove_from_bookmark_);

          builder.setPositiveButton(R.string.yes, new RemoveBookmarkClickListener(this, text));
          builder.setNegativeButton(R.string.no, new DismissClickListener(this));
          AlertDialog dialog = builder.create();

          dialog.show();
        } else {
          addPodcast(text);

        }
      }
    }
  }

  void addPodcast(String feedUrl) {
    // Adding and removing both go through this task, which toggles the subscription on a pool
    // thread.
    final ToggleSubscriptionTask tasknew = new ToggleSubscriptionTask(this, feedUrl);
    tasknew.executeOnPool(new Void[]{});
  }
  private View.OnClickListener createBookmarkClickListener() {
    return new BookmarkClickListener(this);
  }

  @Override
  public void setupViews() {
    // Saves the pod-source view type in preferences when the views are set up.
    AppPreferences.setViewType(ViewType.VIEW_SOURCE_POD, this
        .getContext());
  }

  @Override
  public ViewType getDisplayMode() {
    return ViewType.VIEW_SOURCE_POD;
  }

  void setRefreshMenuVisible(boolean visible) {
    if (refreshMenuItem != null)
      refreshMenuItem.setVisible(visible);
  }

  @Override
  public void onFirstVisible() {
    // The dual-column coach layout is chosen when the legacy-download-list preference is on.
    if (AppPreferences.getReadLegacyDownloadList()) {
      showCoachMarks(getDisplayMode().toString(), 2,
          R.layout.coach_pod_category_page_dual_column);
    } else {
      showCoachMarks(getDisplayMode().toString(), 2,
          R.layout.coach_pod_category_page);
    }
  }

  /**
   * Swipe refresh is disabled while the category-search-open flag is true.
   */
  final void updateRefreshEnabled() {
    boolean enabled = !AppPreferences.getCategorySearchOpen();
    if (refreshLayout != null)
      refreshLayout.setEnabled(enabled);
  }

  final void stopRefreshing() {
    // refreshLayout is null until onCreateView has run, hence the guard.
    if (refreshLayout != null)
      refreshLayout.setRefreshing(false);
  }

  @Override
  protected void setupMenu(Menu menu) {
    this.menu = menu;

    refreshMenuItem = menu.findItem(R.id.action_refresh);
    searchMenuItem = menu.findItem(R.id.action_search_category);
    SearchView searchView = (SearchView)android.support.v4.view.MenuItemCompat
        .getActionView(searchMenuItem);

    // Everything below, including the sort checks and the search restore, is skipped when the
    // search item has no SearchView.
    if (searchView != null) {
      String hint = "";
      try {
        hint = getString(R.string.search_podcast_by_name);
      } catch (Exception e) {
        e.printStackTrace();
      }
      searchView.setQueryHint(hint);

      searchView.setOnQueryTextListener(new PodcastSearchQueryListener(this));
      try {
        EditText searchTextView = (EditText)searchView
            .findViewById(R.id.search_src_text);
        // Reflection writes 0 into TextView's private mCursorDrawableRes for the search field. If
        // the field is missing or cannot be accessed, the exception is printed and setup
        // continues.
        Field mCursorDrawableRes = TextView.class
            .getDeclaredField("mCursorDrawableRes");
        mCursorDrawableRes.setAccessible(true);
        mCursorDrawableRes.set(searchTextView, 0);

      } catch (Exception e) {
        e.printStackTrace();
      }
      android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem,
          new SearchMenuItemListener(this));

      updateSortMenu(menu);
      // Runs after the expand listener is attached, so expanding the item to restore a search also
      // hides the genre row and locks swipe refresh.
      restoreSearchState();
    }
  }

  
  @Override
  protected boolean onMenuItemSelected(MenuItem item) {
    // Returns true for every id handled here; unknown ids go to the base options handler.
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.action_refresh:
      try {
        getPodcastActivity().setRefreshProgress(RefreshTrigger.REFRESH_CLICK);
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    // Each sort option saves the choice, reloads the list and toggles the item's check mark.
    case R.id.action_sort_by_title:
      AppPreferences.setSubscriptionSortOption(getContext(),
          PodcastSortType.BY_TITLE);
      restartLoader();
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_sort_by_last_updated_time:
      AppPreferences.setSubscriptionSortOption(getContext(),
          PodcastSortType.BY_LATEST_EPISODE);
      restartLoader();
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_sort_by_most_recent_count:
      AppPreferences.setSubscriptionSortOption(getContext(),
          PodcastSortType.BY_MOST_RECENT_COUNT);
      restartLoader();
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_sort_by_total_unplayed_count:
      AppPreferences.setSubscriptionSortOption(getContext(),
          PodcastSortType.BY_UNPLAYED_COUNT);
      restartLoader();
      item.setChecked(!item.isChecked());
      break;
    // Manual sorting opens the sort screen with request code 2013; onActivityResult reloads the
    // list when it returns RESULT_OK.
    case R.id.action_sort_sort_manually:
      AppPreferences.setSubscriptionSortOption(getContext(),
          PodcastSortType.BY_MANUAL);
      Intent intent = new Intent(this.getContext(),
          SortSubscriptionActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivityForResult(intent, 2013);
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_sort_asc:
      setSortOrder(0);
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_sort_desc:
      setSortOrder(1);
      item.setChecked(!item.isChecked());
      break;
    case R.id.action_add_user_pod:
      try {
        openAddUserPodcast();
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    case R.id.action_add_virtual_pod:
      try {
        openAddVirtualPodcast();
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    case R.id.action_mark_all_as_played:
      markAllPlayed();
      break;
    default:
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  private void updateSortMenu(Menu menu) {
    // Checks the order item and then the sort-option item that match the saved preferences; an
    // unmatched option leaves the sort items as they were.
    if (AppPreferences.getSortPodcastDesc()) {
      menu.findItem(R.id.action_sort_desc).setChecked(true);
    } else {
      menu.findItem(R.id.action_sort_asc).setChecked(true);
    }
    MenuItem selectedItem = null;
    switch (AppPreferences.getSubscriptionSortOption()) {
    case BY_TITLE:
      selectedItem = menu.findItem(R.id.action_sort_by_title);
      break;
    case BY_LATEST_EPISODE:
      selectedItem = menu.findItem(R.id.action_sort_by_last_updated_time);
      break;
    case BY_MOST_RECENT_COUNT:
      selectedItem = menu.findItem(R.id.action_sort_by_most_recent_count);
      break;
    case BY_UNPLAYED_COUNT:
      selectedItem = menu.findItem(R.id.action_sort_by_total_unplayed_count);
      break;
    case BY_MANUAL:
      selectedItem = menu.findItem(R.id.action_sort_sort_manually);
      break;
    default:
      break;
    }
    if (selectedItem != null) {
      selectedItem.setChecked(true);
    }
  }

  /**
   * On refresh click event
   * 
   * @param v
   *          the view on which the click has been triggered
   */
  public void onRefreshClick(View v) {
    try {
      getPodcastActivity().setRefreshProgress(RefreshTrigger.REFRESH_CLICK);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 2013 comes back from manual sorting, 12029 from adding a user podcast and 12122 from
    // adding a virtual podcast, matching the codes used to start them.
    if (requestCode == 2013) {
      if (resultCode == Activity.RESULT_OK) {
        this.restartLoader();
      }
      return;
    } else if (requestCode == 12029) {
      if (resultCode == Activity.RESULT_OK) {
        // A reload happens only when the saved view type is the pod-source view and the
        // subscriptions genre is selected.
        if (AppPreferences.getViewType() == ViewType.VIEW_SOURCE_POD
            && mySubscriptionsGenre.equals(selectedGenre)) {
          try {
            this.restartLoader();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return;
    } else if (requestCode == 12122) {
      if (resultCode == Activity.RESULT_OK) {
        if (AppPreferences.getViewType() == ViewType.VIEW_SOURCE_POD
            && mySubscriptionsGenre.equals(selectedGenre)) {
          try {
            this.restartLoader();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return;
    }
    // Request codes not handled here go to the base class.
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void setSortOrder(int sortOrder) {
    // A sortOrder of 1 selects descending; any other value selects ascending.
    AppPreferences.setSortPodcastDesc(sortOrder == 1, getActivity()
        .getApplicationContext());
    restartLoader();
  }
  public void openAddUserPodcast() {
    Intent editPodcastIntent = new Intent(getActivity(),
        UserPodcastInputActivity.class);
    startActivityForResult(editPodcastIntent, 12029);
  }
  public void openAddVirtualPodcast() {
    Intent addVirtualPodIntent = new Intent(getActivity(),
        AddVirtualPodcastInputActivity.class);
    startActivityForResult(addVirtualPodIntent, 12122);
  }
  private void markAllPlayed() {
    // Mark-all-played always asks first; the work starts from ConfirmMarkAllClickListener through
    // runMarkAllPlayed.
    confirmMarkAllPlayed();

  }

  final void runMarkAllPlayed() {
    final MarkAllPlayedTask task = new MarkAllPlayedTask(this);
    // The database reset runs on a pool thread, and the task reloads this list afterwards.
    task.executeOnPool(new Void[]{});
  }
  private void confirmMarkAllPlayed() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.mark_all_as_played) + "?")
        .setPositiveButton(getResources().getString(R.string.ok),
            new ConfirmMarkAllClickListener(this))
        .setNegativeButton(getResources().getString(R.string.cancel),
            new CancelMarkAllClickListener(this));
    AlertDialog a = builder.create();
    a.show();
  }

}
