/*
 * Adapts the generic DownloaderService to podcast episodes by mirroring download progress and
 * results into the episode download table. Files go under a SydeVex folder in the preferred
 * download location. When a download ends, the episode record gets its duration, size and state,
 * completed files may be added to a playlist, and the download store is pruned to uuids still
 * listed in the table. When the service goes idle, table entries missing from the store are queued
 * again, which keeps it running.
 */
package msa.apps.podcastplayer.app.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.io.File;
import java.util.Collection;

import msa.app.downloader.DownloadInfo;
import app.downloader.impl.DownloadStore;
import app.downloader.impl.DownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.TimeFormatter;

public class MsaDownloaderService extends DownloaderService {
	@Override
	public void onCreate() {
		AppPreferences.loadListSettings(this);
		// Preferences are loaded first because the path depends on them; the base class is created
		// only after the path, context and content intent are set.
		setStorageDirectory(AppPreferences.getDownloadLocation() + File.separator + "SydeVex/");
		DownloadManager.INSTANCE.setContext(getApplicationContext());
		try {
			Intent intent = new Intent(this, SydeVexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction("msa.app.action.view_download");
			// Tapping the download notification opens the main activity on its download view.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 14708, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			setContentIntent(contentIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onCreate();
	}
	@Override
	public int  onStartCommand(android.content.Intent intent, int flags, int startId) {
		// Read again on every start so a changed download location applies to new downloads.
		setStorageDirectory(AppPreferences.getDownloadLocation() + File.separator + "SydeVex/");
		return super.onStartCommand(intent, flags,  startId);
	}
	@Override
	public void postStartEvent(String uuid, int status, String path, long fileSize)
	{
		super.postStartEvent(uuid, status, path, fileSize);
		onDownloadFinished(uuid, status, path, fileSize);
		getWifiLock(getApplicationContext());
	}
	private void onDownloadFinished(String uuid, int status, String path, long fileSize)
	{
		try {
			Context context = getApplicationContext();
			DbManager.INSTANCE.init(context);
			// Only the first episode matched by uuid is updated; a missing match is only logged.
			DownloadedEpisode[] eis = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuid);
			if (eis != null && eis.length != 0) {
				DownloadedEpisode ei = eis[0];
				if(null != ei) {
					String author = ei.getAuthor();
					try {
				        MediaMetadataRetriever mediaInfo = new MediaMetadataRetriever();
						if(null != mediaInfo && null != path) {
							mediaInfo.setDataSource(path);
							// A missing or non-numeric duration makes parsing throw; the catch
							// skips the duration handling, but size and state are still saved.
							long duration = Long.parseLong(mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							ei.setSizeBytes(duration);
							if(duration > 0) {
								// The formatted duration replaces the author text and is stored
								// together with the raw duration through updateDuration.
								author = TimeFormatter.formatDuration(duration);
						    	if(null != author) ei.setAuthor(author);
						    }
						    DbManager.INSTANCE.episodeTable.updateDuration(uuid, author, duration);
						}
						mediaInfo.release();
				    } 
					catch(Exception ex) {
				        ex.printStackTrace();
				    }
					ei.setFileSize(fileSize);
					ei.setQueuePosition(stateFromCode(status).getCode());
					// Only status 200 counts as a finished download.
					if(status == 200) {
						ei.markComplete();
						if(ei.getFileSize() < 0)
				    		ei.setFileSize(fileSize);
					}
					DbManager.INSTANCE.downloadTable.updateEpisodes(ei);
					if(status == 200) {
				    	SnackbarHelper.postMessage(context.getString(R.string.download_completed_for) + ei.getTitle(),
								-1, MessageType.Info);
						if(AppPreferences.getAutoAddToPlaylist()) {
							long tagId = -1;
							if(DbManager.INSTANCE.playlistTable.containsUuid(uuid)) {
								tagId = DbManager.INSTANCE.playlistTable.getStateByUuid(uuid);
								// A stored playlist state of 1 is replaced by the podcast's
								// default playlist, which is also used when the uuid has no
								// playlist entry.
								if(1 == tagId) {
									tagId = DbManager.INSTANCE.podTable.getDefaultPlaylist(ei.getName());
								}
							} else {
								tagId = DbManager.INSTANCE.podTable.getDefaultPlaylist(ei.getName());
						    }
							PlaylistManager.INSTANCE.addEntry(ei.getUuid(), ei.getDateMillis(), tagId);
							if(AppPreferences.getMainActivityAlive()) {
								Intent nintent = new Intent();
								// The action is the package name plus a suffix, sent only while
								// the main activity reports itself alive.
								nintent.setAction(context.getPackageName() + "_download_complete");
								context.sendBroadcast(nintent);
							}
				    	}
				    }
					if(!isStopOnQuotaReached())
						DownloadManager.INSTANCE.freeUpSpace();
				}
			} else {
				DebugLog.warn("EpisodeDownloadItem not found for uuid " + uuid);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
	}

	
	@Override
	protected void onDownloadStateChanged(
			DownloadInfo downloadInfo) {
		Context context = getApplicationContext();
		try {
			DbManager.INSTANCE.init(context);
			// downloadInfo.url serves as the uuid key into the download table.
			DownloadedEpisode[] eis = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(downloadInfo.url);
			DownloadedEpisode ei = null;
			if(null != eis && 0 < eis.length) {
				ei = eis[0];
			}

			if(ei != null) {
		    	long ls = downloadInfo.downloadedSize;
		    	long sz = downloadInfo.totalSize;
			    // Progress is stored in tenths of a percent, so 250 of 1000 bytes gives 250; the
			    // sz > 0 check avoids dividing by zero when the total is unknown.
			    if(sz > 0)
			    	ei.setStatus((int)(ls * 1000 /sz));
			    ei.setFileSize(sz);
			    ei.setQueuePosition(downloadInfo.state.getCode());
				DbManager.INSTANCE.downloadTable.updateEpisodes(ei);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void enqueueDownloads(Context context, String[] urls, String[] names, String[] ids, String[] folders) {
		DownloadStore ds = DownloadStore.getInstance(context);
		ds.addAll(urls, names, ids, folders);
	}
	@Override
	protected void postStatusEvent() {
		super.postStatusEvent();
	}
	@Override
	public String getChannelId() {
		return getResources().getString(R.string.app_name);
	}
	@Override
	public int getNotificationId() {
		return 15690752;
	}
	@Override
	protected boolean shouldStopWhenIdle() {
		Context context = getApplicationContext();
		try {
			DbManager.INSTANCE.init(context);
			DownloadStore ds = DownloadStore.getInstance(context);
			// Uuids in the table but absent from the store are queued again, and returning false
			// keeps the service alive.
			Collection<String> urls = DbManager.INSTANCE.downloadTable.getAllUuids();
			if(null != urls && 0 < urls.size()) {
				urls.removeAll(ds.getAllUuids());
				if(!urls.isEmpty()) {
					String[] audioUrls = new String[urls.size()];
					audioUrls = urls.toArray(audioUrls);
					DownloadManager.INSTANCE.redownloadEpisodes(audioUrls);

					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Deletes download-store entries whose uuids are no longer in the download table, or every
	 * entry when the table is empty; no lock is taken here.
	 */
	private void getWifiLock(Context context) {
		try { 
			DbManager.INSTANCE.init(context);
			DownloadStore ds = DownloadStore.getInstance(context);
			Collection<String> eps = DbManager.INSTANCE.downloadTable.getAllUuids();
			if(null != eps && 0 < eps.size()) {
				String[] audioUrls = new String[eps.size()];
				
				audioUrls = eps.toArray(audioUrls);	
				ds.deleteExcept(audioUrls);
			} else {
				ds.deleteAll();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
