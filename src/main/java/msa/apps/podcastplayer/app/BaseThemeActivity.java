/*
 * A base activity that picks light or dark mode from preferences before the activity is created,
 * and offers toolbar helpers.
 */
package msa.apps.podcastplayer.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;

/**
 * Base of the app's screens: applies the uiTheme preference (Dark uses the night resources).
 */
public class BaseThemeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mode is set before super.onCreate so that the delegate applies it when the theme is
		// first inflated. Every theme other than Dark gives day mode.
		getDelegate().setLocalNightMode(AppPreferences.getUiTheme() == Theme.Dark
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
		super.onCreate(savedInstanceState);
	}

	public void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
	}

	public ActionBar getActionBarCompat() {
		return getSupportActionBar();
	}
}
