/*
 * Lets the user pick Wi-Fi networks by SSID and returns them with an allow or block choice. The
 * starting intent supplies the already chosen SSIDs, which seed both the chosen set and the sorted
 * display list. Each resume and each refresh adds the currently connected SSID, and the add dialog
 * lets an SSID be typed in. The three button handlers end the activity with RESULT_OK, an access
 * type code and an SSID list, under the same extra keys used for input.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sydevex.app.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import msa.app.downloader.WifiAccessType;

/**
 * Activity to select the wifi networks to allow or block.
 * 
 * 
 */
public class WifiListActivity extends BaseThemeActivity {

	private WifiManager wifiManager;
	private BaseAdapter adapter;
	/**
	 * Display list, kept sorted and free of duplicates by addSsid.
	 */
	final List<String> ssidList = new LinkedList<String>();
	/**
	 * Chosen SSIDs in insertion order; the result list carries them in this order.
	 */
	final Set<String> selectedSsids = new LinkedHashSet<String>();
	ListView wifiListView;
	SmoothProgressBar progressBar;
	String currentSsid;
	private WifiAccessType accessType;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list_fragment);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setTitle(R.string.wifi);

		selectedSsids.clear();
		ssidList.clear();
		// get the selected wifi ssids
		final Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				selectedSsids.addAll(extras.getStringArrayList(WifiAccessType.selectedWifiListKey));
				accessType = WifiAccessType.fromCode(extras.getInt(WifiAccessType.wifiAccessingTypeKey));
				// Seeding the display list with the chosen SSIDs keeps them listed even when they
				// are not the connected network.
				ssidList.addAll(selectedSsids);
				Collections.sort(ssidList);
			}
		}
		// progress bar.
		progressBar = (SmoothProgressBar) findViewById(R.id.ptr_progress);

		adapter = new WifiListAdapter(this);

		final View emptyView = findViewById(R.id.textView_empty_view);
		wifiListView = (ListView) findViewById(R.id.listView_wifi);
		// Multiple-choice mode lets several networks be checked at once.
		wifiListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		wifiListView.setEmptyView(emptyView);
		wifiListView.setAdapter(adapter);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen adds the connected network if it is not listed yet.
		refreshWifiList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wifi_list_fragment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_refresh:
			refreshWifiList();
			break;

		case R.id.action_add:
			showAddWifiDialog();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	/**
	 * show add wifi ssid dialog
	 */
	private void showAddWifiDialog() {
		LayoutInflater li = getLayoutInflater();
		View textEntryView = li.inflate(R.layout.input_wifi_ssid_dialog, (ViewGroup) findViewById(R.id.dialog_layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog is not cancelable, so only its OK or cancel button closes it.
		builder.setView(textEntryView)
				.setMessage(R.string.add_wifi)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new WifiSsidConfirmListener(this, textEntryView))
				.setNegativeButton(R.string.cancel, new WifiDialogCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Refresh the wifi list, update the wifi list view.
	 */
	public void refreshWifiList() {
		showProgress();
		updateCurrentSsid();
		// "<unknown ssid>" is the platform's placeholder when no SSID is known, so it is never
		// listed.
		if (!"<unknown ssid>".equals(currentSsid)) {
			addSsid(currentSsid);
		}
	}

	private void updateCurrentSsid() {
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		currentSsid = connectionInfo.getSSID();
		if (currentSsid != null && !"<unknown ssid>".equals(currentSsid)) {
			// getSSID wraps a UTF-8 name in double quotes, so a reported "Home" with its quotes
			// becomes Home; every quote character is removed, including any inside the name.
			currentSsid = currentSsid.replaceAll("\"", "");
		}
	}

	/**
	 * add the ssid to the list adapter.
	 */
	void addSsid(String ssid) {
		// Null, empty or already listed SSIDs are ignored; otherwise the list is re-sorted and the
		// adapter is notified so the view redraws.
		if (ssid != null && !ssid.isEmpty() && !ssidList.contains(ssid)) {
			ssidList.add(ssid);
			Collections.sort(ssidList);
			adapter.notifyDataSetChanged();
		}
	}

	private void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			// HideProgressRunnable is posted to run 100 ms after the bar appears.
			progressBar.postDelayed(new HideProgressRunnable(this), 100);
		}
	}

	// Listeners

	public void onAllowedSelectedClicked(View v) {
		finishWithResult(WifiAccessType.Allowed, new ArrayList<String>(selectedSsids));
	}

	public void onAllowAllClicked(View v) {
		// Sends Allowed with an empty list, unlike onAllowedSelectedClicked, which sends the
		// chosen SSIDs.
		finishWithResult(WifiAccessType.Allowed, new ArrayList<String>());
	}

	public void onBlockSelectedClicked(View v) {
		finishWithResult(WifiAccessType.Blocked, new ArrayList<String>(selectedSsids));
	}

	/**
	 * Both extras use the keys read in onCreate, and the activity always finishes with RESULT_OK.
	 */
	private void finishWithResult(WifiAccessType result, ArrayList<String> wlist) {
		Intent data = new Intent();
		data.putStringArrayListExtra(WifiAccessType.selectedWifiListKey, wlist);
		data.putExtra(WifiAccessType.wifiAccessingTypeKey, result.getCode());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
