/*
 * Shows a browsable list of files and hands the chosen file's folder and name to a
 * FileSelectionListener. The list starts at external storage, or at the root when that is not a
 * readable directory. onCreate wires the buttons, picks the start folder, fills the shared entries
 * list, wraps it in an adapter and attaches it to the list view. The listener classes act on this
 * dialog's package fields directly: they change currentDir and selectedPosition, then call
 * loadFiles, notifyDataSetChanged and updateDirectoryLabel. Subclasses swap the row view by
 * overriding createAdapter.
 */
package msa.apps.podcastplayer.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.app.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import msa.apps.podcastplayer.util.DebugLog;

public class FileSelectionDialog extends Dialog {
	final FileSelectionListener listener;
	protected ArrayAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	protected List entries = new ArrayList();
	protected File currentDir = null;
	boolean showHidden = false;
	/**
	 * Index into entries of the selected file, or -1 when nothing is selected.
	 */
	protected int selectedPosition = -1;

	public FileSelectionDialog(Context context, FileSelectionListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_selection_dlg);
		setTitle("Select file");

		// Order matters: views exist only after setContentView, entries must be loaded before the
		// adapter wraps them, and the list view needs the adapter.
		bindButtons();

		initCurrentDir();

		loadFiles();

		createAdapter();

		setupListView();

		updateDirectoryLabel();
	}

	public void bindButtons() {
		final Button buttonClose = (Button) findViewById(R.id.button_close_dlg);
		buttonClose.setOnClickListener(new CloseDialogClickListener(this));

		final Button buttonSelectFile = (Button) findViewById(R.id.button_select_file);
		buttonSelectFile.setOnClickListener(new SelectFileClickListener(this));

		final ImageButton buttonUpParent = (ImageButton) findViewById(R.id.imageButton_folder_up_parent);
		buttonUpParent.setOnClickListener(new FolderUpClickListener(this));

		final TextView currentDirectoryTextView = (TextView) findViewById(R.id.currentDirectoryTextView);
		currentDirectoryTextView.setOnClickListener(new CurrentDirectoryClickListener(this));
	}

	private void initCurrentDir() {
		if (Environment.getExternalStorageDirectory().isDirectory()
				&& Environment.getExternalStorageDirectory().canRead())
			currentDir = Environment.getExternalStorageDirectory();
		else
			currentDir = new File("/");
	}

	final void navigateUp() {
		goToParent();
		loadFiles();
		adapter.notifyDataSetChanged();
		updateDirectoryLabel();
	}

	/**
	 * At the root getParentFile returns null and the folder stays put.
	 */
	private void goToParent() {
		if (currentDir != null)
			if (currentDir.getParentFile() != null) {
				currentDir = currentDir.getParentFile();
				entries.clear();
			}
	}

	final void updateDirectoryLabel() {
		final TextView currentDirectoryTextView = (TextView) findViewById(R.id.currentDirectoryTextView);
		currentDirectoryTextView.setText(currentDir.getAbsolutePath());
	}
	private void setupListView() {
		final ListView lv = (ListView) findViewById(R.id.fileListView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new FileListItemClickListener(this));
	}

	final void loadFiles() {
		if (currentDir == null)
			return;

		try {
			// Creates the folder if it is missing; a SecurityException is only logged.
			currentDir.mkdirs();
		} catch (SecurityException e) {
			DebugLog.error("unable to write on the sd card ");
		}

		entries.clear();

		if (currentDir.exists() && currentDir.canRead()) {
			FilenameFilter filter = new VisibleFileFilter(this);

			String[] fileList = currentDir.list(filter);

			final ImageButton buttonUpParent = (ImageButton) findViewById(R.id.imageButton_folder_up_parent);
			// The up button is disabled at the root, where getParent is null.
			if (buttonUpParent != null)
				buttonUpParent
						.setEnabled(currentDir.getParent() != null);

			if (fileList != null) {
				for (String aFileList : fileList) {
					File sel = new File(currentDir, aFileList);
					boolean canRead = sel.canRead();

					// Readable folders get the normal folder icon and unreadable ones the gray
					// one; files get the file icon, and anything else the folder icon.
					int iconResId = 0;
					if (sel.isDirectory())
						iconResId = canRead ? R.drawable.folder_36
								: R.drawable.folder_gray_36;
					else if (sel.isFile())
						iconResId = R.drawable.file_36;
					else
						iconResId = R.drawable.folder_36;

					FileSelectionItem option = new FileSelectionItem(this, aFileList,
							iconResId, canRead);
					entries.add(option);
				}
				if (entries.size() > 1)
					Collections.sort(entries, new FileSelectionItemComparator(this));
			}
		} else
			DebugLog.error("path does not exist " + "or cannot be read");
	}

	/**
	 * Create the array adapter used to display all the files/folders
	 */
	protected void createAdapter() {
		adapter = new FileSelectionListAdapter(this, getContext(),
				R.layout.file_browser_list_item, R.id.file_browser_item_textview,
				entries);
	}

}
