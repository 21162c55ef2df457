/*
 * Singleton that manages downloaded episodes on disk and in DbManager's downloadTable. Reads come
 * back as flat lists in which placeholder header entries start each section. New downloads are
 * queued on MsaDownloaderService. Removal tells that service, posts a StringArray event, deletes
 * rows and then deletes files on a background thread. Two trimming paths, a size quota and a
 * per-feed count limit, can also prune playlists and post a notification. setContext must be
 * called before any method that builds intents, loads player preferences or posts notifications.
 */
package msa.apps.podcastplayer.database2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import msa.app.downloader.DownloadState;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.StringArray;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.FeedSetting;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.TextStyles;

public enum DownloadManager {
	INSTANCE;

	/**
	 * Null until setContext; used for service intents, preferences and notifications.
	 */
	private Context context;
	private static String logTag = "DownloadListManager";
	/**
	 * Fixed id, so each removal notification replaces the previous one instead of stacking.
	 */
	private static final int notificationId = logTag.hashCode();
	/**
	 * Cached absolute download folder path; null means not yet resolved or creation failed, and
	 * findDownloadFile retries creation whenever it is null.
	 */
	private String directory = null;
	private final String folderName = "SydeVex/";

	public void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * The folder path is cached, so this must be called after the download location preference
	 * changes or lookups keep using the old folder.
	 */
	public void refreshDirectory() {
		directory = createDownloadDirectory();
	}

