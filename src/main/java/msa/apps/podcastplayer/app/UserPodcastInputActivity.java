/*
 * Adds a user-defined podcast in two steps: fetch a feed address to fill in its details, then save
 * the entry as a subscription. The address can be typed in, or it can arrive through a VIEW or
 * SEND intent, which fills the fetch field and starts fetchFeed at once. fetchFeed shows the
 * progress bar and starts PodcastLookupTask. loadFeedInfo downloads and parses a feed into a
 * PodcastInfo, and addPodcast reads the edit fields, inserts the podcast into the database and
 * subscribes it. The package-private views are shared with the listener and task classes that
 * drive these steps.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydevex.app.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.util.NetworkUtils;
import msa.apps.podcastplayer.util.OrientationUtils;
import msa.apps.podcastplayer.util.StreamFetcher;
import msa.apps.podcastplayer.util.TimeFormatter;

public class UserPodcastInputActivity extends BaseThemeActivity {

	EditText titleInput;
	EditText networkInput;
	EditText xmlInput;
	EditText imageInput;
	EditText descriptionInput;
	private EditText genreInput;
	EditText xmlFetchInput;
	View fetchLayout;
	View infoTable;
	View progressBar;
	Button addButton;

	private final String itpcScheme = "itpc";
	private final String httpScheme = "http";

	private Button fetchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_podcast);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);
		setTitle(R.string.add_user_podcast);

		if (AppPreferences.getLockScreenRotation()) {
			if (OrientationUtils.isLandscape(getApplicationContext()))
				OrientationUtils.setLandscape(this);
			else
				OrientationUtils.setPortrait(this);
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		fetchLayout = findViewById(R.id.add_podcast_fetch_layout);
		infoTable = findViewById(R.id.add_podcast_info_table);
		progressBar = findViewById(R.id.progressBar_fetch_feed);
		// Only the fetch step starts visible; the info table, progress bar and add button stay
		// hidden until later steps show them.
		infoTable.setVisibility(View.GONE);
		fetchLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		addButton = (Button) findViewById(R.id.button_add_pod);
		addButton.setOnClickListener(new ConfirmClickListener(this));
		addButton.setVisibility(View.GONE);

		fetchButton = (Button) findViewById(R.id.button_fetch_feed);
		fetchButton.setOnClickListener(new SubmitClickListener(this));

		((Button) findViewById(R.id.button_close_pod))
				.setOnClickListener(new CancelPodcastInputClickListener(this));

		((ImageView) findViewById(R.id.imageView_select_image_on_device))
				.setOnClickListener(new BrowseClickListener(this));
		titleInput = (EditText) findViewById(R.id.editText_apod_title);
		networkInput = (EditText) findViewById(R.id.editText_apod_network);
		xmlInput = (EditText) findViewById(R.id.editText_apod_xml);
		imageInput = (EditText) findViewById(R.id.editText_apod_img);
		descriptionInput = (EditText) findViewById(R.id.editText_apod_desc);
		genreInput = (EditText) findViewById(R.id.editText_apod_genre);
		xmlFetchInput = (EditText) findViewById(R.id.editText_apod_xml_fetch);

		final Intent intent = getIntent();
		if (intent != null) {
			String action = null;
			// VIEW intents carry the address as their data URI and SEND intents carry it as plain
			// text; any other action fills in nothing.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				action = getIntent().getDataString();
			} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
				action = intent.getStringExtra(Intent.EXTRA_TEXT);
			}
			if (action != null) {
				xmlFetchInput.setText(action);
				fetchFeed(action);
			}
		}

	}

	void fetchFeed(String xmlInput) {
		if (xmlInput.startsWith(itpcScheme))
			xmlInput = httpScheme + xmlInput.substring(itpcScheme.length());
		progressBar.setVisibility(View.VISIBLE);
		new PodcastLookupTask(UserPodcastInputActivity.this, xmlInput)
				.execute(new Void[0]);
	}

	/**
	 * Needs both a title and a feed address; if either field is empty, readText gives null,
	 * nothing is saved and false is returned.
	 */
	final boolean addPodcast() {
		boolean added = false;
		final String title = readText(titleInput);
		if (title != null) {
			String xmlAddress = readText(xmlInput);
			if (xmlAddress != null) {
				if (xmlAddress.startsWith(itpcScheme))
					xmlAddress = httpScheme + xmlAddress.substring(itpcScheme.length());

				final String network = readText(networkInput);
				final String image = readText(imageInput);
				final String description = readText(descriptionInput);
				String genre = readText(genreInput);
				if (genre == null || genre.isEmpty())
					genre = "User defined";

				final Podcast podcast = new Podcast(genre, network, title,
						title, xmlAddress, image, description);
				podcast.setSubscribed(true);
				// The stored feed URL is "user_pod" plus the current time in milliseconds, a key
				// of its own for this entry, while the typed address went into the constructor;
				// this key is then used to subscribe.
				podcast.setFeedUrl("user_pod" + System.currentTimeMillis());
				podcast.setType(FeedType.PODCAST);

				DbManager.INSTANCE.init(getApplicationContext());
				final long feedId = DbManager.INSTANCE.categoryTable
						.insertCategory(podcast);

				// insertCategory signals failure with -1; only a real row id subscribes the feed,
				// shows the confirmation and makes the method return true.
				if (feedId != -1) {
					SubscriptionManager.Instance.subscribeFeed(
							podcast.getFeedUrl(), false);
					try {
						SnackbarHelper.show(findViewById(android.R.id.content),
								podcast.getTitle()
										+ getString(R.string.has_been_added_to_subscription),
								-1, MessageType.Confirm);
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
				added = feedId != -1;

			}
		}
		return added;
	}

	/**
	 * Empty text becomes null, so callers test only for null; whitespace-only text is kept as it
	 * is.
	 */
	String readText(EditText editText) {
		String tmp = editText.getText().toString();
		if (tmp.length() <= 0)
			tmp = null;
		return tmp;

	}

	PodcastInfo loadFeedInfo(final Context context, String feedUrl) {
		PodcastInfo feedInfo = null;
		// With the Wi-Fi-only preference set and no Wi-Fi, a notice is shown and null returned
		// before any network access.
		if (AppPreferences.getFeedUpdateWifiOnly()) {
			if (!NetworkUtils.isWifiConnected(context)) {
				try {
					SnackbarHelper.show(findViewById(android.R.id.content),
							getString(R.string.no_wifi_available_),
							-1, MessageType.Info);
				} catch (Exception x) {
					x.printStackTrace();
				}
				return null;
			}
		}
		PodcastFeedHandler handler = null;
		// Any download or parse failure is swallowed and leaves handler null, so callers get the
		// same null as in the Wi-Fi case.
		try {
			handler = parseFeed(feedUrl);
		} catch (Exception x) {

		}
		if (handler != null) {
			feedInfo = new PodcastInfo(UserPodcastInputActivity.this);
			feedInfo.title = handler.getTitle();
			feedInfo.description = handler.getDescription();
			feedInfo.imageUrl = handler.getImageUrl();
			feedInfo.author = handler.getAuthor();
		}
		return feedInfo;
	}

	private PodcastFeedHandler parseFeed(String url) throws IOException,
			ParserConfigurationException, SAXException {
		PodcastFeedHandler feedParser = null;

		final String uriString = url;
		// A null or empty address returns null before any parser is built.
		if (uriString == null || uriString.length() == 0)
			return null;
		try {
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler matches elements by local name, which only a namespace-aware parser fills
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();

			final XMLReader xr = sp.getXMLReader();
			// external entities of a downloaded feed are never loaded
			xr.setEntityResolver(new EntityResolver() {

				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			feedParser = new PodcastFeedHandler(UserPodcastInputActivity.this);
			xr.setContentHandler(feedParser);

			InputStream stream = StreamFetcher.fetchStream(url);
			BufferedInputStream bis = new BufferedInputStream(stream);
			// UTF-8 is used both when detection throws and when the detected name is not a
			// supported charset.
			String encoding = "utf-8";
			try {
				encoding = TimeFormatter.detectEncoding(bis);
			} catch (Exception x) {
				x.printStackTrace();
			}

			InputStreamReader in = null;
			try {
				in = new InputStreamReader(bis, encoding);

			} catch (UnsupportedEncodingException e) {
				in = new InputStreamReader(bis, "utf-8");

			}
			final InputSource source = new InputSource();
			source.setCharacterStream(in);

			// An ItemFoundException from the handler ends parsing early and counts as success,
			// returning the handler with whatever it has gathered so far; other parse errors go up
			// to the caller.
			xr.parse(source);
		} catch (ItemFoundException success) {
		}

		return feedParser;
	}
}
