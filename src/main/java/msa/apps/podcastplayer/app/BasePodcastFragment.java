/*
 * Base for the screens hosted by AbstractPodcastPlayerActivity. On activity creation it picks the
 * activity's non-album-art background, loads the default shared preferences into a static field,
 * and only then calls the subclass's setupViews. On each resume it reapplies the themed toolbar
 * background and reports getDisplayMode so the activity can select the matching tab. The
 * activity's single toolbar is reused by every fragment: setupActionToolbar caches it, and
 * configureToolbar wipes the previous fragment's title, menu, spinner and tab before inflating
 * this fragment's menu. Menu clicks come back through ToolbarMenuItemListener to
 * onMenuItemSelected. The spinner, tab and title helpers need setupActionToolbar to have run
 * first.
 */
package msa.apps.podcastplayer.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.ui.SingleTabWidget;
import msa.apps.ui.actiontoolbar.ActionToolbar;
import msa.apps.ui.actiontoolbar.NavigationMode;

public abstract class BasePodcastFragment extends Fragment {
	public abstract void setupViews();

	public abstract ViewType getDisplayMode();

	/**
	 * Static, so every instance shares it; null until the first onActivityCreated, then replaced
	 * on each later one.
	 */
	protected static SharedPreferences preferences;

	/**
	 * True from onResume until onPause; exposed through isFragmentResumed.
	 */
	private boolean resumed;
	private boolean toolbarHidden = false;
	/**
	 * Cached by setupActionToolbar; while it is null, the spinner and tab getters return null and
	 * the title and collapse helpers do nothing.
	 */
	private Toolbar actionToolbar = null;

