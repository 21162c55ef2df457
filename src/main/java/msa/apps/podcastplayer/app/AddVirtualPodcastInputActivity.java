/*
 * A screen that creates a podcast backed by a folder on the device. onCreate binds the title,
 * image and description fields and four click listeners. showFolderChooser opens a full-screen
 * file browser rooted at external storage. saveVirtualPodcast builds the podcast from the fields
 * and the folder button's tag, inserts it, subscribes it and shows a snackbar.
 */
package msa.apps.podcastplayer.app;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;

/**
 * Adds a virtual podcast: a folder on the device whose media files become its episodes. The folder
 * button's tag holds the feed address, "[@prp_pod]" followed by the folder path.
 */
public class AddVirtualPodcastInputActivity extends BaseThemeActivity {

	EditText titleInput;
	EditText imageInput;
	EditText descriptionInput;
	Button folderButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_virtual_podcast);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		// If the layout has no toolbar view, no support action bar is set.
		if (toolbar != null)
			setSupportActionBar(toolbar);
		setTitle(R.string.add_user_podcast);

		titleInput = (EditText) findViewById(R.id.editText_apod_title);
		imageInput = (EditText) findViewById(R.id.editText_apod_img);
		descriptionInput = (EditText) findViewById(R.id.editText_apod_desc);
		folderButton = (Button) findViewById(R.id.button_select_folder);
		folderButton.setOnClickListener(new AddVirtualPodcastClickListener(this));
		findViewById(R.id.imageView_select_image_on_device).setOnClickListener(new VirtualPodcastAddClickListener(this));
		findViewById(R.id.button_add_pod).setOnClickListener(new SaveVirtualPodcastClickListener(this));
		findViewById(R.id.button_close_pod).setOnClickListener(new CancelVirtualPodcastClickListener(this));
	}

	final void showFolderChooser() {
		FileBrowserDialog dialog = new FileBrowserDialog(this,
				Environment.getExternalStorageDirectory().getAbsolutePath(), new VirtualPodcastFolderCallback(this));
		dialog.setShowSaveDirectory(false);
		dialog.show();
		// The layout is set after show, making the dialog fill the screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Returns true only when a title and a folder are given and the database insert returns an id
	 * other than -1.
	 */
	final boolean saveVirtualPodcast() {
		final String title = readText(titleInput);
		final String folder = (String) folderButton.getTag();
		// An empty title counts as missing because readText turns empty text into null. A button
		// with no tag returns false in the same way.
		if (title == null || folder == null)
			return false;

		final Podcast podcast = new Podcast("User defined", null, title, title, folder,
				readText(imageInput), readText(descriptionInput));
		podcast.setSubscribed(true);
		// The feed URL is made unique with the millisecond clock, for example user_pod followed by
		// the current time. subscribeFeed uses it as the key.
		podcast.setFeedUrl("user_pod" + System.currentTimeMillis());
		podcast.setType(FeedType.PODCAST);

		DbManager.INSTANCE.init(getApplicationContext());
		final long id = DbManager.INSTANCE.categoryTable.insertCategory(podcast);
		// Only a successful insert subscribes the feed and shows the snackbar.
		if (id != -1) {
			SubscriptionManager.Instance.subscribeFeed(podcast.getFeedUrl(), false);
			try {
				// A snackbar that fails to show is only printed and does not change the result.
				SnackbarHelper.show(findViewById(android.R.id.content),
						title + getString(R.string.has_been_added_to_subscription), -1, MessageType.Confirm);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return id != -1;
	}

	private String readText(EditText editText) {
		String text = editText.getText().toString();
		// Empty fields become null, so the optional image and description are passed on as null
		// rather than as empty strings.
		return text.length() == 0 ? null : text;
	}
}
