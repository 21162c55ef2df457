package msa.apps.podcastplayer.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.sydevex.app.R;

/**
 * Activity for displaying tips.
 * 
 */
public class TipBrowserActivity extends BaseThemeActivity {

	/**
	 * Display a web view and load the tips html from the assets directory.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipp_tip_browser);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);

		setTitle(R.string.faqs);

		// This runs after setSupportActionBar, so the toolbar is used as the action bar whenever
		// the layout has one.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final WebView tipBrowser = (WebView) findViewById(R.id.webView1);
		tipBrowser.loadUrl("file:///android_asset/tips.html");

	}
}
