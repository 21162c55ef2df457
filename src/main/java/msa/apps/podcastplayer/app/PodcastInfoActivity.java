/*
 * Shows one podcast's details, passed in as the serialized "podSource" extra, and lets the user
 * subscribe or unsubscribe. onCreate finishes the activity at once when the intent or the extra is
 * missing or unreadable, so later methods find podcast set. The button label starts from
 * SubscriptionManager's cache. Listener classes route clicks to toggleSubscription or, through a
 * confirmation dialog, to unsubscribe, and both change the label first and then hand the feed URL
 * to a background thread.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.image.ImageUtils;
import nls.apps.ui.htmltextview.HtmlTextView;

public class PodcastInfoActivity extends BaseThemeActivity {

	Podcast podcast;
	private Button subscribeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_info);

		final Intent intent = getIntent();
		if (intent == null) {
			this.finish();
			return;
		}

		try {
			// A failed cast or deserialization is caught and leaves podcast null, which the next
			// check turns into finishing the activity.
			podcast = (Podcast) intent.getSerializableExtra("podSource");
		} catch (Exception x) {
			x.printStackTrace();
		}

		if (podcast == null) {
			this.finish();
			return;
		}

		final ImageView image = (ImageView) findViewById(R.id.image_rss);
		final TextView title = (TextView) findViewById(R.id.textView_playlist_title);
		final TextView network = (TextView) findViewById(R.id.textView_network);
		final HtmlTextView playlistInfo = (HtmlTextView) findViewById(R.id.textView_feed_url);
		final HtmlTextView podcastDescription = (HtmlTextView) findViewById(R.id.podcast_item_summary);
		title.setText(podcast.getTitle());
		podcastDescription.setHtmlFromString(podcast.getThumbnailUrl(), false);
		network.setText(podcast.getSummary());
		// The media URL is wrapped in an anchor so it renders as a tappable link.
		playlistInfo.setHtmlFromString(
				"<a href=\"" + podcast.getMediaUrl() + "\">"
						+ podcast.getMediaUrl() + "</a>", true);
		final String imageUrl = podcast.getImageUrl();
		ImageUtils.displayBlurred(getApplicationContext(), image, 500, null,
				R.drawable.default_image_small, imageUrl);
		image.setColorFilter(0x80000000);

		final boolean subscribed = SubscriptionManager.Instance
				.isCached(podcast.getFeedUrl());
		subscribeButton = (Button) findViewById(R.id.btnSubscribe);

		setSubscribedState(subscribed);
		subscribeButton.setOnClickListener(new SubscriptionToggleListener(this));
	}

	/**
	 * The dialog itself changes nothing; Yes goes to ConfirmUnsubscribeListener and No to
	 * PodcastInfoDismissListener.
	 */
	final void showRemoveSubscriptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.remove_subscription_);
		builder.setPositiveButton(R.string.yes, new ConfirmUnsubscribeListener(
				this));
		builder.setNegativeButton(R.string.no, new PodcastInfoDismissListener(
				this));
		builder.create().show();
	}

	public void unsubscribe() {
		setSubscribedState(false);
		final String feedUrl = podcast.getFeedUrl();
		if (feedUrl != null) {
			try {
				showMessage(getString(R.string.unsubscribed));
			} catch (Exception x) {
				x.printStackTrace();
			}
			new SubscribeThread(this, feedUrl).start();
		}
	}

	/**
	 * The cached state is read before the flip, so the message names the new state: a cached feed
	 * switches the label to subscribe and shows the unsubscribed message. The label flips even for
	 * a null feed URL, but the message and the thread need a non-null one.
	 */
	final void toggleSubscription() {
		final boolean subscribed = SubscriptionManager.Instance
				.isCached(podcast.getFeedUrl());
		setSubscribedState(!(subscribed));
		final String feedUrl = podcast.getFeedUrl();
		if (feedUrl != null) {
			try {
				if (subscribed)
					showMessage(getString(R.string.unsubscribed));
				else
					showMessage(getString(R.string.subscribed));
			} catch (Exception x) {
				x.printStackTrace();
			}
			new ToggleSubscriptionThread(this, feedUrl).start();
		}
	}

	/**
	 * The label names what the next click does, so a subscribed podcast shows unsubscribe.
	 */
	private void setSubscribedState(boolean subscribed) {
		if (subscribed) {
			subscribeButton.setText(R.string.unsubscribe);
		} else {
			subscribeButton.setText(R.string.subscribe);
		}
	}

	protected void showMessage(String msg) {
		try {
			SnackbarHelper.show(findViewById(android.R.id.content), msg,
					-1, MessageType.Confirm);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