	/**
	 * Returns 0 when the count query throws.
	 */
	public int getQueueCount() {
		int count = 0;
		try {
			count = DbManager.INSTANCE.downloadTable.countDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns null when there are no downloads or on any error; otherwise the sectioned list from
	 * groupBySection.
	 */
	public List getDownloadList(DownloadListOrder order) {
		try {
			List downloadList = loadDownloadList(order);
			if (downloadList == null || downloadList.size() == 0) {
				return null;
			}

			// A mismatch means the table holds rows the sorted query did not return. Those uuids
			// are removed with deleteDownloads, which also drops their files. Example: count 5
			// with 4 loaded rows deletes the one uuid outside the loaded set. The list returned
			// still comes from the rows loaded before the deletion.
			int dbCount = DbManager.INSTANCE.downloadTable.countDownloads();
			if (dbCount != downloadList.size()) {
				Set<String> activeDownloads = new HashSet<String>();
				for (Iterator<DownloadedEpisode> i = downloadList.iterator(); i
						.hasNext();) {
					DownloadedEpisode de = i.next();
					activeDownloads.add(de.getUuid());
				}

				String[] uuidsToAdd = DbManager.INSTANCE.downloadTable
						.getUuidsNotIn(activeDownloads);
				deleteDownloads(uuidsToAdd);

			}

			return groupBySection(downloadList, order);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Emits a header entry (uuid "HEAD_[[SECTION]]_HEAD", description = section name) only when
	 * the name differs from the previous kept entry, so the input must already be sorted by the
	 * same key. Example: names A, A, B give [header A, a1, a2, header B, b1]. If any entry failed,
	 * the failed header and failed entries are placed first.
	 */
	private List groupBySection(Collection downloads, DownloadListOrder sort) {
		List result = new ArrayList();
		// Failed downloads go first, under their own header
		List failedList = new ArrayList();
		DownloadedEpisode ph = new DownloadedEpisode();
		ph.setUuid("HEAD_[[SECTION]]_HEAD");
		ph.setDescription("Failed downloads");
		failedList.add(ph);
		try {
			String sectionName = null;
			String previousSectionName = null;
			for (Iterator<DownloadedEpisode> i = downloads.iterator(); i
					.hasNext();) {
				DownloadedEpisode de = i.next();
				if (sort == DownloadListOrder.DLIST_BY_DATE) {
					sectionName = de.getDateText();
				} else if (sort == DownloadListOrder.DLIST_BY_SHOW) {
					sectionName = de.getComment();
				}
				// Entries without a section name are dropped from the result entirely, failed or
				// not.
				if (sectionName == null) {
					continue;
				}
				// Failed entries skip section grouping and do not change previousSectionName.
				if (DownloadState.fromCode(de.getQueuePosition()).isFailed()) {
					failedList.add(de);
					continue;
				}
				if (sectionName.equals(previousSectionName)) {
					result.add(de);
					continue;
				}
				ph = new DownloadedEpisode();
				ph.setUuid("HEAD_[[SECTION]]_HEAD");
				ph.setDescription(sectionName);
				result.add(ph);
				result.add(de);
				previousSectionName = sectionName;
			}
			// failedList always holds its own header, so a size above 1 means at least one failed
			// entry.
			if (failedList.size() > 1) {
				failedList.addAll(result);
				return failedList;
			} else {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception, the partial result is returned without any failed entries.
		return result;
	}

	/**
	 * Also fills in missing file sizes and queues them for saving. Returns null if the query
	 * throws, including when iterating a null result.
	 */
	public List loadDownloadList(DownloadListOrder sort) {
		List result = null;
		try {
			result = (List) DbManager.INSTANCE.downloadTable
					.getDownloadsSorted(sort);
			for (Iterator<DownloadedEpisode> i = result.iterator(); i.hasNext();) {
				DownloadedEpisode de = i.next();
				updateFileSize(de, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null on failure; the exception is swallowed without logging.
	 */
	public Collection getAllDownloads() {
		Collection downloads = null;
		try {
			downloads = DbManager.INSTANCE.downloadTable.getAllUuids();
		} catch (Exception e) {
		}
		return downloads;
	}

	/**
	 * A null element ends the whole call before anything is queued, including valid uuids before
	 * it. Unknown episodes are skipped.
	 */
	public synchronized void addDownloads(String... uuids) {
		if (uuids == null || uuids.length == 0) {
			return;
		}
		final ArrayList<String> downloadableUuids = new ArrayList<String>(
				uuids.length);

		for (String uuid : uuids) {
			if (uuid == null) {
				return;
			}
			FeedEpisode pe = DbManager.INSTANCE.episodeTable.getEpisode(uuid);
			if (pe == null) {
				continue;
			}

			try {
				String parent = pe.getName();
				Podcast p = DbManager.INSTANCE.categoryTable.findByPoduuid(parent);
				// Virtual-podcast episodes are never queued, nor are episodes whose podcast media
				// URL passes isPrpPodUrl. A missing podcast makes getMediaUrl throw, and the catch
				// skips that uuid.
				if (!pe.isVirtualPodcast() && !Podcast.isPrpPodUrl(p.getMediaUrl())) {
					downloadableUuids.add(uuid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String[] uuidsToAdd = downloadableUuids
				.toArray(new String[downloadableUuids.size()]);

		try {
			// Only the uuids the table reports as added are restarted; if none are added, the
			// method returns before trimming.
			String[] addedUuids = DbManager.INSTANCE.downloadTable
					.addDownloads(uuidsToAdd);
			if (addedUuids.length == 0) {
				return;
			}

			restartDownloads(addedUuids);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Trimming still runs when queueing threw.
		try {
			trimOldDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void trimOldDownloads() {
		try {
			deleteExcessDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes downloads while the folder size reported by getFreeSpace exceeds the quota. The
	 * now-playing episode is never deleted.
	 */
	public void freeUpSpace() {
		HashMap<String, String> downloads = DbManager.INSTANCE.downloadTable.getUuidToFileName();
		// The quota is given in gigabytes
		long maxsize = (long) (AppPreferences.getDownloadStorageQuota() * 1.0737418E9F);
		long freeSpace = getFreeSpace();
		if (downloads == null || freeSpace <= maxsize) {
			return;
		}
		// The episode now playing is never deleted.
		String nowPlayingUuid = null;
		// Needs context set; if no preferences load, only null keys are excluded.
		PlayerPreferences prefs = PlayerPreferences.load(context);
		if (prefs != null) {
			nowPlayingUuid = prefs.getNowPlayingUuid();
		}

		try {
			List uuidsToDeleteList = new LinkedList();
			// Keys come in HashMap order, not by age. Example: quota 1 GiB, total 1.5 GiB and
			// files of 300 MB then 400 MB. After the first file the total is about 1.2 GiB, after
			// the second about 0.8 GiB, so both are marked and the loop stops.
			for (Iterator iterator = downloads.keySet().iterator(); iterator
					.hasNext();) {
				String key = (String) iterator.next();
				if (key == null || key.equals(nowPlayingUuid)) {
					continue;
				}
				File f = findDownloadFile(
						null, downloads.get(key), null);
				if (f == null || !f.exists()) {
					continue;
				}
				freeSpace -= f.length();
				uuidsToDeleteList.add(key);
				if (freeSpace < maxsize) {
					break;
				}
			}

			String[] uuidsToAdd = (String[]) uuidsToDeleteList
					.toArray(new String[uuidsToDeleteList.size()]);
			// Runs even when nothing was marked, which still sends an empty delete request to the
			// service.
			deleteDownloads(uuidsToAdd);
			PlaylistRemovalMode option = AppPreferences
					.getDownloadDeleteOption();

			// Playlist entries are removed only under DELETE_IN_PLAYLIST.
			if (option == PlaylistRemovalMode.DELETE_IN_PLAYLIST) {
				DbManager.INSTANCE.playlistTable
						.deleteUuids(uuidsToDeleteList);
			}

			if (AppPreferences.getNotifyDownloadRemoved()) {
				// "notification" is the value of Context.NOTIFICATION_SERVICE.
				NotificationManager manager = (NotificationManager) context
						.getSystemService("notification");
				Collection removedEpisodes = DbManager.INSTANCE.episodeTable
						.getEpisodeTitlePairs(uuidsToAdd);
				manager.notify(
						notificationId,
						buildRemovedNotification(removedEpisodes));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	// Removes the oldest downloads of each feed beyond its maximum download count
	private void deleteExcessDownloads() {
		// Maps each feed key to its collection of FeedSetting entries; getLabel of each entry is
		// used as the download uuid.
		HashMap downloadedMap = DbManager.INSTANCE.downloadTable.getDownloadItemsByPodcast();
		if (downloadedMap == null) {
			return;
		}
		Set uuids = downloadedMap.keySet();
		if (uuids == null) {
			return;
		}
		String uuidarray[] = (String[]) uuids
				.toArray(new String[uuids.size()]);
		HashMap maxDownloadCountMap = DbManager.INSTANCE.podTable
				.getKeepDownloadLimits(uuidarray);
		if (maxDownloadCountMap == null) {
			return;
		}
		List uuidsToDeleteList = new ArrayList();
		int i = 0;

		// Equivalent to a for loop over uuidarray; i must be advanced on every path or the loop
		// never ends.
		do {
			if (i >= uuidarray.length) {
				break;
			}
			String feedUi = uuidarray[i];
			Collection downloads = (Collection) downloadedMap
					.get(feedUi);
			if (downloads == null) {
				i++;
				continue;
			}
			// A missing or non-Integer limit leaves 0, which means no limit for that feed.
			int maxAutoDownloadCount = 0;
			try {
				Integer maxCount = (Integer) maxDownloadCountMap.get(feedUi);
				if (maxCount != null) {
					maxAutoDownloadCount = maxCount.intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			int downloadCount = downloads.size();
			if (maxAutoDownloadCount <= 0 || downloadCount <= maxAutoDownloadCount) {
				i++;
				continue;
			}
			// The minus one offsets the post-decrement check, so exactly downloadCount − max
			// entries are taken. Example: 7 downloads with limit 5 gives deleteCount 1, and the
			// loop breaks after adding 2 entries, leaving 5. The entries taken are the first ones
			// the collection yields.
			int deleteCount = downloadCount - maxAutoDownloadCount - 1;
			for (Iterator iterator1 = downloads.iterator(); iterator1
					.hasNext();) {
				FeedSetting ds = (FeedSetting) iterator1.next();
				uuidsToDeleteList.add(ds.getLabel());
				deleteCount--;
				if (deleteCount < 0) {
					break;
				}
			}

			i++;
		} while (true);
		if (uuidsToDeleteList.size() > 0) {
			String uuidsToAdd[] = (String[]) uuidsToDeleteList
					.toArray(new String[uuidsToDeleteList.size()]);
			deleteDownloads(uuidsToAdd);
			PlaylistRemovalMode option = AppPreferences
					.getDownloadDeleteOption();
			if (option == PlaylistRemovalMode.DELETE_IN_PLAYLIST) {
				DbManager.INSTANCE.playlistTable
						.deleteUuids(uuidsToDeleteList);
			}
			if (AppPreferences.getNotifyDownloadRemoved()) {
				// Caught here because this method has no outer catch, and a notification error
				// must not skip the remaining work in the caller.
				try {
					NotificationManager manager = (NotificationManager) context
							.getSystemService("notification");
					Collection removedEpisodes = DbManager.INSTANCE.episodeTable
							.getEpisodeTitlePairs(uuidsToAdd);
					manager.notify(
							notificationId,
							buildRemovedNotification(removedEpisodes));
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}

	/**
	 * Errors are printed and ignored, so callers cannot tell whether the rows were removed.
	 */
	private void deleteFromDatabase(String... uuids) {
		try {
			DbManager.INSTANCE.downloadTable.deleteDownloads(uuids);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null argument does nothing; an empty array still starts the service and posts the event.
	 */
	public void deleteDownloads(String... uuidsToAdd) {
		if (uuidsToAdd == null) {
			return;
		}
		try {
			Intent intent = new Intent(context, MsaDownloaderService.class);
			intent.setAction("msa_downloader_request_delete");
			intent.putExtra("msa_downloader_extra_uuid", uuidsToAdd);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		de.greenrobot.event.EventBus.getDefault().post(
				(new StringArray(uuidsToAdd)));
		// File names are read from the rows, so they must be fetched before deleteFromDatabase
		// removes those rows.
		String filesToDelete[] = DbManager.INSTANCE.downloadTable.getSavedFileNames(uuidsToAdd);
		deleteFromDatabase(uuidsToAdd);
		(new Thread(new DeleteFilesRunnable(this, filesToDelete)))
				.start();
	}

	/**
	 * Called on the thread started by deleteDownloads. Names resolve inside the download folder
	 * and missing files are skipped. The try wraps the whole loop, so an exception stops the
	 * remaining files, and the return value of delete is ignored.
	 */
	void deleteFiles(String... files) {
		if (files == null) {
			return;
		}
		try {
			for (int i = 0; i < files.length; i++) {
				String file = files[i];
				File fs = findDownloadFile(null, file, null);
				if (fs == null || !fs.exists()) {
					continue;
				}
				fs.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Returns the first matching row, or null when none match or the query throws.
	 */
	public DownloadedEpisode getDownload(String uuid) {
		try {
			DownloadedEpisode downloads[] = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuid);
			if (downloads != null && downloads.length > 0) {
				return downloads[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Acts only on complete episodes whose size is unknown (0 or less). The uuid is passed as the
	 * feed title so the fallback name matches the one restartDownloads builds from URL and uuid.
	 */
	private void updateFileSize(DownloadedEpisode de, boolean saveToDb) {
		try {
			if (de.isComplete() && de.getFileSize() <= 0L) {
				File downloadedFile = findDownloadFile(
						de.getFileName(), de.getNotes(),
						de.getUuid());
				if (downloadedFile != null) {
					de.setFileSize(downloadedFile.length());
					if (saveToDb) {
						// saveEpisode writes on another thread, so the database update lands after
						// this returns.
						saveEpisode(de);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getStorageLabel() {
		return FileUtils.formatFileSize(createDownloadDirectory());
	}

	public long getFreeSpace() {
		return FileUtils
				.getPathSize(createDownloadDirectory());
	}

	private String getBaseDirectory() {
		String baseDir = AppPreferences.getDownloadLocation();
		if (baseDir == null) {
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return baseDir;
	}

	/**
	 * Creates the folder if missing, and only then adds an empty ".nomedia" marker so Android
	 * media scanning skips it. Returns null if mkdirs fails or anything throws.
	 */
	private String createDownloadDirectory() {
		String result = null;
		try {
			File sdCard = new File(getBaseDirectory(), folderName);
			if (!sdCard.exists()) {
				if (!sdCard.mkdirs()) {
					return result;
				}
				try {
					new File(sdCard.getAbsolutePath(), ".nomedia").createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result = sdCard.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parameter order differs from getFilePath. Returns the existing local file path, otherwise
	 * the episode argument unchanged, which is null when episode is null.
	 */
	public String resolveFilePath(String feedTitle,
			String episode, String path) {
		String actualPath = getFilePath(episode, path, feedTitle);
		if (actualPath != null) {
			return actualPath;
		} else
			return episode;
	}

	private String getFilePath(String url, String path, String feedTitle) {
		File f = findDownloadFile(url, path, feedTitle);
		return f == null ? null : f.getAbsolutePath();
	}

	/**
	 * A non-empty path is taken as a file name inside the download folder; otherwise the name is
	 * built from url and feedTitle. When that built name is null, the File constructor throws on
	 * the null child and the catch returns null. Only existing files are returned.
	 */
	private File findDownloadFile(String url, String path,
			String feedTitle) {
		File f = null;
		if (directory == null) {
			directory = createDownloadDirectory();
		}
		if (directory == null) {
			Log.e(logTag, "extStorageDirectory doesn't exist");
			return null;
		}
		try {
			String fileName = path;
			if (fileName == null || fileName.length() == 0) {
				fileName = buildFileName(url, feedTitle);
			}
			f = new File(directory, fileName);
			if (f == null || !f.exists()) {
				f = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Returns null unless both arguments are non-null. The feed title is kept as is, while the
	 * episode text keeps only '.' and Java identifier characters. Example: title "u1" with
	 * truncated episode "ep 1-a.b" gives "u1_ep1a.b".
	 */
	public static String buildFileName(String episode, String feedTitle) {
		String fName = null;
		if (feedTitle != null && episode != null) {
			episode = FileUtils
					.truncateFileExtension(episode);
			StringBuilder sb = new StringBuilder();
			sb.append(feedTitle).append("_");
			char[] sourceArray = episode.toCharArray();
			for (char c : sourceArray) {
				if (c != '.' && !Character.isJavaIdentifierPart(c)) {
					continue;
				}
				sb.append(c);
			}

			fName = sb.toString();
		}
		return fName;
	}

	/**
	 * Reuses each row's saved file name (notes) and builds one only when it is missing. Rows are
	 * written back only if a name was filled in. The arrays are parallel by index: uuid, file
	 * name, URL, title.
	 */
	public void redownloadEpisodes(String... uuids) {
		DownloadedEpisode dlist[] = null;
		try {
			dlist = DbManager.INSTANCE.downloadTable
					.getEpisodesByUuids(uuids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dlist == null || dlist.length == 0) {
			return;
		}
		boolean updateDB = false;
		String fname[] = new String[dlist.length];
		String urls[] = new String[dlist.length];
		String names[] = new String[dlist.length];
		String comments[] = new String[dlist.length];
		Collection names2 = new ArrayList();
		for (int i = 0; i < dlist.length; i++) {
			urls[i] = dlist[i].getFileName();
			names[i] = dlist[i].getUuid();
			comments[i] = dlist[i].getTitle();
			names2.add(names[i]);
			fname[i] = dlist[i].getNotes();
			if (fname[i] == null) {
				fname[i] = buildFileName(urls[i], names[i]);
				dlist[i].setNotes(fname[i]);
				updateDB = true;
			}
		}

		try {
			// Enqueues first, then sends the redownload action with the requested uuids.
			MsaDownloaderService.enqueueDownloads(context, names, fname,
					urls, comments);
			Intent intent = new Intent(context, MsaDownloaderService.class);
			intent.setAction("msa_downloader_request_redownload");
			intent.putExtra("msa_downloader_extra_uuid", uuids);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (updateDB) {
			try {
				DbManager.INSTANCE.downloadTable.updateEpisodes(dlist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Names are always rebuilt here, so every row is written back after the service is started
	 * with a plain intent.
	 */
	public void restartDownloads(String... uuids) {
		DownloadedEpisode dlist[] = null;
		try {
			dlist = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dlist == null || dlist.length == 0) {
			return;
		}
		String fname[] = new String[dlist.length];
		String urls[] = new String[dlist.length];
		String names[] = new String[dlist.length];
		String comments[] = new String[dlist.length];
		Collection names2 = new ArrayList();
		for (int i = 0; i < dlist.length; i++) {
			urls[i] = dlist[i].getFileName();
			names[i] = dlist[i].getUuid();
			comments[i] = dlist[i].getTitle();
			names2.add(names[i]);
			// Unlike a redownload, names are always rebuilt.
			fname[i] = buildFileName(urls[i], names[i]);
			dlist[i].setNotes(fname[i]);
		}

		try {
			MsaDownloaderService.enqueueDownloads(context, names, fname,
					urls, comments);
			Intent intent = new Intent(context, MsaDownloaderService.class);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DbManager.INSTANCE.downloadTable.updateEpisodes(dlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The write runs on a new SaveEpisodeThread, so this returns before saving, and synchronized
	 * covers only starting the thread, not the order of writes.
	 */
	public synchronized void saveEpisode(DownloadedEpisode de) {
		if (de == null) {
			return;
		} else {
			(new SaveEpisodeThread(this, de)).start();
			return;
		}
	}

	/**
	 * Copies each episode into a subfolder named after its sanitized podcast name under baseDir,
	 * or under the public Podcasts folder when baseDir is null. The file name comes from the
	 * sanitized title with the source extension, made unique. Copies run asynchronously.
	 */
	public void exportDownloads(File baseDir, String... uuids) {
		DownloadedEpisode dlist[] = null;
		try {
			dlist = DbManager.INSTANCE.downloadTable.getEpisodesWithPodInfo(uuids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dlist == null || dlist.length == 0) {
			return;
		}

		File podcastDir = baseDir;
		if (podcastDir == null) {
			podcastDir = android.os.Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
		}
		// mkdirs failing without an exception is not detected; only a SecurityException aborts.
		if (!podcastDir.exists()) {
			try {
				podcastDir.mkdirs();
			} catch (SecurityException se) {
				DebugLog.error("unable to write podcastDir");
				return;
			}
		}
		for (int i = 0; i < dlist.length; i++) {
			DownloadedEpisode dls = dlist[i];
			String episode = FileUtils.sanitizeFileName(dls
					.getTitle());
			String podcastName = FileUtils.sanitizeFileName(dls
					.getComment());
			String dstPath = podcastDir.getAbsolutePath();
			try {
				// If creating the subfolder throws, the file is copied into the top folder
				// instead.
				File podFile = new File(podcastDir, podcastName);
				if (!podFile.exists()) {
					podFile.mkdirs();
				}
				dstPath = podFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Looks up only the saved file name; missing sources are skipped.
				String srcPath = resolveFilePath(
						null, null, dls.getNotes());
				if (srcPath != null && FileUtils.fileExists(srcPath)) {
					String fileName = FileUtils
							.uniqueFileName(episode, FileUtils
									.getExtension(srcPath), dstPath);
					FileUtils.copyFileAsync(new File(srcPath), new File(dstPath, fileName), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Notification buildRemovedNotification(Collection removedList) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		int count = removedList.size();
		builder.setContentTitle(context
				.getString(R.string.download_removed));
		builder.setNumber(count);
		builder.setSmallIcon(R.drawable.prp_status_logo_48);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		Intent intent = new Intent(context, SydeVexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier pending intent for
		// this notification.
		PendingIntent penIntent = PendingIntent.getActivity(context, 141114,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(penIntent);
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle(context
				.getString(R.string.download_removed));
		Pair kv;
		// The update clause runs after the body assigns kv, so each pair adds exactly one inbox
		// line.
		for (Iterator iterator = removedList.iterator(); iterator.hasNext(); inbox
				.addLine(TextStyles.boldPrefix(
						(String) kv.first, (String) kv.second))) {
			kv = (Pair) iterator.next();
		}

		builder.setStyle(inbox);
		Pair val = (Pair) removedList.iterator().next();
		builder.setContentText(TextStyles.boldPrefix((String) val.first,
				(String) val.second));
		// Color and public visibility are only set on Lollipop and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(TextStyles.getHighlightColor())
					.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		return builder.build();
	}
}
