/*
 * Shows a radio entry's description and artwork URL for the podcast held in AppPreferences, and
 * lets the user change the artwork. onCreate loads the podcast, copies its feed URL and thumbnail
 * value into fields and fills both rows. The artwork dialog prefills the current URL, and
 * saveArtwork stores the new one in the podcast, in AppPreferences and in
 * DbManager.INSTANCE.podTable. If the artwork changed, the static StringResultListener receives
 * the new image URL when the activity is destroyed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.app.BaseThemeActivity;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;

public class RadioSettingsActivity extends BaseThemeActivity {

	/**
	 * Static, so it stays in place across instances until setSettingsListener replaces it; in this
	 * code only onDestroy reads it.
	 */
	private static StringResultListener settingsListener = null;
	private boolean artworkChanged = false;

	private Podcast podcast;
	private String feedUrl;
	private String description;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.radio_setting_layout);

		// Setup Toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// With no stored podcast the activity closes. The layout and toolbar are already set by
		// this point, but none of the fields are.
		podcast = AppPreferences.getPodcastType();
		if (podcast == null) {
			finish();
			return;
		}

		feedUrl = podcast.getFeedUrl();

		// description holds the podcast's thumbnail URL value, which showDescription and
		// onDescriptionClick both display.
		description = podcast.getThumbnailUrl();

		setTitle(podcast.getTitle());

		loadViews();
		setupArtworkEditButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Reports only when saveArtwork ran during this visit and a listener is registered.
		if (artworkChanged && settingsListener != null) {
			settingsListener.onStringSelected(podcast.getImageUrl());
		}
	}

	/**
	 * Exceptions from the three writes are printed, and artworkChanged is still set, so onDestroy
	 * reports whatever URL podcast now holds.
	 */
	void saveArtwork(String imageUrl) {
		try {
			podcast.setImageUrl(imageUrl);
			AppPreferences.setPodcastType(podcast);
			DbManager.INSTANCE.podTable.setImage(feedUrl, imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		artworkChanged = true;
	}


	public static void setSettingsListener(StringResultListener listener) {
		settingsListener = listener;
	}

	private void loadViews() {
		showDescription();
		showArtworkUrl();
	}

	// Update Text View Functions

	final void showArtworkUrl() {
		TextView textView = (TextView) findViewById(R.id.text_update_artwork);
		if (textView != null) {
			textView.setText(podcast.getImageUrl());
		}
	}

	private void showDescription() {
		TextView textView = (TextView) findViewById(R.id.text_description);
		if (textView != null) {
			textView.setText(description);
		}
	}

	public void onUpdateArtworkClick(View view) {
		AlertDialog alertDlg = (new AlertDialog.Builder(this)).create();

		alertDlg.setTitle(R.string.update_artwork);

		LayoutInflater inflater = getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.update_artwork_dlg, null);

		final EditText folderPathEditTxt = (EditText) dialog_view
				.findViewById(R.id.editText_artwork_uri_input);

		String folderPath = podcast.getImageUrl();

		// The current URL is prefilled and fully selected, so typing replaces it; a null or empty
		// URL leaves the field blank.
		if (folderPath != null && folderPath.length() > 0) {
			folderPathEditTxt.setText(folderPath);
			folderPathEditTxt.setSelection(0, folderPath.length());
		}

		ImageView imageView = (ImageView) dialog_view
				.findViewById(R.id.imageView_delete);
		imageView.setOnClickListener(new ClearTextClickListener(this, folderPathEditTxt));

		Button buttonBrowse = (Button) dialog_view
				.findViewById(R.id.button_select_image);

		buttonBrowse.setOnClickListener(new BrowseFolderClickListener(this,
				folderPathEditTxt));

		alertDlg.setView(dialog_view);

		alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new ConfirmTextDialogListener(this, folderPathEditTxt));

		alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel), new EmptyRadioDialogListener(this));

		alertDlg.show();
	}

	public void onDescriptionClick(View view) {
		LayoutInflater inflater = this.getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.podcast_setting_dialog_info, null);
		// A failure while filling the info view is printed and the dialog is still shown.
		try {
			final TextView rssAddress = (TextView) dialog_view
					.findViewById(R.id.text_rss);

			rssAddress.setMovementMethod(LinkMovementMethod.getInstance());
			rssAddress.setText(description);

			String art = podcast.getImageUrl();

			ImageView imageView = (ImageView) dialog_view
					.findViewById(R.id.image_rss);

			ImageUtils.display(getApplicationContext(), imageView, 88, null,
					new String[]{art});

		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialog_view);
		dialogBuilder.setTitle(R.string.description);
		dialogBuilder.setPositiveButton("Close", new DismissRadioDialogListener(this));
		dialogBuilder.show();
	}

	private void setupArtworkEditButton() {
		ImageButton buttonEdit = (ImageButton) findViewById(R.id.imageButton_edit_artwork);
		buttonEdit.setOnClickListener(new UpdateRadioArtworkClickListener(this));
	}

}
