package msa.apps.podcastplayer.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.HashMap;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.model.ProgressListener;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.util.NetworkUtils;

/**
 * Fragment for controlling the podcast refresh process.
 */
public class RefreshingProgressFragment extends BasePodcastFragment {

	/**
	 * One listener per view type, so a later registration replaces an earlier one. It is static so
	 * listeners outlive fragment instances, and it stays null until the first registration.
	 */
	private static HashMap<ViewType, RefreshCallback> refreshCallbacks;
	// whether a refresh is currently in progress
	private static boolean refreshing = false;

	final ProgressHandler progressReceiver = new ProgressHandler(
			RefreshingProgressFragment.this, this);

	ProgressListener refreshListener = new ProgressForwarder(
			RefreshingProgressFragment.this);

	/**
	 * Creates this fragments view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.refresh_progress_bar,
				container, false);

		setupCancelButton(rootView);
		return rootView;
	}

	/**
	 * Resumes the refresh listener if there is a refresh in progress.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The bar is hidden first and shown again only by later progress events.
		setProgressVisible(false);

		// attach the refresh listener
		if (SubscriptionManager.Instance.isRefreshing())
			SubscriptionManager.Instance.setListener(refreshListener);

	}

	/**
	 * Nothing here depends on visibility.
	 */
	@Override
	public void onDisplayModeChanged(boolean visible) {
	}

	/**
	 * Sets the cancel button listener.
	 */
	private void setupCancelButton(final View rootView) {
		final ImageButton cancelButton = (ImageButton) rootView
				.findViewById(R.id.btn_cancel_refresh);
		cancelButton.setOnClickListener(new CancelRefreshClickListener(this));
	}

	/**
	 * Does nothing if the fragment's view has not been created yet or has been destroyed.
	 */
	final void setProgressVisible(boolean visible) {
		final View view = getView();
		if (view != null)
			if (visible)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
	}

	@Override
	public void setupViews() {
	}

	@Override
	public ViewType getDisplayMode() {
		return ViewType.VIEW_REFRESH_PROGRESS;
	}

	/**
	 * Called when an update to the progress is needed.
	 * 
	 * @param what
	 *            a negative status code (-1 to -4), or else the number of the
	 *            feed that is being updated
	 * @param maxProgress
	 *            specifies the maximum progress
	 * @param message
	 *            the message to display to the user
	 */
	void onRefreshProgress(int what, int maxProgress, String message) {
		// -1 shows the bar; -2 hides it and reports a completed refresh with new data; -3 only
		// hides it; -4 hides it and reports a cancel. Any other value is progress; for example
		// what=3, maxProgress=10, message "News" shows "Updating 3/10: News".
		if (what == -1) {
			setProgressVisible(true);
		} else if (what == -2) {
			setProgressVisible(false);
			notifyCallbacks(true);
		} else if (what == -3) {
			setProgressVisible(false);
		} else if (what == -4) {
			setProgressVisible(false);
			cancelCallbacks();
		} else {
			try {
				setProgressVisible(true);
				final TextView title = (TextView) findView(R.id.textView_loading_title);
				if (title != null)
					title.setText(String.format("%s %d/%d: %s",
							"Updating", what, maxProgress,
							message));
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Refresh all active feeds.
	 */
	public void startRefresh(RefreshTrigger refreshType) {
		// The bar is shown before the check, so a call during a running refresh just keeps it
		// visible.
		setProgressVisible(true);

		if (SubscriptionManager.Instance.isRefreshing())
			return;
		else {
			// With wifi-only set and no wifi, the bar is hidden again and no refresh starts.
			if (AppPreferences.getFeedUpdateWifiOnly()) {
				if (!NetworkUtils.isWifiConnected(getContext())) {
					setProgressVisible(false);
					try {
						showWarningMessage(getString(R.string.no_wifi_available_));
					} catch (Exception x) {
						x.printStackTrace();
					}

					return;
				}
			}
			Context context = getContext();

			// call refresh in separate thread
			new Thread(new PlaybackStartRunnable(this, context, refreshType))
					.start();
		}
	}

	private void cancelCallbacks() {
		if (refreshCallbacks != null)
			for (RefreshCallback listener : refreshCallbacks.values())
				listener.onCompleted();
	}

	/**
	 * Notifies other components that a refresh has completed, so they can update
	 * any data as needed.
	 */
	final void notifyCallbacks(boolean refreshedNewData) {
		if (refreshCallbacks != null)
			for (RefreshCallback listener : refreshCallbacks.values())
				listener.onCompletedWithResult(refreshedNewData);
	}

	public static void registerCallback(ViewType type,
			RefreshCallback listener) {
		if (refreshCallbacks == null)
			refreshCallbacks = new HashMap<ViewType, RefreshCallback>();
		refreshCallbacks.put(type, listener);
	}

	/**
	 * This flag changes only through setRefreshing; startRefresh checks SubscriptionManager
	 * instead.
	 */
	public static boolean isRefreshing() {
		return refreshing;
	}

	public static void setRefreshing(boolean refreshing) {
		RefreshingProgressFragment.refreshing = refreshing;
	}
}
