/*
 * File browser for importing and exporting subscription files. onCreate sets up the toolbar,
 * orientation and buttons, then picks a starting directory: external storage if it is a readable
 * directory, otherwise "/". It then fills entries, builds the adapter over entries and shows the
 * path. loadFileList clears and refills entries in place, and goToParentDirectory follows it with
 * notifyDataSetChanged. importFile and exportFile open the stream on the calling thread, then show
 * the progress bar and pass the stream to a background task.
 */
package msa.apps.podcastplayer.app;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.app.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.OrientationUtils;

/**
 * Import and export files
 */
public class OPMLImportExportActivity extends BaseThemeActivity {

	private final int mode = 2;
	/**
	 * Raw list handed to the adapter in createAdapter. loadFileList clears and refills it rather
	 * than assigning a new list.
	 */
	List entries = new ArrayList();
	ArrayAdapter fileAdapter;
	File currentDirectory = null;
	boolean busy = false;
	int selectedIndex = -1;
	private final String exportFileName = "public_radio_podcast_exports.prp";
	private SmoothProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.opml_file_browser);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null) {
			setupToolbar(toolbar);
		}

		// set orientation
		if (AppPreferences.getLockScreenRotation()) {
			if (OrientationUtils.isLandscape(getApplicationContext())) {
				OrientationUtils.setLandscape(this);
			} else {
				OrientationUtils.setPortrait(this);
			}
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		getActionBarCompat().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.import_export_opml);

		// layout initializing
		initViews();

		// locate the current directory
		initCurrentDirectory();

		// load the contents of the file list
		loadFileList();

		// create and map the adapter
		createAdapter();
		// Order matters: setupFileList needs fileAdapter from createAdapter, and the label needs
		// currentDirectory from initCurrentDirectory.
		setupFileList();
		updateDirectoryLabel();
	}

	/**
	 * bind controls and events
	 */
	public void initViews() {

		// progressbar
		progressBar = (SmoothProgressBar)findViewById(R.id.smooth_progress_bar);
		Button importBtn = (Button) findViewById(R.id.button_import);
		importBtn.setOnClickListener(new ImportFileClickListener(this));
		Button exportBtn = (Button) findViewById(R.id.button_export);
		exportBtn.setOnClickListener(new ExportFileClickListener(this));
		ImageButton moveToParent = (ImageButton) findViewById(R.id.imageButton_folder_up_parent);

		moveToParent.setOnClickListener(new OpmlReloadClickListener(this));
		TextView directoryPathTextView = (TextView) findViewById(R.id.currentDirectoryTextView);
		directoryPathTextView.setOnClickListener(new OpmlRefreshClickListener(this));

	}

	private void initCurrentDirectory() {
		if (Environment.getExternalStorageDirectory().isDirectory()
				&& Environment.getExternalStorageDirectory().canRead()) {
			currentDirectory = Environment.getExternalStorageDirectory();
		} else {
			currentDirectory = new File("/");
		}
	}

	/**
	 * Called when the parent directory button is pressed
	 */
	final void goToParentDirectory() {
		// At the filesystem root getParentFile is null, so moveToParent does nothing and the same
		// directory is listed again.
		moveToParent();
		loadFileList();
		fileAdapter.notifyDataSetChanged();

		// update the label for the current directory
		updateDirectoryLabel();
	}

	private void moveToParent() {
		if (null != currentDirectory && null != currentDirectory.getParentFile()) {
			currentDirectory = currentDirectory.getParentFile();
			entries.clear();
		}
	}

	final void updateDirectoryLabel() {
		TextView directoryNameTextView = (TextView) findViewById(R.id.currentDirectoryTextView);

		directoryNameTextView.setText(currentDirectory.getAbsolutePath());
	}

	private void setupFileList() {
		ListView listView = (ListView) findViewById(R.id.fileListView);
		listView.setAdapter(fileAdapter);

		// add a listener for being notified of the item being clicked
		listView.setOnItemClickListener(new OpmlItemClickListener(this));
	}

	final void loadFileList() {
		if (currentDirectory != null) {
			try {
				// make sure the specified directory can be written to
				currentDirectory.mkdirs();
			} catch (SecurityException e) {
				DebugLog.error("unable to write on the sd card ");
			}
			// Cleared before the readability check, so an unreadable directory shows an empty
			// list.
			entries.clear();

			// check that the directory exists
			if (currentDirectory.exists() && currentDirectory.canRead()) {

				OpmlFileFilter fileFilter = new OpmlFileFilter(this);
				// File.list returns null on an I/O error, in which case no entries are added.
				String[] fList = currentDirectory.list(fileFilter);

				final ImageButton moveToParent = (ImageButton) findViewById(R.id.imageButton_folder_up_parent);
				if (moveToParent != null) {
					// The up button is disabled at the root, where there is no parent.
					moveToParent.setEnabled(currentDirectory.getParent() != null);
				}
				
				if (fList != null) {
					for (String file : fList) {
						File itemFile = new File(currentDirectory, file);
						boolean canRead = itemFile.canRead();
						Integer itemImage;
						// Icons: a readable directory gets a folder, an unreadable one a gray
						// folder, a regular file a file icon, and anything that is neither gets a
						// folder.
						if (itemFile.isDirectory()) {
							if (canRead)
								itemImage = R.drawable.folder_36;
							else
								itemImage = R.drawable.folder_gray_36;
						} else if (itemFile.isFile()) {
							itemImage = R.drawable.file_36;
						} else {
							itemImage = R.drawable.folder_36;
						}

						entries.add(new OpmlFileItem(this, file, itemImage, canRead));
					}

					// sort entires
					if (entries.size() > 1)
						Collections.sort(entries, new OpmlFileItemComparator(this));
				}

			} else {
				DebugLog.error("path does not exist or cannot be read");
			}
		}
	}

	private void createAdapter() {
		fileAdapter = new OpmlFileListAdapter(this, this, R.layout.file_browser_list_item,
				R.id.file_browser_item_textview, entries);
	}

	/**
	 * Display progress
	 * 
	 * @param show
	 */
	public void showProgress(boolean show) {
		if (progressBar != null) {
			if (show) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/****************************************************************************
	 * Import and export
	 ****************************************************************************/
	/***
	 * Imports a file
	 * 
	 * @param fileName
	 * @throws FileNotFoundException
	 */
	void importFile(String fileName) throws FileNotFoundException {

		// The stream is opened before the progress bar appears, so a missing file throws
		// FileNotFoundException to the caller without leaving the spinner visible. The open stream
		// is then handed to OpmlImportTask.
		FileInputStream fis = new FileInputStream(fileName);

		// progbar
		showProgress(true);

		// import task
		OpmlImportTask task = new OpmlImportTask(this, fis);
		// The cast passes an empty argument array through executeOnPool's Object varargs.
		task.executeOnPool((Object[]) new Void[0]);
	}

	/**
	 * Exports a file
	 * 
	 * @param fileName
	 * @throws FileNotFoundException
	 */
	void exportFile(String fileName) throws FileNotFoundException {
		// FileOutputStream creates the file or truncates an existing one; if it cannot be opened,
		// the exception is thrown before any progress is shown.
		FileOutputStream fos = new FileOutputStream(fileName);
		// progbar
		showProgress(true);

		// export task
		OpmlExportTask task = new OpmlExportTask(this, fos);
		task.executeOnPool((Object[]) new Void[0]);
	}

}
