/*
 * Reconciles the app's download folder with the download table. onHandleIntent resolves the folder
 * under the configured location (external storage by default) and stores it in downloadFolder. It
 * then empties the .trash subfolder and syncs: entries whose files are gone are reset, progress of
 * incomplete downloads is recomputed from file sizes, and files with no entry are deleted. The
 * sync is skipped while MsaDownloaderService reports a download, and every path helper depends on
 * downloadFolder having been set first.
 */
package msa.apps.podcastplayer.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.EmptyMarker;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.util.FileUtils;

public class FileMonitorService extends IntentService {
	private final String noMediaFileName = ".nomedia";
	/**
	 * Stays null when the folder can't be created; onHandleIntent then does nothing more.
	 */
	private String downloadFolder;

	public FileMonitorService() {
		super("FileMonitorService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String downloadLocation = preferences.getString(
					"downloadLocation", Environment
							.getExternalStorageDirectory().getAbsolutePath());
			downloadFolder = createDownloadFolder(downloadLocation);
			if (downloadFolder != null) {
				deleteTrashFiles();
				syncDownloadedFiles();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void syncDownloadedFiles() {
		try {
			// wait before scanning the download folder
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		File dir = new File(downloadFolder);
		List<File> filesInStorage = FileUtils.listFiles(dir, false);
		// An empty folder returns at once, so table entries are never reset while the folder holds
		// no files.
		if (filesInStorage == null || filesInStorage.size() == 0)
			return;

		List<String> fileNamesInStorage = new ArrayList<String>();
		try {
			if (filesInStorage != null)
				for (File file : filesInStorage) {
					if (file != null)
						fileNamesInStorage.add(file.getName());
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileNamesInStorage == null || fileNamesInStorage.size() == 0)
			return;

		DbManager.INSTANCE.init(getApplicationContext());
		// Checked after the 5 s wait, so a download running at that moment leaves both the table
		// and the folder untouched.
		if (MsaDownloaderService.isDownloading())
			return;

		Collection<String> fileNamesInDb = DbManager.INSTANCE.downloadTable
				.getAllSavedFileNames();
		if (fileNamesInDb == null)
			return;

		// remove files from DB if file does not exist in storage
		List<String> removeFromDb = new ArrayList<String>(fileNamesInDb.size());
		for (String fileName : fileNamesInDb) {
			if (fileName != null) {
				removeFromDb.add(new String(fileName));
			}
		}
		// For example, with DB {a, b} and folder {b, c}, a is reset, progress is computed over {b,
		// c}, and then c is deleted.
		removeFromDb.removeAll(fileNamesInStorage);
		if (!removeFromDb.isEmpty()) {
			// EmptyMarker is posted only when at least one entry was reset.
			DbManager.INSTANCE.downloadTable.resetDownloads(removeFromDb);
			de.greenrobot.event.EventBus.getDefault().post(new EmptyMarker());
		}

		// update progress
		updateDownloadProgress(fileNamesInStorage);

		// remove files from storage if file does not exist in DB
		fileNamesInStorage.removeAll(fileNamesInDb);
		// fileNamesInStorage was changed in place by removeAll just above, so
		// updateDownloadProgress must run before that step.
		for (String fileName : fileNamesInStorage) {
			deleteDownloadedFile(fileName);
		}
	}

	/**
	 * Update download progress
	 */
	private void updateDownloadProgress(
			List<String> storageFileNames) {
		// Only incomplete episodes with a positive file size count. Each one's notes are matched
		// against the names of files in storage.
		Collection<DownloadedEpisode> downloadedFiles = DbManager.INSTANCE.downloadTable
				.getIncompleteEpisodes();

		if (downloadedFiles == null)
			return;

		HashMap<String, Integer> updates = new HashMap<String, Integer>();
		for (DownloadedEpisode file : downloadedFiles) {
			if (file == null)
				continue;
			long totalBytes = file.getFileSize();
			if (totalBytes <= 0)
				continue;
			try {
				int i = storageFileNames.indexOf(file.getNotes());
				if (i >= 0) {
					String fileName = storageFileNames.get(i);
					File f = findDownloadedFile(null, fileName);
					if (f != null && f.exists() == true) {
						long downloaded = f.length();
						if (downloaded > 0) {
							// Progress is in tenths of a percent, computed in long arithmetic and
							// capped at 1000. For example, 250000 of 1000000 bytes gives 250, and
							// a file larger than expected gives 1000.
							int progress = (int) ((downloaded * 1000L) / totalBytes);
							if(progress > 1000)
								progress = 1000;
							updates.put(file.getUuid(), progress);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!updates.isEmpty()) {
			DbManager.INSTANCE.downloadTable
					.updateProgressMap(updates);
		}
	}

	/**
	 * Deletes each file listed in .trash under the download folder; failed deletes are ignored.
	 */
	private void deleteTrashFiles() {
		File f = new File(downloadFolder, ".trash");
		List<File> trashFiles = FileUtils.listFiles(f, false);
		if (trashFiles == null || trashFiles.size() == 0)
			return;

		for (File file : trashFiles) {
			file.delete();
		}
	}

	private void deleteDownloadedFile(String fileNameWithoutPath) {
		try {
			File target = findDownloadedFile(null, fileNameWithoutPath);
			if (target != null && target.exists()) {
				target.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when downloadFolder is unset or the file is absent, so callers need only a null
	 * check.
	 */
	private File findDownloadedFile(String title, String fileNameWithoutPath) {
		File file = null;
		if (downloadFolder == null)
			return file;

		try {
			File temp = new File(downloadFolder, fileNameWithoutPath);
			if (temp != null && temp.exists())
				file = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Returns the custom download folder.
	 */
	private String createDownloadFolder(String downloadFolder) {
		// Returns the SydeVex subfolder path, or null if the folder is missing and can't be made.
		// It adds a .nomedia file so the media scanner skips the folder, and a failure there still
		// returns the path.
		String result = null;
		try {
			File dir = new File(downloadFolder, "SydeVex/");
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(FileMonitorService.class.getSimpleName(),
						"Problem creating folder");
			} else {
				try {
					File f = new File(dir.getAbsolutePath(), noMediaFileName);
					if (!f.exists())
						f.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = dir.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
}
