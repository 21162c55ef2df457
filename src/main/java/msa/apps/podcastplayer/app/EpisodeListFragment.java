/*
 * Displays and manages the episode list of the podcast returned by
 * AppPreferences.getPodcastType(), filtered by the EpisodeFilter stored in AppPreferences.
 * onCreateView picks one of two layouts: a scrollable one with tabs, a thumbnail and a shadow, or
 * a plain one that uses a toolbar spinner. onActivityCreated then wires the toolbar, filter
 * controls, swipe refresh and row touch handling. Selection lives in static PodcastListAdapter
 * state, so all instances see the same selection. Long work runs in separate task and thread
 * classes that receive this fragment. The onEventMainThread handlers store progress overrides and
 * redraw only when the affected row is visible.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevex.app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import msa.app.downloader.DownloadInfo;
import msa.app.downloader.model.DownloadInfoHolder;
import msa.app.downloader.model.ResourceSpec;
import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import msa.apps.podcastplayer.app.preferences.PodcastSettingsActivity;
import msa.apps.podcastplayer.app.timepicker.EpisodeInfoDialog;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.LabeledValue;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.feed.DeleteMode;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.feed.StartPlayingMode;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MenuTinter;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.ui.ButtonStyler;
import msa.apps.podcastplayer.ui.ShadowLayout;

import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.SelectionController;
import nls.apps.ui.swipe.SwipeActionItem;
import nls.apps.ui.scrollable.ScrollableLayout;

/**
 * Shows the episode list of the selected podcast.
 */
public class EpisodeListFragment extends PodcastBaseFragment {
    /**
     * Edit-mode action item; setupMenu wires its action view with the selection count text and the
     * bulk buttons, and an expanded action view means edit mode is on.
     */
    protected MenuItem editMenuItem;
    protected String query;
    protected Toolbar toolbar;
    protected boolean editMode = true;
    /**
     * Created in onActivityCreated, so it is null before that; onResume checks for null before
     * using it.
     */
    private SelectionController touchListener = null;
    /**
     * Last podcast title copied in updatePlaylistTitle.
     */
    String playlistTitle;
    MenuItem searchMenuItem;
    ShadowLayout shadowLayout;
    TabLayout tabLayout;
    ScrollableLayout scrollableLayout;
    private ImageView rssImage;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private Button subscribeButton;
    /**
     * A null label disables the subscribe actions below; selected holds the subscription state
     * last written by setSubscribedState.
     */
    ItemState subscriptionInfo = new ItemState(this);
    /**
     * Set in onCreateView and read by setupViews2 to choose tabs or the toolbar spinner.
     */
    boolean hasTabs = false;
    private ImageView thumbnailImage;
    /**
     * setupToolbar copies this value into backgroundColor, replacing the initial value, and
     * onResume then paints the tab strip and toolbar with it.
     */
    private int defaultColor = 0xEF6C00;
    private int backgroundColor = 0xFFEF6C00;
    /**
     * True when the layout contains drag_layout; gates clearToolbarBackground and the
     * search-cursor reflection in setupMenu.
     */
    private boolean hasScrollableLayout = true;
    /**
     * Together with visibleToUser, decides whether pull-to-refresh is enabled; setSwipeEnabled
     * requires both to be true.
     */
    boolean swipeEnabled = true;
    boolean visibleToUser = true;

    /**
     * Converts density-independent pixels to whole pixels for the current display and truncates
     * the fraction; at density 2.0, dp(90) returns 180.
     */
    private int dp(int val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
    }

