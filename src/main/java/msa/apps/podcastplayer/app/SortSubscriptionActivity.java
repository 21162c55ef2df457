/*
 * Lists subscriptions for the user to rearrange, with tabs for feed types. onCreate sets up the
 * adapter, then starts the subscription cursor loader, whose results reach the adapter through the
 * loader callbacks, then builds the tabs and highlights the one matching listType. listType is
 * static, so the chosen type outlives any one instance and other classes can read it through
 * getListType. SortOrderSelectionListener handles tab clicks.
 */
package msa.apps.podcastplayer.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.adapter.SortSubscriptionListAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.ui.SingleTabWidget;
import msa.apps.podcastplayer.util.OrientationUtils;

/**
 * Activity for rearranging the order of podcast subscriptions.
 * 
 */
public class SortSubscriptionActivity extends BaseThemeActivity implements
		LoaderCallbacks<Cursor> {

	private SortSubscriptionListAdapter subscriptionAdapter;

	static FeedType listType = FeedType.PODCAST;

	/**
	 * Sets up the UI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_subscription_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);

		if (AppPreferences.getLockScreenRotation()) {
			if (OrientationUtils.isLandscape(getApplicationContext()))
				OrientationUtils.setLandscape(this);
			else
				OrientationUtils.setPortrait(this);
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		getSupportActionBar().show();
		subscriptionAdapter = new SortSubscriptionListAdapter(this, null);

		final ListView sortSubscriptionListView = (ListView) findViewById(R.id.list_sort_subscription);
		sortSubscriptionListView.setAdapter(subscriptionAdapter);

		// Loader id 0; onCreateLoader ignores the id and always builds a SubscriptionCursorLoader.
		this.getSupportLoaderManager().initLoader(0, null, this);
		// Tabs have to exist before selectCurrentTab can mark one.
		setupTabs();
		selectCurrentTab();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new SubscriptionCursorLoader(SortSubscriptionActivity.this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		subscriptionAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		subscriptionAdapter.swapCursor(null);
	}

	private void setupTabs() {
		SingleTabWidget tabs = (SingleTabWidget) findViewById(R.id.tabs);
		if (tabs != null) {
			tabs.setTabIndicatorLayout(R.layout.single_tab_indicator);
			tabs.addTab(0, getString(R.string.radioButton_podcast));
			tabs.addTab(0, getString(R.string.radioButton_live_stream));
			tabs.setOnTabSelectedListener(new SortOrderSelectionListener(this));
		}

	}

	/**
	 * Maps listType to a tab index: PODCAST 0, RADIO 1, NEWS 2. Any other type, or a layout
	 * without the tabs view, leaves the selection unchanged.
	 */
	public void selectCurrentTab() {
		SingleTabWidget tabs = (SingleTabWidget) findViewById(R.id.tabs);
		if (tabs != null)
			if (listType == FeedType.PODCAST)
				tabs.setCurrentTab(0);
			else if (listType == FeedType.RADIO)
				tabs.setCurrentTab(1);
			else if (listType == FeedType.NEWS)
				tabs.setCurrentTab(2);
	}

	public static FeedType getListType() {
		return listType;
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with an empty intent, set before super finishes the activity.
		final Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}
}