	/**
	 * Subclasses assign this; setMenuVisible does nothing while it is null.
	 */
	protected Menu menu;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setBackgroundFrom(false);
		// The application context is used, so the static field does not hold on to the activity.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		// Runs last, so subclasses can already read preferences.
		setupViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
        // Each step has its own try block, so a failing toolbar background still lets the tab
        // selection run.
        try {
            applyToolbarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        try {
			getPodcastActivity().updateTabSelection(getDisplayMode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View findView(int id) {
		View v = getView();
		// Returns null instead of throwing when the fragment has no view yet or has lost it.
		return v == null ? null : v.findViewById(id);
	}

	protected AbstractPodcastPlayerActivity getPodcastActivity() {
		// Null while detached; hosting this fragment in any other activity type makes the cast
		// throw.
		return (AbstractPodcastPlayerActivity) getActivity();
	}

	@Override
	public Context getContext() {
		try {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// Returns the application context rather than the activity, or null when the
				// fragment is detached.
				return activity.getApplicationContext();
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return null;
	}

	public void onDisplayModeChanged(boolean skipAnim) {
	}

	public void onDetailsReady() {
	}

	public void onHidden() {
	}

	/** Called by the activity just before this fragment is put into the view area. */
	public void prepareToShow() {
	}

	public boolean isFragmentResumed() {
		return resumed;
	}

	protected void showInfoMessage(String msg) {
		try {
			// Failures, such as a null view, are logged and swallowed so callers never see them.
			SnackbarHelper.show(getView(), msg, -1, MessageType.Info);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	protected void showWarningMessage(String msg) {
		try {
			SnackbarHelper.show(getView(), msg, -1, MessageType.Warning);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	// Shows the given layouts one after another, unless the stored value for the tag has already reached requestValue.
	protected void showCoachMarks(final String tag, final int requestValue, final int... res) {
		try {
			// A failure while reading the stored value is treated like "already shown", so no
			// dialog appears.
			if (AppPreferences.getCoachmark(getContext(), tag) >= requestValue)
				return;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		FragmentActivity activity = getActivity();
		if (activity != null) {
			final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.coach_mark);
				dialog.setCanceledOnTouchOutside(true);

				final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.coach_mark_view);

				// The click listener below reads and advances this field, so it is reset before
				// the first layout is added.
				coachMarkIndex = 0;
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// res must hold at least one layout; an empty array throws here.
				View view = inflateView(res[coachMarkIndex]);
				view.setLayoutParams(params);
				layout.addView(view);

				// Example with three layouts: the first two clicks move the index to 1 and 2 and
				// swap in those views. The third click reaches 3, closes the dialog and stores
				// requestValue.
				layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						++coachMarkIndex;
						try {
							if (coachMarkIndex < res.length) {
								View view = inflateView(res[coachMarkIndex]);
								view.setLayoutParams(params);
								layout.removeAllViews();
								layout.addView(view);
							} else {
								dialog.dismiss();
								// Stored only after the last layout, so a dialog closed any other
								// way shows the marks again next time.
								AppPreferences.setCoachmark(getContext(), tag, requestValue);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		}
	}

	private int coachMarkIndex;

	private View inflateView(int resId) {
		LayoutInflater viewFactory = LayoutInflater.from(getActivity());
		// With a null parent the root's layout params are dropped, which is why the callers set
		// MATCH_PARENT params themselves.
		return viewFactory.inflate(resId, null);
	}

	public void onFirstVisible() {
	}

	public boolean collapseActionToolbar() {
		// Returns true only when an expanded action view was collapsed, so the caller knows the
		// event was consumed.
		if (actionToolbar != null && actionToolbar.hasExpandedActionView()) {
			actionToolbar.collapseActionView();
			return true;
		}
		return false;
	}

	protected void setBackgroundFrom(boolean albumArt) {
		AbstractPodcastPlayerActivity activity = getPodcastActivity();
		if (activity != null) {
			activity.setBackgroundFrom(albumArt);
		}
	}

	protected void setupMenu(Menu menu) {
	}

	protected boolean onMenuItemSelected(MenuItem menuItem) {
		return true;
	}



	protected void setupActionToolbar(int optionMenuid) {
		// The toolbar is looked up once and then reused; configureToolbar still resets it on every
		// call.
		if (actionToolbar == null)
			actionToolbar = getActionToolbar();
		configureToolbar(actionToolbar, optionMenuid);
	}

	public void resetToolbar(Toolbar toolbar) {
		if (toolbar != null) {
			// Undoes what the spinner and tab getters set up: the navigation mode goes back to
			// standard and the views they added are removed.
			if (toolbar instanceof ActionToolbar) {
				((ActionToolbar) toolbar).setNavigationMode(NavigationMode.NAVIGATION_MODE_STANDARD);
			}
			toolbar.setTitle((CharSequence) null);
			toolbar.setSubtitle((CharSequence) null);
			Menu menu = toolbar.getMenu();
			if (menu != null) {
				menu.clear();
			}

			View spinner = toolbar.findViewById(R.id.actionToolbarSpinner);
			if (spinner != null) {
				toolbar.removeView(spinner);
			}

			View tab = toolbar.findViewById(R.id.actionToolbarTab);
			if (tab != null) {
				toolbar.removeView(tab);
			}
		}
	}

	protected void configureToolbar(Toolbar toolbar, int optionMenuId) {
		if (toolbar != null) {
			Theme theme = AppPreferences.getUiTheme();
			// Only the Dark theme changes the popup theme; other themes leave the current one in
			// place.
			if (theme == Theme.Dark) {
				toolbar.setPopupTheme(R.style.PopupMenuDark);
			}

			resetToolbar(toolbar);

			// A non-positive id leaves the menu empty and keeps whatever click listener was set
			// before.
			if (optionMenuId > 0) {
				toolbar.setOnMenuItemClickListener(new ToolbarMenuItemListener(this));
				toolbar.inflateMenu(optionMenuId);
				// Runs after the inflate, so setupMenu sees the menu items already in place.
				setupMenu(toolbar.getMenu());
			}
		}

	}

	public Toolbar getActionToolbar() {
		AbstractPodcastPlayerActivity a = getPodcastActivity();
		// Looks the toolbar up again on every call; only setupActionToolbar stores the result.
		if (a != null)
			return (Toolbar) a.findViewById(R.id.action_toolbar);
		return null;
	}

	public void applyToolbarBackground() {
		AbstractPodcastPlayerActivity a = getPodcastActivity();
		if (a != null) {
			Toolbar toolbar = (Toolbar) a.findViewById(R.id.action_toolbar);
			if (toolbar != null) {
				int[] attrs = { R.attr.layoutTextureBackgrounColor };
				TypedArray ta = getActivity().obtainStyledAttributes(attrs);
				Drawable drawableBg = ta.getDrawable(0);
				toolbar.setBackground(drawableBg);
				// The typed array is recycled once the drawable has been taken from the activity's
				// theme attribute.
				ta.recycle();
			}
		}
	}

	public Spinner getActionToolbarSpinner() {
		Spinner spinner = null;
		if (actionToolbar != null) {
			View spinnerView = actionToolbar.findViewById(R.id.actionToolbarSpinner);
			if (spinnerView == null) {
				spinner = (Spinner) LayoutInflater.from(actionToolbar.getContext()).inflate(
						R.layout.action_toolbar_spinner, null);
				actionToolbar.addView(spinner);
			} else {
				try {
					// If the view with this id is not a Spinner, the cast failure is logged and
					// null is returned; the navigation mode still changes.
					spinner = (Spinner) spinnerView;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// List mode is set on every call, even when an existing spinner is reused.
			if (actionToolbar instanceof ActionToolbar) {
				((ActionToolbar) actionToolbar).setNavigationMode(NavigationMode.NAVIGATION_MODE_LIST);
			}
		}
		return spinner;
	}

	public SingleTabWidget getActionToolbarTab() {
		SingleTabWidget tab = null;
		if (actionToolbar != null) {
			View tabView = actionToolbar.findViewById(R.id.actionToolbarTab);
			if (tabView == null) {
				tab = (SingleTabWidget) LayoutInflater.from(actionToolbar.getContext()).inflate(
						R.layout.category_acction_bar_tab, null);
				actionToolbar.addView(tab);
			} else {
				try {
					// If the view with this id is not a SingleTabWidget, the cast failure is
					// logged and null is returned.
					tab = (SingleTabWidget) tabView;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (actionToolbar instanceof ActionToolbar) {
				((ActionToolbar) actionToolbar).setNavigationMode(NavigationMode.NAVIGATION_MODE_TABS);
			}
		}
		return tab;
	}

	public void setTitle2(String title) {
		if (actionToolbar != null) {
			actionToolbar.setTitle(title);
			// Any old subtitle is cleared so it never sits under the new title.
			actionToolbar.setSubtitle(null);
		}
	}

	public void setTitleResource(int resId) {
		if (actionToolbar != null) {
			actionToolbar.setTitle(resId);
			actionToolbar.setSubtitle(null);
		}
	}

	public void onPlayerReady() {
		
	}

	public void setMenuVisible(boolean visible) {
		if (menu != null) {
			int s = menu.size();
			for (int i = 0; i < s; i++) {
				try {
					// Each item is guarded separately, so one failing item does not stop the rest.
					menu.getItem(i).setVisible(visible);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View focusedView = getActivity().getCurrentFocus();
			// Does nothing when no view has focus; a detached fragment makes getActivity null, and
			// that failure is logged.
			if (focusedView != null) {
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPostLoad() {
	}

	public void setMenuItemsVisible(boolean visible) {
		int s = menu.size();
		for (int i = 0; i < s; i++) {
			menu.getItem(i).setVisible(visible);
		}
	}

	public void setToolbarHidden(boolean toolbarHidden) {
		this.toolbarHidden  = toolbarHidden;
	}
}