    /**
     * Installs this fragment's toolbar menu through the base class; onActivityCreated calls it
     * before setupToolbar.
     */
    protected void attachItemListeners() {
        super.setupActionToolbar(R.menu.pod_fragment_actionbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.pod_list_view, container, false);
        // Every new view starts outside edit mode, whatever the last session left behind.
        AppPreferences.setEpisodeListEditMode(false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        // Looked up here so the plain layout also gets the RSS image; the scrollable branch looks
        // it up again.
        this.rssImage = (ImageView) rootView.findViewById(R.id.image_rss);
        TextView playlistTitle = (TextView) rootView.findViewById(R.id.textView_playlist_title);

        ListView listView = (ListView) rootView.findViewById(R.id.list_podcast);

        // The presence of drag_layout selects the layout variant; tabLayout, shadowLayout and
        // thumbnailImage are only assigned in this branch and stay null otherwise.
        this.scrollableLayout = (ScrollableLayout) rootView.findViewById(R.id.drag_layout);
        if (this.scrollableLayout != null) {
            this.tabLayout = (TabLayout) rootView.findViewById(R.id.pod_tabs);
            this.shadowLayout = (ShadowLayout) rootView.findViewById(R.id.frame_pod_thumbnail);
            // The scroll checker receives the list and the scroll listener receives the title
            // view, so scrolling the layout can act on both.
            this.scrollableLayout.setScrollChecker(new ListScrollChecker(this, listView));
            this.scrollableLayout.addScrollListener(new ScaleScrollListener(this, playlistTitle));
            this.rssImage = (ImageView) rootView.findViewById(R.id.image_rss);
            this.rssImage.setColorFilter(Integer.MIN_VALUE);
            this.thumbnailImage = (ImageView) rootView.findViewById(R.id.imageView_pod_thumbnail);

            this.hasScrollableLayout = true;
        } else {
            this.hasScrollableLayout = false;
            // Plain layout: a light theme gets a translucent white filter on the RSS image, any
            // other theme a translucent black one.
            if (this.rssImage != null) {
                if (AppPreferences.getUiTheme() == Theme.Light)
                    this.rssImage.setColorFilter(0xDDFFFFFF);
                else
                    this.rssImage.setColorFilter(0xDD000000);
            }
        }
        // Inflated with no parent because the list adopts it as a header; the header holds the
        // subscribe button used later by setSubscribedState.
        View listHeader = inflater.inflate(R.layout.episode_list_header, null);
        this.subscribeButton = (Button) listHeader.findViewById(R.id.btnSubscribe);
        // Adding a header makes ListView.getAdapter return a HeaderViewListAdapter wrapper, which
        // getEpisodeAdapter unwraps.
        listView.addHeaderView(listHeader);
        // This view is shown instead of the list while the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.empty_list));

        // tabLayout is only found in the scrollable branch, so hasTabs can be true only when that
        // layout is in use.
        if (this.tabLayout != null) {
            this.hasTabs = true;
        } else
            this.hasTabs = false;

        return rootView;
    }

    /**
     * Tab positions serve as EpisodeFilter codes: tab i is selected via
     * getTabAt(filter.getCode()), and selectSection maps an index back with fromCode. Four tabs
     * always exist; a fifth is added only for a non-prp podcast.
     */
    private void addTabs() {
        if (this.tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.radius_btn_show_all));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.unplayed));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.played));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.radius_btn_show_favorite));

            // For a prp podcast only indices 0 to 3 exist, so a stored filter code of 4 makes
            // getTabAt return null. The exception is caught below and no tab is selected.
            Podcast item = AppPreferences.getPodcastType();
            if (item != null && !item.isPrpPodcast())
                tabLayout.addTab(tabLayout.newTab().setText(R.string.downloaded));
            // The listener is registered before the stored filter is selected below, so that
            // selection goes through it as well.
            tabLayout.setOnTabSelectedListener(new TabSelectionListener(this));
            try {
                adjustTabsWhenLaidOut();
                EpisodeFilter mode = AppPreferences.getShowFilter();
                tabLayout.getTabAt(mode.getCode()).select();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * configureTabMode compares measured widths, which are only meaningful after layout. Before
     * that, the work is deferred to a RefreshEpisodeListRunnable posted on the tab layout's
     * message queue.
     */
    protected void adjustTabsWhenLaidOut() {
        if (ViewCompat.isLaidOut(tabLayout)) {
            configureTabMode(this.tabLayout);
        } else {
            tabLayout.post(new RefreshEpisodeListRunnable(this));
        }
    }

    /**
     * Measures the tab strip, the TabLayout's first child, in scrollable centered mode with
     * unspecified size to get its natural width. If that width is smaller than the scrollable
     * layout, it switches to fixed fill mode so the tabs share the width. Example: strip 600px,
     * container 1080px gives fixed; strip 1300px stays scrollable. Uses scrollableLayout, so it
     * needs the scrollable layout.
     */
    void configureTabMode(TabLayout tabs) {
        LinearLayout mTabStrip = (LinearLayout) tabs.getChildAt(0);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabStrip.measure(0, 0);
        if (mTabStrip.getMeasuredWidth() < this.scrollableLayout.getMeasuredWidth()) {
            tabs.setTabGravity(TabLayout.GRAVITY_FILL);
            tabs.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Treats index as an EpisodeFilter code. Selecting the current filter again does nothing.
     * Otherwise it leaves edit mode, collapses the edit action view and applies the new filter. A
     * failed collapse is only logged, so the filter still changes.
     */
    void selectSection(int index) {
        EpisodeFilter currentMode = EpisodeFilter.fromCode(index);
        if (currentMode != AppPreferences.getShowFilter()) {
            AppPreferences.setEpisodeListEditMode(false);
            try {
                if (this.editMenuItem != null && MenuItemCompat.isActionViewExpanded(this.editMenuItem)) {
                    MenuItemCompat.collapseActionView(this.editMenuItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.applyEpisodeFilter(currentMode);
        }

    }


    /**
     * Only sets the toolbar colour; toolbar must already be assigned in onActivityCreated.
     */
    protected void inflateView(int color) {
        this.toolbar.setBackgroundColor(color);
    }

    /**
     * Removes the toolbar background only in the scrollable layout; onResume repaints it with
     * backgroundColor right afterwards for that layout.
     */
    protected void clearToolbarBackground() {
        if (this.toolbar != null && this.hasScrollableLayout) {
            this.toolbar.setBackground(null);
        }
    }

    /**
     * Order matters: toolbar must be fetched before setupToolbar colours it, and setupViews2 needs
     * rssImage and subscribeButton from onCreateView. A swipe-refresh setup failure is caught so
     * the row touch controller below is still installed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.toolbar = this.getActionToolbar();
        this.setToolbarHidden(false);
        this.attachItemListeners();
        this.setupToolbar();
        this.setupViews2();
        try {
            this.setupSwipeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView listView = this.getListView();
        // SelectionController takes over the list's touch events and reports row swipes to
        // EpisodeRowSwipeListener; onResume later switches swipe on or off from the
        // swipe-to-delete preference.
        this.touchListener = new SelectionController(listView, new EpisodeRowSwipeListener(this));
        listView.setOnTouchListener(this.touchListener);

    }

    /**
     * Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the toolbar title
     * is cleared and no colour is set here; in portrait the toolbar gets defaultColor.
     */
    protected void setupToolbar() {
        // OR with zero leaves the value unchanged, so backgroundColor becomes exactly
        // defaultColor.
        this.backgroundColor = this.defaultColor | 0;
        try {
            Configuration config = this.getResources().getConfiguration();
            if (config.orientation == 2) {
                this.toolbar.setTitle("");
            } else {
                this.inflateView(this.defaultColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads preferences first so the swipe-to-delete and other values read below reflect changes
     * made while paused. Hides the activity's tab bar, which onPause shows again. Re-enables
     * pull-to-refresh, and repaints the tab strip and toolbar in the scrollable layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.loadPreferences(this.getContext());
        this.clearToolbarBackground();
        AbstractPodcastPlayerActivity activity = this.getPodcastActivity();
        activity.setTabsLayoutVisible(false);
        this.swipeEnabled = true;
        this.visibleToUser = true;
        this.setSwipeEnabled(true);
        if (this.scrollableLayout != null) {
            this.tabLayout.setBackgroundColor(this.backgroundColor);
            this.inflateView(this.backgroundColor);
        }
        if (this.touchListener != null)
            this.touchListener.setSwipeDisabled(!AppPreferences.getSwipeToDelete());
    }


    /**
     * Starts the background cache refresh, then restores the activity's tab bar hidden in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        persistState();
        this.getPodcastActivity().setTabsLayoutVisible(true);
    }

    /**
     * Clears the saved list position only when hidden. In both cases it refreshes the title and
     * restarts loading with the last LoadMode. Any failure is logged, not thrown.
     */
    @Override
    public void onDisplayModeChanged(boolean visible) {
        if (!visible) {
            clearListState();
        }
        try {
            this.updatePlaylistTitle();
            LoadMode lastMode = AppPreferences.getLoadMode();
            this.startLoad(lastMode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onDetailsReady() {
        clearListState();
    }

    /**
     * Does nothing without a selected podcast or title view. When the header title is invisible,
     * the title is also passed to setTitle2.
     */
    private void updatePlaylistTitle() {
        Podcast item = AppPreferences.getPodcastType();
        if (item != null) {
            this.playlistTitle = item.getTitle();
            TextView textView = (TextView) this.findView(R.id.textView_playlist_title);
            if (textView != null) {
                textView.setText(this.playlistTitle);
                if (textView.getVisibility() == View.INVISIBLE) {
                    this.setTitle2(this.playlistTitle);
                }
            }

        }

    }

    /**
     * Coach marks are keyed by the display mode's string form.
     */
    @Override
    public void onFirstVisible() {
        this.showCoachMarks(this.getDisplayMode().toString(), 1, R.layout.coach_episode_list);
    }

    /**
     * Tabs and the toolbar spinner are exclusive: the spinner is used only when the layout has no
     * tab strip.
     */
    protected void setupViews2() {
        this.rssImage.setOnClickListener(new ActionClickHandler(this));
        if (!this.hasTabs)
            this.setupSpinner();
        else
            this.addTabs();
        this.subscribeButton.setOnClickListener(new FragmentButtonClickListenerD(this));
    }

    /**
     * Registers the refresh listener and four progress colours; skipped when the layout has no
     * ptr_layout.
     */
    protected void setupSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
            this.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

    }

    /**
     * Always stops the refresh spinner, whatever the loading argument is.
     */
    @Override
    protected void onLoadingChanged(boolean loading) {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Null events are ignored; otherwise the event value is checked against
     * getDisplayMode().toString(), and a mismatch restarts the load.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LabeledValue value) {
        if (value != null) {
            if (value.getValue() != this.getDisplayMode().toString()) {
                this.restartLoad();
            }
        }

    }

    /**
     * Converts download progress to per-mille (0 to 1000) in long arithmetic. Example: 25,000,000
     * of 100,000,000 bytes gives 250. An unknown total of 0 yields 0 instead of dividing by zero.
     * The list is redrawn only when that URL's row is on screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadInfoHolder value) {
        if (value != null) {
            DownloadInfo info = value.getInfo();
            if (info != null) {
                long totalDownloaded = info.downloadedSize;
                long fullsize = info.totalSize;
                int progress = fullsize != 0 ? (int) (1000 * totalDownloaded / fullsize) : 0;
                PodcastListAdapter.putProgressOverride(info.url, progress);
                if (PodcastListAdapter.isVisibleId(info.url))
                    this.refreshAdapter();
            }
        }
    }

    /**
     * Marks the resource's URL as fully done (1000 per mille) and redraws only if its row is
     * visible.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ResourceSpec value) {
        if (value != null) {
            PodcastListAdapter.putProgressOverride(value.getUrl(), 1000);
            if (PodcastListAdapter.isVisibleId(value.getUrl()))
                this.refreshAdapter();
        }
    }

    /**
     * Stores the played progress by episode UUID, so the row shows it before the next reload; the
     * redraw is skipped when the row is off screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PlaybackPositionEvent value) {
        if (value != null) {
            PodcastListAdapter.putPlayedPercentOverride(value.getEpisodeUuid(), value.getProgress());
            if (PodcastListAdapter.isVisibleId(value.getEpisodeUuid()))
                this.refreshAdapter();
        }
    }

    /**
     * Runs CacheRefreshRunnable on a new thread, so onPause returns without waiting for it.
     */
    protected void persistState() {
        new Thread(new CacheRefreshRunnable(this)).start();
    }

    /**
     * Writes the count with a leading space into the edit action view; a missing action view
     * leaves the text unchanged, and other failures are only logged.
     */
    protected void updateSelectionCount() {
        try {
            View item = MenuItemCompat.getActionView(this.editMenuItem);
            if (item != null) {
                TextView textView = (TextView) item.findViewById(R.id.textView_selection_count);
                textView.setText(" " + this.getSelectedCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both an episode adapter and a selected podcast. Re-reads the show-description
     * preference before notifying, so a changed setting takes effect on the same redraw.
     */
    protected void refreshAdapter() {
        try {
            PodcastListAdapter adapter = (PodcastListAdapter) this.getEpisodeAdapter();
            if (adapter != null) {
                Podcast item = AppPreferences.getPodcastType();
                if (item != null) {
                    adapter.setShowDescription(AppPreferences.getShowDescription());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: a podcast must be selected, because getFeedUrl is called on it directly.
     * Returns the episodes of that feed for the current filter.
     */
    protected Collection<FeedEpisode> queryEpisodes() {
        Podcast item = AppPreferences.getPodcastType();
        String title = item.getFeedUrl();
        Collection<FeedEpisode> items = (Collection) DbManager.INSTANCE.episodeTable.getEpisodeUuids(title, AppPreferences.getShowFilter(), -1);
        return items;
    }

    protected void toggleSelectAll() {
        ToggleSelectAllTask task = new ToggleSelectAllTask(this);
        task.execute(new Void[0]);
    }

    /**
     * A null selection does nothing; an empty one shows the "no item selected" message; otherwise
     * SetPlayedTask applies the played flag to all selected episodes.
     */
    protected void setSelectionPlayed(boolean played) {
        Collection<FeedEpisode> select = this.getSelectedEpisodes();
        if (select != null) {
            int size = select.size();
            if (size == 0) {
                try {
                    this.showInfoMessage(this.getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SetPlayedTask task = new SetPlayedTask(this, select, played);
                task.execute(new Void[0]);
            }
        }
    }

    protected void updateFeed(String url) {
        AddSingleItemTask task = new AddSingleItemTask(this, url);
        task.execute(new Void[0]);
    }

    protected void downloadSelectedItems() {
        Collection<FeedEpisode> items = this.getSelectedEpisodes();
        this.downloadDelegate(items);
    }

    /**
     * Shared by selection and download-all: null is ignored, empty shows a message, 1 to 4 items
     * are queued directly, and 5 or more need confirmation first. Example: 3 items are queued at
     * once, 12 open the confirm dialog.
     */
    private void downloadDelegate(Collection<FeedEpisode> items) {
        if (items != null) {
            int size = items.size();
            if (size == 0) {
                try {
                    this.showInfoMessage(this.getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (size < 5)
                this.queueDownloads(items);
            else {
                this.confirmDownloadAll(items);
            }
        }
    }

    /**
     * The confirmation message is shown as soon as the task is started, not when it finishes. For
     * several items the count is prefixed to the text, e.g. 3 gives "3" followed by the string
     * resource.
     */
    void queueDownloads(Collection<FeedEpisode> items) {
        if (items != null) {
            int size = items.size();
            QueueDownloadsTask task = new QueueDownloadsTask(this, items);
            task.execute(new Void[0]);
            try {
                if (size > 1)
                    this.showInfoMessage(size + this.getString(R.string.items_have_been_added_to_pdownloads));
                else
                    this.showInfoMessage(this.getString(R.string.One_item_has_been_added_to_downloads));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes every episode under the current filter and applies the same size threshold as a
     * selection.
     */
    private void downloadAllEpisodes() {
        Collection<FeedEpisode> list = this.queryEpisodes();
        this.downloadDelegate(list);
    }

    /**
     * No dialog appears when the fragment is detached. Yes hands the episodes to
     * ConfirmDeleteListener; No goes to RefreshAfterDialogListener.
     */
    private void confirmDownloadAll(final Collection<FeedEpisode> episodes) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(this.getString(R.string.download_all) + episodes.size() + this.getString(R.string.items));
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.yes), new ConfirmDeleteListener(this, episodes));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.no), new RefreshAfterDialogListener(this));
            dialog.show();
        }
    }

    /**
     * Same null/empty handling as setSelectionPlayed; the added-items message is shown right after
     * the task starts.
     */
    protected void addSelectedToPlaylist() {
        Collection<FeedEpisode> selItems = this.getSelectedEpisodes();
        if (selItems != null) {
            int size = selItems.size();
            if (size == 0) {
                try {
                    this.showInfoMessage(this.getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AddPodcastsTask task = new AddPodcastsTask(this, selItems);
                task.execute(new Void[0]);
                try {
                    if (size > 1)
                        this.showInfoMessage(size + this.getString(R.string.items_have_been_added_to_playlist));
                    else
                        this.showInfoMessage(this.getString(R.string.One_item_has_been_added_to_playlist));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * A null URL is ignored. The list position is saved before the delete flow starts, so the
     * reload that follows can return to it.
     */
    protected void deleteEpisode(String url) {
        if (url != null) {

            this.saveListState();
            Collection<String> selItems = new ArrayList<>();
            selItems.add(url);
            this.handleDelete(selItems);
        }
    }

    /**
     * deleteItem is true for DeleteMode.DELETE_ALL and false for DELETE_FEED_ONLY when called from
     * handleDelete; the list position is saved only when there is something to remove.
     */
    void deleteEpisodes(Collection<String> items, boolean deleteItem) {
        if (items != null) {
            int size = items.size();
            if (size == 0) {
                try {
                    this.showInfoMessage(this.getString(R.string.no_item_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.saveListState();
                RemoveItemsTask task = new RemoveItemsTask(this, items, deleteItem);
                task.execute(new Void[0]);
            }
        }
    }

    /**
     * When the ask preference is on, the user chooses in a dialog; otherwise the stored DeleteMode
     * decides. A mode matching neither branch deletes nothing.
     */
    protected void handleDelete(Collection<String> items) {
        if (AppPreferences.getAskEpisodeListDeleteOption()) {
            this.showDeleteOptionDialog(items);
        } else if (AppPreferences.getEpisodeListDeleteOption() == DeleteMode.DELETE_ALL) {
            this.deleteEpisodes(items, true);

        } else if (AppPreferences.getEpisodeListDeleteOption() == DeleteMode.DELETE_FEED_ONLY) {
            this.deleteEpisodes(items, false);
        }
    }

    /**
     * Needs an attached activity. The radio buttons start from the stored mode, and
     * ConfirmDialogListener receives the delete-all radio, the remember checkbox and the items.
     * Only a positive button is set, so dismissing the dialog deletes nothing.
     */
    private void showDeleteOptionDialog(Collection<String> items) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View alertView = inflater.inflate(R.layout.delete_episodelist_option, null);
        RadioButton deleteAll = (RadioButton) alertView.findViewById(R.id.radio_delete_all);
        RadioButton deleteFeed = (RadioButton) alertView.findViewById(R.id.radio_remove_feed_only);
        deleteAll.setChecked(AppPreferences.getEpisodeListDeleteOption() == DeleteMode.DELETE_ALL);
        deleteFeed.setChecked(AppPreferences.getEpisodeListDeleteOption() == DeleteMode.DELETE_FEED_ONLY);
        CheckBox rememberChoice = (CheckBox) alertView.findViewById(R.id.checkBox_remember_delete_option);
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

        alert.setView(alertView);

        alert.setTitle(R.string.when_delete_from_feed);

        alert.setPositiveButton(this.getResources().getString(R.string.continue_),
                new ConfirmDialogListener(this, deleteAll, rememberChoice, items));
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    protected void undoDelete() {
        UpdateTask task = new UpdateTask(this);
        task.execute(new Void[0]);
    }

    /**
     * Each call starts its own DownloadThread; a null id starts nothing.
     */
    final void startDownload(String id) {
        if (id != null) {
            DownloadThread thread = new DownloadThread(this, id);
            thread.start();
        }
    }

    /**
     * The "added to downloads" message is shown as soon as the thread starts; failures are logged
     * instead of reaching the caller.
     */
    public void downloadEpisode(String id) {
        if (id != null) {
            try {
                this.startDownload(id);
                this.showInfoMessage(this.getString(R.string.One_item_has_been_added_to_downloads));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addToPlaylist(String id) {
        AddEpisodeToPlaylistTask task = new AddEpisodeToPlaylistTask(this, id);
        task.execute(new Void[0]);
    }

    /**
     * Reads the episode's current favorite flag and passes it to SetEnabledTask; a failed lookup
     * is only logged, so no task starts.
     */
    @Override
    public void toggleSubscription(String id) {
        try {
            boolean enabled = DbManager.INSTANCE.episodeTable.isFavorite(id);
            SetEnabledTask task = new SetEnabledTask(this, id, enabled);
            task.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a known episode; the share choices come from the share_selections array, and
     * ItemActionDialogListener receives the chosen index with the episode.
     */
    public void showShareOptions(String id) {
        if (id != null) {
            FeedEpisode item = DbManager.INSTANCE.episodeTable.getEpisode(id);
            if (item != null) {
                String[] actions = this.getResources().getStringArray(R.array.share_selections);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setItems(actions, new ItemActionDialogListener(this, item));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Only reacts while the fragment is resumed: waits 500 ms, then reloads. An interrupt during
     * the wait is logged and the reload is skipped.
     */
    @Override
    protected void onPlaying(PlayerPreferences args) {
        if (this.isFragmentResumed()) {
            try {
                Thread.sleep(500);
                this.restartLoad();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows nothing when the id has no episode; the dialog gets both the episode and the currently
     * selected podcast.
     */
    @Override
    protected void showDescription(String id) {
        FeedEpisode item = DbManager.INSTANCE.episodeTable.getEpisode(id);
        if (item != null) {

            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            EpisodeInfoDialog dialog = new EpisodeInfoDialog();
            dialog.setEpisode(item);
            Podcast podcast = AppPreferences.getPodcastType();
            dialog.setPodcastItem(podcast);
            dialog.show(fm, "episodeInfoFragment");
        }


    }

    /**
     * With ALWAYS_START_PLAYING, it saves the list position and plays at once. Otherwise it opens
     * a bottom sheet menu tinted in the primary colour. For prp podcasts the sheet's download
     * entry is hidden.
     */
    protected void handleItemClick(String id, boolean prpPodcast) {
        if (AppPreferences.getEpisodeClickAction() == StartPlayingMode.ALWAYS_START_PLAYING) {
            this.saveListState();
            this.playEpisodeById(id, true);
        } else {
            com.cocosw.bottomsheet.BottomSheet.Builder builder = new com.cocosw.bottomsheet.BottomSheet.Builder(this.getActivity()).sheet(R.menu.pod_list_item_non_button_click_menu);
            builder.listener(new EpisodeDialogClickListener(this, id));
            com.cocosw.bottomsheet.BottomSheet sheet = builder.build();
            int color = this.getResources().getColor(R.color.color_primary);
            Menu menu = sheet.getMenu();
            MenuTinter.tintMenu(menu, color);
            if (prpPodcast) {
                MenuItem menuItem = menu.findItem(R.id.action_pod_listitem_download);
                menuItem.setVisible(false);
            }

            sheet.show();
        }
    }

    /**
     * The choice list always starts with the first entry checked; PlaybackChoiceDialogListener
     * records the pick and AskForActionConfirmListener handles OK.
     */
    final void showItemClickPrefs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setSingleChoiceItems(R.array.when_pressing_item_in_list_text, 0, new PlaybackChoiceDialogListener(this))

                .setTitle(R.string.when_pressing_item_in_list)

                .setPositiveButton(R.string.ok, new AskForActionConfirmListener(this)).show();

    }

    /**
     * Needs both an activity and an anchor view; EpisodeMenuItemListener receives the episode id
     * for the chosen action.
     */
    public void showItemPopupMenu(View view, String id) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && view != null) {
            try {
                PopupMenu menuBuilder = new PopupMenu(activity, view);
                menuBuilder.inflate(R.menu.episode_list_item_action_menu);
                menuBuilder.setOnMenuItemClickListener(new EpisodeMenuItemListener(this, id));
                menuBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows carry the episode id as their tag. In edit mode a click toggles that id's selection and
     * updates the counter. Otherwise the click goes to handleItemClick, with the prp flag derived
     * from the podcast's media URL. This requires a selected podcast.
     */
    @Override
    protected void onItemClick(AdapterView parent, View view, int position, long id) {

        if (AppPreferences.getEpisodeListEditMode()) {
            this.toggleSelectionFromView(view);
            this.refreshAdapter();
            this.updateSelectionCount();
        } else {
            String episodeId = (String) view.getTag();
            Podcast podcast = AppPreferences.getPodcastType();
            this.handleItemClick(episodeId, Podcast.isPrpPodUrl(podcast.getMediaUrl()));
        }
    }

    /**
     * Each row button carries the episode id in its tag. The star button saves the list position
     * before toggling, so the reload keeps the position. Other view ids are ignored.
     */
    @Override
    protected void onViewClicked(View view) {
        int viewId = view.getId();
        try {

            String id = (String) view.getTag();
            if (viewId == R.id.imageView_item_download) {
                this.downloadEpisode(id);
            } else if (viewId == R.id.imageView_item_add_playlist) {
                this.addToPlaylist(id);
            } else if (viewId == R.id.imageView_item_star) {
                this.saveListState();
                this.toggleSubscription(id);
            } else if (viewId == R.id.imageView_item_more) {
                this.showItemPopupMenu(view, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning false leaves long presses unconsumed.
     */
    @Override
    protected boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        return false;
    }

    public void toggleSelectionFromView(View view) {

        String id = (String) view.getTag();
        try {
            this.selectEpisode(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up on each call, so it returns null when the view is gone.
     */
    @Override
    protected ListView getListView() {
        return (ListView) this.findView(R.id.list_podcast);
    }

    /**
     * Unwraps the HeaderViewListAdapter created by addHeaderView. Returns null when there is no
     * list, no adapter, or an adapter of another type.
     */
    protected ListAdapter getEpisodeAdapter() {
        ListView listView = this.getListView();
        if (listView == null)
            return null;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter adapter1 = (HeaderViewListAdapter) adapter;
                adapter = adapter1.getWrappedAdapter();
            }
            if (adapter instanceof PodcastListAdapter)
                return (PodcastListAdapter) adapter;
        }
        return null;
    }

    /**
     * This and the next four methods delegate to static state on PodcastListAdapter, so the
     * selection outlives adapter instances and reloads.
     */
    protected Collection<FeedEpisode> getSelectedEpisodes() {
        return PodcastListAdapter.getSelectedItems();
    }

    protected int getSelectedCount() {
        return PodcastListAdapter.getSelectedCount();
    }

    protected void clearSelection() {
        PodcastListAdapter.clearSelectedItems();
    }

    protected void selectEpisode(String id) {
        PodcastListAdapter.toggleSelected(id);
    }

    protected void setSelectedEpisodes(Collection<FeedEpisode> selectedEpisodes) {
        PodcastListAdapter.setSelectedItems(selectedEpisodes);
    }

    /**
     * Records the podcast view type in the preferences.
     */
    @Override
    public void setupViews() {
        AppPreferences.setViewType(ViewType.VIEW_PODCAST, this.getContext());
    }

    @Override
    public ViewType getDisplayMode() {
        return ViewType.VIEW_PODCAST;
    }

    /**
     * Does nothing without a subscription label. selected is read before the flip, so its old
     * value picks the message: unsubscribed after being subscribed, subscribed after not. The
     * label is read again afterwards, and DownloadEpisodeThread then runs for it.
     */
    public void toggleSubscribeState() {
        String name = this.subscriptionInfo.label;
        if (name != null) {
            boolean selected = this.subscriptionInfo.selected;
            this.setSubscribedState(!selected);
            name = this.subscriptionInfo.label;
            if (name != null) {
                try {
                    if (selected)
                        this.showInfoMessage(this.getString(R.string.remove_subscription));
                    else
                        this.showInfoMessage(this.getString(R.string.subscribed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new DownloadEpisodeThread(this, name).start();
            }
        }
    }

    /**
     * Always hides the unsubscribe state first; the message and EpisodeUpdateThread follow only
     * when a label is set.
     */
    public void unsubscribe() {
        this.setSubscribedState(false);
        String name = this.subscriptionInfo.label;
        if (name != null) {
            try {
                this.showInfoMessage(this.getString(R.string.remove_subscription));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new EpisodeUpdateThread(this, name).start();
        }
    }

    /**
     * Pull-to-refresh and the refresh menu item fetch from the web, while filter changes reload
     * from the database.
     */
    @Override
    public void onRefreshRequested() {
        this.clearListState();
        this.startLoad(LoadMode.LOAD_WEB);
    }

    /**
     * A feed that SubscriptionManager has not cached only gets an explanatory dialog. For a cached
     * feed the static settings listener is registered before the activity starts, so it is in
     * place when settings change. A missing podcast or other failure is logged.
     */
    public void openPodcastSettings() {
        try {
            Podcast item = AppPreferences.getPodcastType();
            String id = item.getFeedUrl();
            boolean cached = SubscriptionManager.Instance.isCached(id);
            if (!cached) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setTitle(R.string.podcast_settings);
                builder.setMessage(R.string.podcast_settings_are_used_for_subscribed_podcast_only);
                builder.setPositiveButton(this.getResources().getString(R.string.close), new CloseDialogListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                PodcastSettingsActivity.setSettingsListener(new EpisodeSettingsListener(this));
                Intent intent = new Intent(this.getActivity(), PodcastSettingsActivity.class);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void markAllAsPlayed() {
        this.confirmMarkAllAsPlayed();
    }

    /**
     * Started by ConfirmMarkAllPlayedListener after confirmation; RefreshCacheTask does the
     * marking.
     */
    protected void performMarkAllAsPlayed() {
        RefreshCacheTask task = new RefreshCacheTask(this);
        task.execute();
    }

    /**
     * Needs an attached activity; the question is the mark-all string with "?" appended.
     */
    private void confirmMarkAllAsPlayed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
        alert.setMessage(this.getActivity().getString(R.string.mark_all_as_played) + "?")
                .setPositiveButton(this.getResources().getString(R.string.ok), new ConfirmMarkAllPlayedListener(this))
                .setNegativeButton(this.getResources().getString(R.string.cancel), new CancelMarkAllPlayedListener(this));

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Without an RSS image view nothing is loaded. A null URL shows the default image in both
     * views; otherwise the RSS view gets a blurred copy and the thumbnail, present only in the
     * scrollable layout, a plain one.
     */
    protected void loadThumbnail(String imageUrl) {
        if (this.rssImage != null) {
            if (imageUrl == null) {
                this.rssImage.setImageResource(R.drawable.default_image_small);
                if (this.thumbnailImage != null) {
                    this.thumbnailImage.setImageResource(R.drawable.default_image_small);
                }
            } else {
                ImageUtils.displayBlurred(this.getContext(), this.rssImage, 500, null, R.drawable.default_image_small, imageUrl);
                if (this.thumbnailImage != null) {
                    ImageUtils.display(this.getContext(), this.thumbnailImage, 100, null, R.drawable.default_image_small, imageUrl);
                }
            }
        }
    }

    /**
     * saveListState runs while the old filter is still set. The filter code is then written both
     * to AppPreferences and to this fragment's preferences under "show_playlist", with commit
     * writing synchronously. The list reloads from the database only.
     */
    private void applyEpisodeFilter(EpisodeFilter filter) {
        this.saveListState();
        AppPreferences.setShowFilter(filter);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("show_playlist", filter.getCode());
        editor.commit();
        this.startLoad(LoadMode.LOAD_DATABASE);
    }

    /**
     * Pull-to-refresh stays off while either flag is false.
     */
    void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (this.swipeRefreshLayout != null)
            this.swipeRefreshLayout.setEnabled(this.swipeEnabled && this.visibleToUser);
    }

    /**
     * Collapses at most one action view per call, edit before search, and falls back to the base
     * class only when neither is expanded.
     */
    @Override
    public boolean collapseActionToolbar() {
        boolean handled = true;
        if (this.editMenuItem != null && MenuItemCompat.isActionViewExpanded(this.editMenuItem)) {
            MenuItemCompat.collapseActionView(this.editMenuItem);
        } else if (this.searchMenuItem != null && MenuItemCompat.isActionViewExpanded(this.searchMenuItem)) {
            MenuItemCompat.collapseActionView(this.searchMenuItem);
        } else
            handled = super.collapseActionToolbar();
        return handled;
    }

    /**
     * Expects the edit action view to contain all four buttons. The three action buttons get
     * ButtonStyler styling; the overflow button gets a listener that receives the button as its
     * anchor.
     */
    private void setupActionBarButtons(View parentView) {
        ImageButton button = (ImageButton) parentView.findViewById(R.id.imageView_ab_select_all);
        button.setOnClickListener(new FragmentButtonClickListenerA(this));
        ButtonStyler.applyStyle(button);

        button = (ImageButton) parentView.findViewById(R.id.button_ab_download_add_playlist);
        button.setOnClickListener(new FragmentButtonClickListenerB(this));
        ButtonStyler.applyStyle(button);

        button = (ImageButton) parentView.findViewById(R.id.imageView_ab_item_download);
        button.setOnClickListener(new FragmentButtonClickListenerC(this));
        ButtonStyler.applyStyle(button);

        button = (ImageButton) parentView.findViewById(R.id.button_action_bar_overflow);
        button.setOnClickListener(new EpisodeListOverflowClickListener(this, button));
    }

    /**
     * prp podcasts use their own entry list. The stored filter code becomes the spinner position,
     * so entry order must follow EpisodeFilter codes; an out-of-range code is caught and logged.
     */
    private void setupSpinner() {
        Podcast type = AppPreferences.getPodcastType();
        String[] menuItems;
        if (type != null && type.isPrpPodcast())
            menuItems = getResources().getStringArray(R.array.pod_view_vpod_selection_list);
        else
            menuItems = getResources().getStringArray(R.array.pod_view_selection_list);

        SubtitleArrayAdapter arrayAdapter = new
                SubtitleArrayAdapter(this, this.getActivity(), R.layout.two_lines_spinner_item, menuItems);

        Spinner spinner = this.getActionToolbarSpinner();
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        EpisodeFilter mode = AppPreferences.getShowFilter();
        try {
            spinner.setSelection(mode.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the menu and re-applies a known subscription state, which covers the menu being
     * created after that state was set. Search and edit wiring happens only when the edit item
     * exists. A missing hint string leaves the hint null.
     */
    @Override
    protected void setupMenu(Menu menu) {

        this.menu = menu;
        if (this.subscriptionInfo.label != null)
            this.setSubscribedState(this.subscriptionInfo.selected);
        this.searchMenuItem = menu.findItem(R.id.action_search_episode);
        this.editMenuItem = menu.findItem(R.id.action_edit_episode);
        if (this.editMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(this.editMenuItem, new EpisodeListEditModeListener(this));
            this.setupActionBarButtons(MenuItemCompat.getActionView(this.editMenuItem));
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);
            if (searchView != null) {
                String searchHint = null;
                try {
                    searchHint = this.getString(R.string.search_episode_title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchView.setQueryHint(searchHint);
                searchView.setOnQueryTextListener(new EpisodeSearchQueryListener(this));

                if (!this.hasScrollableLayout) {
                    // Resets the search field's cursor drawable through reflection.
                    try {
                        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);

                        f.set(searchText, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, new SearchExpandListener(this));
            }
        }
    }

    /**
     * The header subscribe button is visible only when unsubscribed, and the unsubscribe menu item
     * only when subscribed. subscriptionInfo.selected is updated only when the menu, a label and
     * that item exist.
     */
    void setSubscribedState(boolean subscriptionEnabled) {
        this.subscribeButton.setVisibility(subscriptionEnabled ? View.GONE : View.VISIBLE);

        if (this.menu != null && this.subscriptionInfo.label != null) {
            MenuItem item = this.menu.findItem(R.id.action_remove_subscribe);
            if (item != null) {
                this.subscriptionInfo.selected = subscriptionEnabled;
                item.setVisible(subscriptionEnabled);
            }
        }
    }

    /**
     * Unrecognised ids are passed to super.onOptionsItemSelected, and its result becomes the
     * return value.
     */
    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        boolean handled = true;
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.action_remove_subscribe:
                this.unsubscribe();
                break;
            case R.id.action_edit_episode:
                // Expanding the edit action view triggers EpisodeListEditModeListener; an already
                // expanded view is left as is.
                this.editMode = true;
                if (!MenuItemCompat.isActionViewExpanded(item)) {
                    MenuItemCompat.expandActionView(item);
                }
                break;
            case R.id.action_download_all:
                this.downloadAllEpisodes();
                break;
            case R.id.action_mark_all_as_played:
                this.markAllAsPlayed();
                break;
            case R.id.action_refresh:
                this.onRefreshRequested();
                break;
            case R.id.action_undo_delete:
                this.undoDelete();
                break;
            case R.id.action_settings:
                this.openPodcastSettings();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Click-handler entry point that runs the same web refresh as the refresh menu item.
     */
    public void onRefreshClick(View view) {
        this.onRefreshRequested();
    }


    /**
     * Needs the stored menu; collapsing ends edit mode through the action view's listener, and
     * failures are only logged.
     */
    public void hideEditMenu() {
        if (this.menu != null) {
            try {
                MenuItem item = this.menu.findItem(R.id.action_edit_episode);
                if (item != null) {
                    if (MenuItemCompat.isActionViewExpanded(item)) {
                        MenuItemCompat.collapseActionView(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideSearchMenu() {
        if (this.menu != null) {
            try {
                MenuItem item = this.menu.findItem(R.id.action_search_episode);
                if (item != null) {
                    if (MenuItemCompat.isActionViewExpanded(item)) {
                        MenuItemCompat.collapseActionView(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After every load, edit mode and search are closed, so no selection or search field refers to
     * rows from the previous list.
     */
    @Override
    public void onPostLoad() {
        this.hideEditMenu();
        this.hideSearchMenu();
    }


    /**
     * Opens the info screen only for a podcast with a thumbnail URL, passing the Podcast under the
     * "podSource" key.
     */
    final void openPodcastInfo() {
        Podcast item = AppPreferences.getPodcastType();
        if (item != null && item.getThumbnailUrl() != null) {

            Intent intent = new Intent(this.getActivity(), PodcastInfoActivity.class);
            intent.putExtra("podSource", item);
            this.startActivity(intent);

        }
    }

    /**
     * Gives each filter its own saved list state, e.g. "episode" followed by the filter's
     * toString.
     */
    @Override
    protected String getListKey() {
        EpisodeFilter filter = AppPreferences.getShowFilter();
        return "episode" + filter.toString();
    }

    @Override
    protected LoadTask createDefaultTask() {
        return new EpisodeListLoadTask(this);
    }

    @Override
    protected LoadTask createLoadTask(LoadMode loadType) {
        return new EpisodeListLoadTask(this, loadType);
    }

    /**
     * The delete swipe action is 90 dp wide, e.g. 270 px at density 3.0, with a red background,
     * the delete icon and a 12-unit white title.
     */
    protected void configureDeleteAction(ItemViewInfo swipeMenu) {
        SwipeActionItem swipeItem = new SwipeActionItem(this.getContext(), 2);
        swipeItem.setBackground(R.color.strawberry_red);
        swipeItem.setWidth(dp(90));
        swipeItem.setIcon(R.drawable.delete_ab);
        swipeItem.setTitle(this.getContext().getString(R.string.delete_episode));
        swipeItem.setTitleSize(12);
        swipeItem.setTitleColor(Color.WHITE);
        swipeMenu.addItem(swipeItem);
    }

}
