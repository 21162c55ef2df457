/*
 * Dialog that browses directories and hands the chosen one to a FileChooserListener. The
 * constructor keeps the start path only if it exists. onCreate falls back to external storage or
 * the root, lists the readable subdirectories and binds them to a list. Tapping a folder, the up
 * button or the path label changes currentDirectory, then refreshes the entries, notifies the
 * adapter and updates the path view in that order. The helper listener classes work through this
 * dialog's package-private fields.
 */
package msa.apps.podcastplayer.app;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import msa.apps.podcastplayer.util.FileUtils;

public class FileBrowserDialog extends Dialog {

	public FileBrowserDialog(Context activity, String path,
			FileChooserListener callback) {
		super(activity);

		// A missing path sets currentDirectory to null so that initDefaultDirectory picks a
		// fallback. If File throws, for example on a null path, the exception is printed and
		// currentDirectory also stays null.
		try {
			currentDirectory = new File(path);
			if (!currentDirectory.exists()) {
				currentDirectory = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.callback = callback;
	}

	ArrayAdapter adapter;
	/**
	 * Subfolder name that is appended to the path in the save label and passed as fileName to the
	 * callback. It is set in onCreate.
	 */
	String saveSubdirectory;
	/**
	 * Cleared and refilled in place. The adapter is built once over this same list and picks up
	 * each refresh after notifyDataSetChanged.
	 */
	List entries = new ArrayList();
	File currentDirectory = null;
	/**
	 * Read by DirectoryFilter. When false, hidden folders are left out.
	 */
	boolean showHiddenFiles = false;
	/**
	 * When false, onCreate hides the save label and updateDirectoryView skips the label and the
	 * save button's enable check. It must be set before show().
	 */
	private boolean showSaveDirectory = true;
	FileChooserListener callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		setTitle("Select directory");
		this.saveSubdirectory = "SydeVex/";
		TextView saveDirectoryView = (TextView) findViewById(R.id.saveDirectoryTextView);
		if (saveDirectoryView != null && !showSaveDirectory) {
			saveDirectoryView.setVisibility(View.GONE);
		}
		setupButtons();
		// Order matters: a directory must be chosen before listing, and the adapter must exist
		// before the list view is bound to it.
		this.initDefaultDirectory();
		this.refreshEntries();
		this.createAdapter();
		this.setupListView();
		this.updateDirectoryView();
	}

	public void setupButtons() {
		((Button) findViewById(R.id.button_set_dir)).setOnClickListener(new SaveClickListener(this));
		((ImageButton) findViewById(R.id.imageButton_folder_up_parent))
				.setOnClickListener(new UpClickListener(this));
		((TextView) findViewById(R.id.currentDirectoryTextView))
				.setOnClickListener(new PathClickListener(this));
		// cancel
		((Button) findViewById(R.id.button_cancel_dir)).setOnClickListener(new CancelClickListener(this));
	}

	private void initDefaultDirectory() {
		// Used only when no start path survived: external storage if it is a readable directory,
		// otherwise the filesystem root.
		if (this.currentDirectory == null) {
			if (Environment.getExternalStorageDirectory().isDirectory()
					&& Environment.getExternalStorageDirectory().canRead()) {
				this.currentDirectory = Environment
						.getExternalStorageDirectory();
			} else {
				this.currentDirectory = new File("/");
			}
		}
	}

	/**
	 * Shared by the up button and the path label. At the root getParentFile is null, so the same
	 * directory is listed again.
	 */
	final void navigateUp() {
		this.moveToParent();
		this.refreshEntries();
		this.adapter.notifyDataSetChanged();
		this.updateDirectoryView();
	}

	private void moveToParent() {
		if (this.currentDirectory != null
				&& currentDirectory.getParentFile() != null) {
			this.currentDirectory = currentDirectory.getParentFile();
			this.entries.clear();
		}
	}

	final void updateDirectoryView() {
		TextView view = (TextView) findViewById(R.id.currentDirectoryTextView);
		// Needs a non-null currentDirectory, which onCreate provides before the first call.
		view.setText(this.currentDirectory.getAbsolutePath());
		ColorStateList colorList = view.getTextColors();
		// Default color of the path label. It is reused for the save label when the folder is
		// writable.
		int color = colorList.getDefaultColor();
		if (showSaveDirectory) {
			// For example, /sdcard with SydeVex/ displays as /sdcard/SydeVex, because File drops
			// the trailing separator.
			File saveDirectory = new File(this.currentDirectory + "/"
					+ this.saveSubdirectory);
			// Whether the current folder, not the subfolder, is writable decides the save button's
			// state and the label's text and color, which is red when the folder is not writable.
			boolean dirWritable = FileUtils.canWriteToDir(currentDirectory);
			((Button) findViewById(R.id.button_set_dir))
					.setEnabled(dirWritable);

			String saveDirectoryText = null;
			if (dirWritable) {
				saveDirectoryText = getContext().getString(
						R.string.save_podcast_to_)
						+ "\n"
						+ saveDirectory.getAbsolutePath();
			} else {
				saveDirectoryText = getContext().getString(
						R.string.error_selected_folder_is_not_writable);
			}

			TextView sdTextView = (TextView) findViewById(R.id.saveDirectoryTextView);
			sdTextView.setText(saveDirectoryText);
			if (dirWritable)
				sdTextView.setTextColor(color);
			else
				sdTextView.setTextColor(Color.RED);
		}
	}

	private void setupListView() {
		ListView listView = (ListView) findViewById(R.id.fileListView);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new EntryClickListener(this));
	}

