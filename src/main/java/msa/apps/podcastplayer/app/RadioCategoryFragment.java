/*
 * Shows the radio station list from a cursor loader, with a genre spinner, a toolbar search box
 * and sort options. Every refresh goes through reloadCursor, which marks the loader's content
 * changed. The loader answers in populateAdapter, which swaps the cursor, builds the genre spinner
 * once genres exist and shows the not-found panel when a search returns no rows. The search text,
 * selected genre and searching flag are static, so they outlive the fragment, while the adapter
 * and scroll state belong to each instance. The sort and user-station screens are opened for a
 * result and reload the list when they return OK.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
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
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

public class RadioCategoryFragment extends BasePodcastFragment
        implements LoaderManager.LoaderCallbacks {

    /**
     * Created in setupAdapter; while it is null, populateAdapter and onLoaderReset skip their
     * work.
     */
    RadioListAdapter adapter = null;
    private HashMap scrollStates = new HashMap();
    /**
     * Stays null until setupGenreSpinner finds genres. While genres is null, each populateAdapter
     * call tries again to build the spinner.
     */
    private AdapterView.OnItemSelectedListener genreSelectedListener = null;
    /**
     * When true, the next populateAdapter checks for an empty result for a specific genre and
     * counts retries; populateAdapter clears it after each load that reaches its end.
     */
    boolean pendingFirstLoad = false;
    /**
     * onActivityCreated replaces this with the localized string; comparisons with selectedGenre
     * use equals.
     */
    static String allGenresLabel = "My subscriptions";
    /**
     * Spinner entries; while null, no spinner is built and indexOfGenre returns 0.
     */
    static List genres;
    static String selectedGenre = allGenresLabel;
    /**
     * Set by applySearch once a non-empty query is applied and cleared when search is closed.
     * While set, an empty cursor shows the not-found panel and the first-load retry check is
     * skipped.
     */
    static boolean searching = false;

    /**
     * Counts empty first loads in a row for a specific genre. It goes 0 to 1 to 2, and the third
     * empty result shows the warning dialog.
     */
    private int retryCount = 0;
    boolean pendingRefresh = false;
    /**
     * Static so the query survives fragment recreation and AddShowClickListener can read it
     * without a fragment reference.
     */
    public static String searchQuery;
    MenuItem searchMenuItem;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.radio_category_page,
                container, false);
        final ListView list = (ListView) v.findViewById(R.id.categoryList);
        // With the empty view attached, the ListView shows R.id.empty_list whenever the adapter
        // has no rows.
        list.setEmptyView(v.findViewById(R.id.empty_list));
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarHidden(true);
        setupActionToolbar(R.menu.radio_category_fragment_actionbar);
        // Set before the adapter and loader are created, so populateAdapter compares selectedGenre
        // with the localized label.
        allGenresLabel = getString(R.string.my_subscriptions);

        try {
            // Creates the adapter and registers loader 7789; this must come before onContentReady,
            // whose reloadCursor looks up that loader.
            setupAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        onContentReady();
        setupNotFoundButton();
        setTitleResource(R.string.radio_stations);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        pendingRefresh = false;
        onPlayerReady();
        // The first-run flag is reset before the reload, so this extra reload happens only once.
        if (AppPreferences.getFirstRunDone()) {
            AppPreferences.setFirstRunDone(false);
            reloadCursor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollState();

    }

    private void saveScrollState() {
        final ListView list = (ListView) findView(R.id.categoryList);
        if (list != null) {
            final Parcelable state = list.onSaveInstanceState();
            scrollStates.put(Category.CATEGORY_RADIO.toString(), state);
        }
    }

    private void setupNotFoundButton() {
        Button button = (Button) findView(R.id.button_not_found_add);
        button.setOnClickListener(new AddShowClickListener(this));
    }

    public void onContentReady() {
        reloadCursor();
    }

    @Override
    public Loader onCreateLoader(final int arg0,
            final Bundle arg1) {

        // The id and arguments are ignored; each request gets a new RadioCursorLoader.
        return new RadioCursorLoader(getContext());
    }

    @Override
    public void onLoadFinished(final Loader arg0,
            final Object arg1) {
        // The delivered data is cast to Cursor before being handed to populateAdapter.
        populateAdapter(arg0, (Cursor) arg1);

    }

    /**
     * @param arg0
     * @param data
     */
    public void populateAdapter(final Loader arg0,
            final Cursor data) {
        try {
            // The not-found panel is hidden before each result, so it reappears only if this
            // result is again an empty search.
            View searchNotFound = findView(R.id.layout_search_not_found);
            if (searchNotFound != null)
                searchNotFound.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (adapter != null) {
            try {
                // If the swap throws, the method returns before the spinner, not-found and retry
                // steps, and pendingFirstLoad stays as it was.
                adapter.changeCursor(data);
                showEmptyView(adapter, findView(R.id.categoryList));
            } catch (Exception ex) {
                return;
            }

            try {
                // The spinner is built only once the listener exists, which happens on the first
                // load that finds genres set.
                if (genreSelectedListener == null)
                    setupGenreSpinner();

                // With a null cursor while searching, getCount throws and the outer catch prints
                // it, so no not-found panel appears.
                if (searching && data.getCount() == 0) {
                    try {
                        showNotFound(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only a first load of a specific genre outside search is checked. A null or empty
            // result raises retryCount, and a non-empty result resets it to 0. When retryCount is
            // already 2, the database warning dialog is shown.
            if (pendingFirstLoad && !allGenresLabel.equals(selectedGenre)
                    && !searching) {
                if (data == null || data.getCount() == 0) {
                    if (retryCount > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle("Warning");
                        builder.setMessage(
                                "Opps, error found during database initialization. "
                                        + "Please restart the app. If the problem persists, please clear data of this app or simply uninstall and reinstall.");
                        builder.setPositiveButton("Close",
                                new DialogDismissListener(this));
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    } else
                        retryCount++;

                } else
                    retryCount = 0;
            }
            // Cleared after every load that gets this far, so the retry check applies to one
            // result per pending flag.
            pendingFirstLoad = false;
        }
    }

    @Override
    public void onLoaderReset(final Loader arg0) {
        if (adapter != null) {
            // Drops the cursor so the adapter holds no reference to data the loader is releasing.
            adapter.changeCursor(null);
        }
    }

    private void showEmptyView(final BaseAdapter adapter2, final View decendant) {
        // Only makes the given view visible when the adapter has no rows; this method never hides
        // it.
        if (decendant != null && adapter2 != null
                && adapter2.getCount() == 0) {
            final View empty = decendant;
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // The adapter starts without a cursor, and its rows arrive in populateAdapter. Loader id
        // 7789 must match the id used by reloadCursor.
        adapter = new RadioListAdapter(getActivity(), null);
        adapter.setClickListener(createItemClickListener());
        final ListView list = (ListView) findView(R.id.categoryList);
        list.setAdapter(adapter);
        final int loaderId = 7789;
        // initLoader reuses an existing loader with this id and attaches this fragment as its
        // callbacks.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
        list.setOnItemClickListener(new RadioItemClickListener(this));
        list.setOnItemLongClickListener(new RadioItemLongClickListener(this));
    }

    public void reloadCursor() {
        if (getActivity() != null) {
            final int loaderId = 7789;
            // Does nothing when detached. setupAdapter must have registered loader 7789 first,
            // because getLoader returns null for an id that was never registered. onContentChanged
            // makes the loader reload and deliver a fresh cursor to onLoadFinished.
            getActivity().getSupportLoaderManager().getLoader(loaderId).onContentChanged();
        }
    }

    /**
     * @param item
     */
    private int indexOfGenre(final String item) {
        // Falls back to 0, the first spinner entry, when genres is null or the item is absent;
        // with genres [A, B] and item C the result is 0.
        int index = 0;
        if (genres != null) {
            index = genres.indexOf(item);
            if (index == -1)
                index = 0;
        }
        return index;
    }

    /**
     * @param position
     * @return
     */
    String inflateView(final int position) {
        // Returns the genre at the position, or the all-subscriptions label when genres is null or
        // the position is past the end; a negative position throws from get.
        if (genres != null && position < genres.size())
            return (String) genres.get(position);

        return allGenresLabel;
    }

    public void setupGenreSpinner() {
        if (genres != null) {
            Spinner spinner = (Spinner) findView(R.id.spinner_genre);
            if (spinner != null) {
                try {
                    spinner.setAdapter(new ThemedAdapter(this, getActivity(),
                            R.layout.simple_spinner_item_light, genres));

                    int index = indexOfGenre(selectedGenre);
                    spinner.setTag(index);
                    spinner.setSelection(index);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The listener is created once and reattached on each call, so rebuilding the
                // spinner keeps the same handler.
                if (genreSelectedListener == null)
                    genreSelectedListener = new GenreSpinnerListener(this, spinner);
                spinner.setOnItemSelectedListener(genreSelectedListener);
            }
        }
    }

    @Override
    public boolean collapseActionToolbar() {
        // On back, an expanded search view is collapsed first and the key is reported as handled;
        // otherwise the base class decides.
        if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            MenuItemCompat.collapseActionView(searchMenuItem);
            return true;
        } else
            return super.collapseActionToolbar();
    }

    void applySearch(String newText, boolean background) {
        // Runs only when background is true or instant search is on. The query is stored even when
        // empty, but a null or empty query neither sets searching nor reloads.
        if (background || AppPreferences.getInstantSearch()) {
            try {
                setSearchQuery(newText);

                if (newText == null || newText.length() == 0)
                    return;

                searching = true;
                reloadCursor();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param notFound
     */
    void showNotFound(boolean notFound) {
        View layoutNotFound = findView(R.id.layout_search_not_found);
        if (layoutNotFound != null) {
            if (notFound) {
                layoutNotFound.setVisibility(View.VISIBLE);
                TextView text = (TextView) findView(R.id.textView_not_found_text);
                text.setText(getSearchQuery()
                        + " is not found. Send request to add this show?");
            } else
                layoutNotFound.setVisibility(View.GONE);
        }

    }

    static String getSearchQuery() {

        return searchQuery;
    }

    /**
     * @param text
     */
    static void setSearchQuery(String text) {
        searchQuery = text;
    }

    private void restoreSearchState() {
        if (AppPreferences.getRadioSearchOpen()) {
            // Expanding the action view can change the stored query through its listeners, so the
            // query is copied first and written back after the expand. It is then submitted again
            // with setQuery(..., true).
            String tempQuery = getSearchQuery() == null ? null : new String(getSearchQuery());

            if (searchMenuItem != null && !MenuItemCompat.isActionViewExpanded(searchMenuItem))
                MenuItemCompat.expandActionView(searchMenuItem);

            setSearchQuery(tempQuery);

            if (tempQuery != null && tempQuery.length() > 0) {
                try {
                    SearchView searchView = (SearchView) MenuItemCompat
                            .getActionView(searchMenuItem);
                    if (searchView != null)
                        searchView.setQuery(tempQuery, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // When search was closed, the static query and searching flag are reset, the keyboard
            // is hidden and the genre spinner is rebuilt.
            setSearchQuery(null);
            searching = false;
            hideKeyboard();
            setupGenreSpinner();
        }
    }

    /**
     * @param view
     */
    public void onBookmarkClick(View view) {
        // The view's tag holds the podcast URL. A cached URL asks for confirmation before removal,
        // while an uncached one is subscribed at once in a background task.
        if (view != null) {
            final String url = (String) view.getTag();
            if (url != null) {
                if (SubscriptionManager.Instance.isCached(url)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(R.string.remove_from_bookmark_);
                    builder.setPositiveButton(R.string.yes,
                            new ConfirmActionListener(this, url));
                    builder.setNegativeButton(R.string.no,
                            new DismissListener(this));
                    builder.create().show();

                } else {
                    addSubscription(url);
                }
            }
        }

    }

    /**
     * @param podcastUrl
     */
    final void addSubscription(String podcastUrl) {
        SubscribeTask task = new SubscribeTask(this, podcastUrl);
        task.executeOnPool();
    }

    private View.OnClickListener createItemClickListener() {
        return new RadioBookmarkClickListener(this);
    }

    @Override
    public void setupViews() {
        AppPreferences.setViewType(ViewType.VIEW_SOURCE_RADIO, getContext());
    }

    @Override
    public ViewType getDisplayMode() {
        return ViewType.VIEW_SOURCE_RADIO;
    }

    @Override
    public void onFirstVisible() {
        if (AppPreferences.getReadLegacyDownloadList()) {
            showCoachMarks(getDisplayMode().toString(), 2,
                    R.layout.coach_pod_category_page_dual_column);
        } else
            showCoachMarks(getDisplayMode().toString(), 2,
                    R.layout.coach_pod_category_page);
    }

    @Override
    protected void setupMenu(Menu menu) {
        this.menu = menu;

        searchMenuItem = menu.findItem(R.id.action_search_category);
        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchMenuItem);
        // Without a SearchView, the hint, the listeners, the sort menu checks and the search
        // restore are all skipped.
        if (searchView != null) {
            // Stays empty if the string lookup fails.
            String hint = "";
            try {
                hint = getString(R.string.search_radio_station_by_name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            searchView.setQueryHint(hint);

            searchView.setOnQueryTextListener(new RadioSearchQueryListener(this));

            try {
                EditText editText = (EditText) searchView
                        .findViewById(R.id.search_src_text);

                // This sets the cursor resource ID to 0 or @null
                Field mCursorDrawableRes;
                // Reflection on a private TextView field; if the field is absent, the exception is
                // printed and the cursor is left as it was.
                mCursorDrawableRes = TextView.class
                        .getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(editText, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new SearchMenuExpandListener(this));
            // The sort checks and search restore run after the listeners are installed, so a
            // restored query goes through RadioSearchQueryListener.
            updateSortMenu(menu);
            restoreSearchState();

        }
    }

    @Override
    protected boolean onMenuItemSelected(final MenuItem item) {
        boolean handled = true;
        // After a sort item applies its choice, it toggles its own check state. Manual sort also
        // opens the sorting screen with request code 2013, which onActivityResult answers with a
        // reload.
        switch (item.getItemId()) {
            case R.id.action_sort_by_title:
                AppPreferences.setRadioCategorySort(getContext(),
                        PodcastSortType.BY_TITLE);
                reloadCursor();
                // Flips the check, so a checked item becomes unchecked and an unchecked one
                // becomes checked.
                item.setChecked(!(item.isChecked() ? true : false));

                break;
            case R.id.action_sort_sort_manually:
                AppPreferences
                        .setRadioCategorySort(getContext(),
                                PodcastSortType.BY_MANUAL);

                Intent it = new Intent(getContext(),
                        SortSubscriptionActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(it, 2013);

                item.setChecked(!(item.isChecked() ? true : false));

                break;
            case R.id.action_sort_asc:
                setSortOrder(0);
                item.setChecked(!(item.isChecked() ? true : false));
                break;
            case R.id.action_sort_desc:
                setSortOrder(1);
                item.setChecked(!(item.isChecked() ? true : false));
                break;
            case R.id.action_add_user_radio:
                try {
                    openUserRadioInput();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                // Unknown ids go to onOptionsItemSelected, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * @param menu
     */
    private void updateSortMenu(Menu menu) {
        // One direction item is checked from the descending flag. A sort-type item is checked only
        // for BY_TITLE or BY_MANUAL, and other types leave both unchecked.
        if (AppPreferences.getSortRadioDesc()) {
            menu.findItem(R.id.action_sort_desc).setChecked(true);
        } else
            menu.findItem(R.id.action_sort_asc).setChecked(true);

        MenuItem itemToCheck = null;

        switch (AppPreferences.getRadioCategorySort()) {

            case BY_TITLE:
                itemToCheck = menu.findItem(R.id.action_sort_by_title);

                break;
            case BY_MANUAL:
                itemToCheck = menu.findItem(R.id.action_sort_sort_manually);
                break;
            default:
                break;
        }

        if (itemToCheck != null)
            itemToCheck.setChecked(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // A result from the sort screen (2013) reloads on OK. A result from the user-radio input
        // (12323) reloads only while the radio view is active and the all-subscriptions entry is
        // selected. Other codes go to the superclass.
        if (requestCode == 2013) {
            if (resultCode == Activity.RESULT_OK) {
                reloadCursor();
            }
        }else if (requestCode == 12323) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppPreferences.getViewType() == ViewType.VIEW_SOURCE_RADIO
                        && allGenresLabel.equals(selectedGenre))
                    try {
                        reloadCursor();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param sortOrder
     */
    private void setSortOrder(int sortOrder) {
        // 1 means descending and any other value ascending; the list reloads right away.
        AppPreferences.setSortRadioDesc(sortOrder == 1,
                getActivity().getApplicationContext());
        reloadCursor();
    }

    public void openUserRadioInput() {
        Intent inent = new Intent(getActivity(), UserRadioInputActivity.class);
        // Request code 12323 sends the result to the matching onActivityResult branch.
        startActivityForResult(inent, 12323);
    }

}
