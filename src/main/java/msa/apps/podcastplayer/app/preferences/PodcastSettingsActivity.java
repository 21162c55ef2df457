/*
 * Lets the user view and change per-feed settings for the podcast held in AppPreferences. Each
 * setting is read from and written to DbManager.INSTANCE.podTable keyed by feedUrl, so onCreate
 * must set podcast and feedUrl before loadViews fills the text rows. Clicking a row opens a
 * single-choice dialog over a string array with the stored position preselected, and applySetting
 * maps the chosen position back to its model value, saves it and redraws that row. Sort and
 * artwork changes are flagged in fields and reported to the static settingsListener when the
 * activity is destroyed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.ArrayList;

import msa.apps.podcastplayer.app.BaseThemeActivity;
import msa.apps.podcastplayer.app.service.FetchScheduler;
import msa.apps.podcastplayer.app.timepicker.TimeDurationPickerDialog;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.model.DisplayLimit;
import msa.apps.podcastplayer.model.EpisodeLimit;
import msa.apps.podcastplayer.model.FileSortOrder;
import msa.apps.podcastplayer.model.ItemLimit;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.RefreshInterval;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.model.TriStateSetting;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.settings.AppPreferences;

public class PodcastSettingsActivity extends BaseThemeActivity {

	/**
	 * Static, so a listener passed to setSettingsListener stays in place for every later instance
	 * until it is replaced; in this code only onDestroy reads it.
	 */
	private static SettingsChangeListener settingsListener = null;
	/**
	 * Set by saveArtwork, and tells onDestroy to report the new image URL.
	 */
	private boolean artworkChanged = false;

	Podcast podcast = null;
	String feedUrl;
	private String description;

	/**
	 * Reset in onCreate and set only by the Sort case of applySetting; together with sortOrder it
	 * decides whether onDestroy calls onSortOrderSelected.
	 */
	boolean sortChanged = false;
	/**
	 * The last order read or chosen; showSort, showSortDialog and showVirtualSortDialog overwrite
	 * it from the table each time they run.
	 */
	SortOrder sortOrder;
	/**
	 * Sort field of a virtual podcast, read from podTable.getAutoDownloadOption in showSort and
	 * showVirtualSortDialog.
	 */
	FileSortOrder sortBy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no stored podcast there is nothing to edit, so the activity closes before any
		// layout or field is set.
		podcast = AppPreferences.getPodcastType();
		if(podcast == null) {
			finish();
			return;
		}

		// A media URL accepted by isPrpPodUrl gets the virtual layout. Any row missing from the
		// chosen layout makes findViewById return null, which the show methods check for.
		if (Podcast.isPrpPodUrl(podcast.getMediaUrl())) {
			setContentView(R.layout.virtual_podcast_setting_layout);
		} else {
			setContentView(R.layout.podcast_setting_layout);
		}
		// Setup Toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		feedUrl = podcast.getFeedUrl();
		// description holds the podcast's thumbnail URL value, and it is what showDescription and
		// onDescriptionClick display.
		description = podcast.getThumbnailUrl();

		setTitle(podcast.getTitle());

		sortChanged = false;
		// Runs before loadViews, whose showPlaylist and getPlaylistIndex read
		// AppPreferences.getSortItems.
		AppPreferences.refreshSortItems(false, getApplicationContext());

		loadViews();
		setupArtworkEditButton();
	}

	@Override
	public void onDestroy() {
		// Each report fires at most once, only when its flag was raised during this visit and a
		// listener is registered.
		super.onDestroy();
		if (sortChanged && settingsListener != null)
			settingsListener.onSortOrderSelected(sortOrder);

		if (artworkChanged && settingsListener != null) {
			settingsListener.onNameSelected(podcast.getImageUrl());
		}
	}

	/**
	 * Writes the new URL to the in-memory podcast, to the copy kept in AppPreferences and to the
	 * table row for feedUrl. Exceptions are only printed, and artworkChanged is still set
	 * afterwards, so onDestroy reports whatever URL podcast now holds.
	 */
	void saveArtwork(String imageUrl) {
		try {
			podcast.setImageUrl(imageUrl);
			AppPreferences.setPodcastType(podcast);
			DbManager.INSTANCE.podTable.setImage(feedUrl, imageUrl);
			Log.w("PodcastSettingsActivity", "updateartwork " + imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		artworkChanged = true;
	}

	// Click Handler for skip beginning
	public void onSkipBeginningTimeClick(View view) {
		// Without a feed URL there is no skip time to look up.
		if (feedUrl == null)
			return;

		// The dialog opens on the stored skip time in seconds, e.g. a stored 15 shows 15 with the
		// "second" unit text.
		int skipSeconds = DbManager.INSTANCE.podTable.getSkipTime(feedUrl);

		FragmentManager fragmentManager = this.getSupportFragmentManager();

		TimeDurationPickerDialog dlg = new TimeDurationPickerDialog();
		dlg.setDialogTitle(this.getString(R.string.skip_beginning));
		dlg.setValue(skipSeconds);
		dlg.setUnitText(this.getString(R.string.second));
		dlg.setTimeSetListener(new PodcastSortChoiceListener(this));

		dlg.show(fragmentManager, "fragment_dlg");
	}

	public static void setSettingsListener(SettingsChangeListener listener) {
		settingsListener = listener;
	}

	/**
	 * Shared by every list-type setting: defIndex is the preselected row, and item tells the click
	 * listener which setting the chosen position belongs to.
	 */
	private void showChoiceDialog(int title, ListAdapter adapter, int defIndex,
			SettingItem item) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);

		dialogBuilder.setSingleChoiceItems(adapter, defIndex, new SortChoiceClickListener(this, item, adapter));
		dialogBuilder.create().show();
	}

	/**
	 * Turns a chosen list position into the stored value for item, so each position must follow
	 * the order of the string array that the dialog showed.
	 */
	void applySetting(SettingItem item, ListAdapter adapter, int index) {
		switch (item) {
		case AutoDownload:
			// The position maps through TriStateSetting.fromValue and showAutoDownload reads it
			// back with getValue, so the list order and the enum values must agree.
			TriStateSetting autoDownload = TriStateSetting.fromValue(index);
			DbManager.INSTANCE.podTable.setAutoDownloadMode(feedUrl,
					autoDownload);
			showAutoDownload();

			break;
		case AutoDownloadLimit:
			// EpisodeLimit is declared in index order, so the list position picks it directly.
			DbManager.INSTANCE.podTable.setAutoDownloadLimit(feedUrl, EpisodeLimit.values()[index]);
			break;
		case KeepDownload:
			// The list works in indexes but the table keeps the limit's value: position i is
			// stored as ItemLimit.fromIndex(i).getValue(), and showKeepDownload reverses this with
			// fromValue(...).getIndex().
			ItemLimit keepDownloadLimit = ItemLimit.fromIndex(index);

			DbManager.INSTANCE.podTable.setKeepDownloadLimit(feedUrl,
					keepDownloadLimit.getValue());
			showKeepDownload();

			break;
		case CheckFeedUpdate:
			RefreshInterval refreshInterval = RefreshInterval.fromCode(index);

			DbManager.INSTANCE.podTable.setFeedUpdateTimer(feedUrl,
					refreshInterval);

			// After this feed's interval is stored, the background fetch is rescheduled with the
			// global interval from SubscriptionManager, not the per-feed one just chosen.
			RefreshInterval newInterval = SubscriptionManager.Instance
					.getGlobalRefreshInterval();

			FetchScheduler.reschedule(getApplicationContext(), newInterval);

			showFeedUpdate();

			break;
		case Display:
			DisplayLimit displayLimit = DisplayLimit.fromIndex(index);

			DbManager.INSTANCE.podTable.setFeedDisplayNumber(feedUrl,
					displayLimit);

			showDisplay();

			break;
		case Sort:
			// sortOrder keeps the new value and sortChanged is raised, so onDestroy passes the
			// order to the listener.
			sortOrder = SortOrder.fromValue(index);

			DbManager.INSTANCE.podTable.setEpisodeSort(feedUrl, sortOrder);

			showSort();

			sortChanged = true;
			break;
		case AddToPlaylist:
			// The position indexes the same getSortItems list that showPlaylist and
			// onAddToPlaylistClick built their rows from; the table stores the tag's id.
			ArrayList<PlaylistTag> items = AppPreferences.getSortItems();
			PlaylistTag playlistTag = items.get(index);

			DbManager.INSTANCE.podTable.setDefaultPlaylist(feedUrl,
					playlistTag.getId());

			showPlaylist();

			break;
		default:
			break;
		}
	}

	/**
	 * Called from onCreate once feedUrl is set; after that, applySetting redraws only the single
	 * row it changed.
	 */
	private void loadViews() {
		showDescription();
		showAutoDownload();
		showKeepDownload();
		showFeedUpdate();

		showDisplay();
		showSort();
		showPlaylist();

		showArtworkUrl();
		showSkipTime();
		showLocation();
	}

	// Update Text View Functions
	final void showSkipTime() {
		// The number and the unit string are joined with no space, e.g. 30 followed by the
		// "second" text.
		int skipSeconds = DbManager.INSTANCE.podTable.getSkipTime(feedUrl);
		TextView textView = (TextView) findViewById(R.id.textView_skip_time);
		if (textView != null) {
			textView.setText(skipSeconds + this.getString(R.string.second));
		}
	}

	private void showAutoDownload() {
		String[] options = getResources().getStringArray(
				R.array.pod_auto_download_option_text);
		setChoiceText(R.id.text_download_option, options, DbManager.INSTANCE.podTable
				.getAutoDownloadMode(feedUrl).getValue());
	}

	private void showKeepDownload() {
		String[] options = getResources().getStringArray(
				R.array.podcast_keep_download_number_text);

		setChoiceText(R.id.text_keep_download_number, options,
				ItemLimit.fromValue(DbManager.INSTANCE.podTable.getKeepDownloadLimit(feedUrl))
						.getIndex());
	}

	private void showFeedUpdate() {
		String[] options = getResources().getStringArray(
				R.array.feed_update_frequency_option_text);

		setChoiceText(R.id.text_feed_update_option, options, 
				DbManager.INSTANCE.podTable.getFeedUpdateTimer(feedUrl).getCode());
	}

	private void showDisplay() {
		String[] options = getResources().getStringArray(
				R.array.podcast_display_number_option_text);

		setChoiceText(R.id.text_feed_display_option, options,
				DbManager.INSTANCE.podTable.getFeedDisplayNumber(feedUrl).getIndex());
	}

	final void showSort() { 
		
		// Re-reads sortOrder from the table on every call, so the field always matches the text
		// shown.
		sortOrder = DbManager.INSTANCE.podTable.getEpisodeSort(feedUrl);
		// A plain podcast shows one order label, while a virtual one combines the sort field and
		// the order.
		if (!podcast.isPrpPodcast()) {
			String[] options = getResources().getStringArray(
					R.array.pod_episode_sort_option_text);
			setChoiceText(R.id.text_feed_sort_option, options,
					sortOrder.getValue());
		} else {
			String[] options_0 = getResources().getStringArray(
					R.array.pod_virtual_episode_sort_option_text);

			sortBy = DbManager.INSTANCE.podTable.getAutoDownloadOption(feedUrl);

			TextView textView = (TextView) findViewById(R.id.text_feed_sort_option);

			if (textView != null) {
				String displayText = "";
				// A code outside the array falls back to the first label, the same as in
				// setChoiceText.
				int index = sortBy.getCode();
				if (options_0 != null) {
					if (index >= 0 && index < options_0.length)
						displayText = options_0[index];
					else
						displayText = options_0[0];
				}
				// The text reads "<field label> : <order label>", e.g. sortBy code 0 with order
				// value 1 gives options_0[0] + " : " + options_1[1].
				displayText += " : ";
				index = sortOrder.getValue();

				String[] options_1 = null;
				// The order labels depend on the field: BY_PUB_DATE uses the normal episode sort
				// texts, and any other field uses the A-Z texts.
				if (sortBy == FileSortOrder.BY_PUB_DATE) {
					options_1 = getResources().getStringArray(
							R.array.pod_episode_sort_option_text);
				} else {
					options_1 = getResources().getStringArray(
							R.array.pod_episode_sort_a_z_option_text);
				}

				if (options_1 != null) {

					if (index >= 0 && index < options_1.length)
						displayText += options_1[index];
					else
						displayText += options_1[0];
				}

				textView.setText(displayText);
			}
		}
	}

	private void showPlaylist() {
		// Labels come from each tag's name in list order, so their positions match the positions
		// that applySetting uses for AddToPlaylist.
		ArrayList<PlaylistTag> items = AppPreferences.getSortItems();
		String[] options = new String[items.size()];

		int index = 0;
		for (PlaylistTag item : items) {
			options[index] = new String(item.getName());
			++index;
		}

		setChoiceText(R.id.text_default_playlist, options, getPlaylistIndex());
	}

	/**
	 * Shows the label at index, or the first label for any index outside the array, e.g. index 7
	 * with four options shows options[0]. A null array clears the text.
	 */
	private void setChoiceText(int textViewID, String[] options, int index) {
		TextView textView = (TextView) findViewById(textViewID);
		if (textView != null) {
			if (options == null) {
				textView.setText("");
			} else {
				if (index >= 0 && index < options.length) {
					textView.setText(options[index]);
				} else {
					textView.setText(options[0]);
				}
			}
		}
	}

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

	private void showLocation() {
		TextView textView = (TextView) findViewById(R.id.text_virtual_pod_location);
		if (textView != null) {
			try {
				// The virtual podcast's media URL carries the "[@prp_pod]" marker, and removing it
				// leaves the folder path. An exception, such as the NullPointerException from a
				// null media URL, is printed and leaves the text unchanged.
				String folderPath = podcast.getMediaUrl();
				folderPath = folderPath.replace("[@prp_pod]", "");
				textView.setText(folderPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Click Handler for Auto Download
	public void onAutoDownloadClick(View view) {
		String[] options = getResources().getStringArray(
				R.array.pod_auto_download_option_text);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		// Preselects the stored mode's value, the same number showAutoDownload uses to pick its
		// label.
		showChoiceDialog(
				R.string.auto_download,
				adapter,
				DbManager.INSTANCE.podTable.getAutoDownloadMode(feedUrl).getValue(),
				SettingItem.AutoDownload);
	}

	public void onAutoDownloadLimitClick(View view) {
		String[] options = getResources().getStringArray(
				R.array.feed_auto_download_size);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		// The stored limit's index picks the preselected row, and applySetting turns the chosen
		// row back through EpisodeLimit.values().
		showChoiceDialog(R.string.auto_download_limit, adapter,
				DbManager.INSTANCE.podTable.getAutoDownloadLimit(feedUrl).getIndex(),
				SettingItem.AutoDownloadLimit);
	}

	public void onKeepDownloadLimitClick(View view) {
		String[] options = getResources().getStringArray(
				R.array.podcast_keep_download_number_text);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		showChoiceDialog(R.string.keep_download, adapter,
				ItemLimit.fromValue(DbManager.INSTANCE.podTable.getKeepDownloadLimit(feedUrl))
						.getIndex(), SettingItem.KeepDownload);
	}

	public void onCheckFeedUpdateClick(View view) {
		String[] options = getResources().getStringArray(
				R.array.feed_update_frequency_option_text);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		showChoiceDialog(
				R.string.check_feed_update,
				adapter,
				DbManager.INSTANCE.podTable.getFeedUpdateTimer(feedUrl).getCode(),
				SettingItem.CheckFeedUpdate);
	}

	public void onDisplayClick(View view) {
		String[] options = getResources().getStringArray(
				R.array.podcast_display_number_option_text);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		showChoiceDialog(R.string.display, adapter, DbManager.INSTANCE.podTable
				.getFeedDisplayNumber(feedUrl).getIndex(), SettingItem.Display);
	}

	public void onSortClick(View view) {
		// A plain podcast gets a list dialog, and a virtual one gets a radio dialog with separate
		// groups for field and order.
		if (!podcast.isPrpPodcast()) {
			showSortDialog();
		} else {
			showVirtualSortDialog();
		}
	}

	public void showSortDialog() {
		String[] options = getResources().getStringArray(
				R.array.pod_episode_sort_option_text);

		ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, options);

		// Re-read so the preselected row reflects the table even if sortOrder changed after
		// loading.
		sortOrder = DbManager.INSTANCE.podTable.getEpisodeSort(feedUrl);
		showChoiceDialog(R.string.sort, adapter, sortOrder.getValue(),
				SettingItem.Sort);
	}

	private void showVirtualSortDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.sort_by);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialog_view = inflater.inflate(
				R.layout.virtual_podcast_setting_sort_dlg, null);
		dialogBuilder.setView(dialog_view);

		// Both the field and the order are read fresh from the table before any radio button is
		// set.
		sortBy = DbManager.INSTANCE.podTable.getAutoDownloadOption(feedUrl);

		final RadioGroup radioGroup = (RadioGroup) dialog_view
				.findViewById(R.id.radiogroup_sort_by);

		final RadioButton radioByDate = (RadioButton) dialog_view
				.findViewById(R.id.radioButton_by_date);

		final RadioButton radioByName = (RadioButton) dialog_view
				.findViewById(R.id.radioButton_by_filename);

		final RadioButton radioNew = (RadioButton) dialog_view
				.findViewById(R.id.radioButton_order_new);

		final RadioButton radioOld = (RadioButton) dialog_view
				.findViewById(R.id.radioButton_order_old);

		// One field button is checked only when sortBy is BY_PUB_DATE or BY_FILE_NAME, and the
		// order buttons' labels follow that field. SortRadioGroupListener is given the two order
		// buttons for any later field change.
		radioByDate.setChecked(sortBy == FileSortOrder.BY_PUB_DATE);
		radioByName.setChecked(sortBy == FileSortOrder.BY_FILE_NAME);

		if (radioByDate.isChecked()) {
			radioNew.setText(R.string.newest_first);
			radioOld.setText(R.string.oldest_first);
		} else if (radioByName.isChecked()) {
			radioNew.setText(R.string.sort_asc);
			radioOld.setText(R.string.sort_desc);
		}

		radioGroup
				.setOnCheckedChangeListener(new SortRadioGroupListener(this,
						radioNew, radioOld));

		sortOrder = DbManager.INSTANCE.podTable.getEpisodeSort(feedUrl);

		// Any order other than NEWEST_FIRST or OLDEST_FIRST leaves both order buttons unchecked.
		radioNew.setChecked(sortOrder == SortOrder.NEWEST_FIRST);
		radioOld.setChecked(sortOrder == SortOrder.OLDEST_FIRST);

		// Besides this activity, the confirm listener is given only radioByDate and radioNew.
		dialogBuilder
				.setPositiveButton(R.string.ok,
						new SortDialogConfirmListener(this, radioByDate,
								radioNew))
				.setNegativeButton(R.string.cancel,
						new EmptyPodcastDialogListener(this));

		dialogBuilder.show();
	}

	public void onAddToPlaylistClick(View view) {
		ArrayList<PlaylistTag> items = AppPreferences.getSortItems();
		ListAdapter adapter = new ArrayAdapter<PlaylistTag>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, items);

		int index = getPlaylistIndex();

		showChoiceDialog(R.string.add_to_playlist, adapter, index,
				SettingItem.AddToPlaylist);
	}

	/**
	 * Finds the position of the tag whose id equals the feed's default playlist. If no tag
	 * matches, the loop ends at size and the first tag is used, e.g. three tags with no match give
	 * 3 and then 0.
	 */
	private int getPlaylistIndex() {
		ArrayList<PlaylistTag> items = AppPreferences.getSortItems();
		int index = 0;
		long uuid = DbManager.INSTANCE.podTable.getDefaultPlaylist(feedUrl);

		int size = items.size();
		for (index = 0; index < size; ++index) {
			PlaylistTag item = items.get(index);

			if (item.getId() == uuid)
				break;
		}

		if (index >= size)
			index = 0;

		return index;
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
		imageView.setOnClickListener(new ClearPodcastTextClickListener(this,
				folderPathEditTxt));

		Button buttonBrowse = (Button) dialog_view
				.findViewById(R.id.button_select_image);

		buttonBrowse.setOnClickListener(new BrowsePodcastFolderClickListener(
				this, folderPathEditTxt));

		alertDlg.setView(dialog_view);

		alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new PodcastTextConfirmListener(this, folderPathEditTxt));

		alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel), new EmptyPodcastClickListener(this));

		alertDlg.show();
	}

	public void onDescriptionClick(View view) {
		LayoutInflater inflater = this.getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.podcast_setting_dialog_info, null);
		// Lookups in the inflated info layout are wrapped, so a failure there is printed and the
		// dialog is still shown.
		try {
			final TextView rssAddress = (TextView) dialog_view
					.findViewById(R.id.text_rss);

			// LinkMovementMethod lets links inside the description text respond to taps.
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
		dialogBuilder.setPositiveButton("Close", new DismissPodcastDialogListener(this));
		dialogBuilder.show();
	}

	private void setupArtworkEditButton() {
		// There is no null check here, so both possible layouts must contain
		// imageButton_edit_artwork.
		ImageButton buttonEdit = (ImageButton) findViewById(R.id.imageButton_edit_artwork);
		buttonEdit.setOnClickListener(new UpdatePodcastArtworkClickListener(this));
	}
}