	final void refreshEntries() {
		if (this.currentDirectory != null) {
			int i;
			try {
				// Creates the directory if it is missing. A SecurityException is logged, and the
				// existence check below handles the outcome.
				currentDirectory.mkdirs();
			} catch (SecurityException e) {
				Log.e("FileBrowserDialog", "unable to write on the sd card ");
			}
			// Entries are cleared before the readability check, so an unreadable folder shows an
			// empty list.
			this.entries.clear();
			if (!currentDirectory.exists() || !currentDirectory.canRead()) {
				/* current directory does not exist or cannot be accessed */
				Log.e("FileBrowserDialog",
						"path does not exist or cannot be read");
				return;
			}

			DirectoryFilter dfilter = new DirectoryFilter(this);

			String[] filelist = currentDirectory.list(dfilter);

			ImageButton button = (ImageButton) findViewById(R.id.imageButton_folder_up_parent);

			if (button != null) {
				String parent = this.currentDirectory.getParent();
				// The up button is disabled at the filesystem root, where getParent is null.
				button.setEnabled(parent != null);
			}

			if (filelist != null) {
				for (i = 0; i < filelist.length; i++) {
					String filename = filelist[i];
					File file = new File(this.currentDirectory, filename);

					boolean isReadable = file.canRead();
					int imagePath = file.isDirectory() ? (isReadable ? R.drawable.folder_36
							: R.drawable.folder_gray_36)
							: R.drawable.folder_36;
					entries.add(new FileBrowserPanelItem(this, filename,
							imagePath, isReadable));
				}
				// Sorted with FileBrowserPanelItemComparator. Lists of zero or one entry are left
				// as they are.
				if (entries.size() > 1)
					Collections.sort(this.entries,
							new FileBrowserPanelItemComparator(this));
			}
		}
	}

	private void createAdapter() {
		// The adapter wraps the same entries list, so later refreshes need only
		// notifyDataSetChanged.
		this.adapter = new FileBrowserPanelAdapter(this, getContext(),
				R.layout.file_browser_list_item,
				R.id.file_browser_item_textview, this.entries);
	}

	public void setShowSaveDirectory(boolean showSaveDirectory) {
		this.showSaveDirectory = showSaveDirectory;
	}

}
