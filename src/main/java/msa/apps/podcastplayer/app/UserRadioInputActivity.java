/*
 * Form for adding a radio station by hand. onCreate inflates the form and, when rotation is
 * locked, pins the screen to its current orientation. It wires the add, close and image-browse
 * buttons to listener classes and pre-fills the stream URL from a VIEW intent's data or a SEND
 * intent's text. saveUserRadio reads the fields, requires a name and a stream URL, and stores the
 * station as a subscribed radio feed.
 */
package msa.apps.podcastplayer.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.util.OrientationUtils;

/**
 * Activity for entering user defined radio station.
 * 
 */
public class UserRadioInputActivity extends BaseThemeActivity {

	private EditText nameEditText;

	private EditText networkEditText;

	private EditText streamUrlEditText;

	/**
	 * Package-private, unlike the other fields, so other code in this package can reach the logo
	 * field.
	 */
	EditText logoEditText;

	private EditText frequencyEditText;

	private EditText cityEditText;

	private EditText descriptionEditText;

	private EditText genreEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_radio);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setTitle(R.string.add_radio_station);
		// With rotation locked, the screen is pinned to whichever orientation it has now;
		// otherwise rotation is released.
		if (AppPreferences.getLockScreenRotation()) {
			if (OrientationUtils.isLandscape(getApplicationContext()))
				OrientationUtils.setLandscape(this);
			else
				OrientationUtils.setPortrait(this);
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		Button btnOk = (Button) findViewById(R.id.button_add_pod);
		btnOk.setOnClickListener(new RadioConfirmClickListener(this));

		Button btnCancel = (Button) findViewById(R.id.button_close_pod);
		btnCancel.setOnClickListener(new RadioCancelClickListener(this));

		ImageView imgButton = (ImageView) findViewById(R.id.imageView_select_image_on_device);
		imgButton.setOnClickListener(new RadioBrowseClickListener(this));

		nameEditText = (EditText) findViewById(R.id.editText_user_radio_name);
		networkEditText = (EditText) findViewById(R.id.editText_user_radio_network);
		streamUrlEditText = (EditText) findViewById(R.id.editText_user_radio_stream_url);
		logoEditText = (EditText) findViewById(R.id.editText_user_radio_logo);
		frequencyEditText = (EditText) findViewById(R.id.editText_user_radio_freq);
		cityEditText = (EditText) findViewById(R.id.editText_user_radio_city);
		descriptionEditText = (EditText) findViewById(R.id.editText_user_radio_description);
		genreEditText = (EditText) findViewById(R.id.editText_user_radio_genre);

		Intent intent = this.getIntent();
		if (intent != null) {
			// ACTION_VIEW carries the stream link as the intent data, and ACTION_SEND carries it
			// as shared plain text.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				streamUrlEditText.setText(getIntent().getDataString());
			} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
				String url = intent.getStringExtra(Intent.EXTRA_TEXT);
				streamUrlEditText.setText(url);
			}
		}

	}

	/**
	 * Save user entered radio station into database.
	 * 
	 * @return true if the station was saved
	 */
	final boolean saveUserRadio() {
		// The name and stream URL are required; if either is empty the method returns false and
		// shows no message.
		final String name = getNonEmptyText(nameEditText);
		if (name == null)
			return false;

		final String streamUrl = getNonEmptyText(streamUrlEditText);
		if (streamUrl == null)
			return false;

		final String network = getNonEmptyText(networkEditText);
		final String logoUrl = getNonEmptyText(logoEditText);
		final String description = getNonEmptyText(descriptionEditText);

		// Optional fields: city and frequency fall back to empty strings and genre falls back to
		// "User defined", while network, logo and description stay null.
		String city = getNonEmptyText(cityEditText);
		city = (city == null) ? "" : city;
		String freq = getNonEmptyText(frequencyEditText);
		freq = (freq == null) ? "" : freq;
		String genre = getNonEmptyText(genreEditText);
		genre = (genre == null || genre.isEmpty()) ? "User defined" : genre;

		final Podcast podcast = new Podcast(genre, network, name, freq, streamUrl, logoUrl, description);
		podcast.setSubscribed(true);
		// A time-based feed URL such as "user_radio12345" gives the station its own key, which
		// subscribeFeed uses below.
		podcast.setFeedUrl("user_radio" + System.currentTimeMillis());
		// The city is kept in the podcast's link field.
		podcast.setLink(city);
		podcast.setType(FeedType.RADIO);

		// Sets up the database before the insert.
		DbManager.INSTANCE.init(getApplicationContext());
		final long id = DbManager.INSTANCE.categoryTable.insertCategory(podcast);
		// insertCategory returns -1 on failure; in that case nothing is subscribed and the method
		// returns false.
		if (id != -1) {
			SubscriptionManager.Instance.subscribeFeed(podcast.getFeedUrl(), false);
			// A snackbar failure is only printed, so a stored station still returns true.
			try {
				SnackbarHelper.show(findViewById(android.R.id.content),
						podcast.getTitle() + this.getString(R.string.has_been_added_to_subscription), -1, MessageType.Confirm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id != -1;
	}

	/**
	 * Empty text becomes null so callers test one case; whitespace-only text counts as filled in.
	 */
	private String getNonEmptyText(EditText editText) {
		final String text = editText.getText().toString();
		return (text.length() > 0) ? text : null;
	}
}
