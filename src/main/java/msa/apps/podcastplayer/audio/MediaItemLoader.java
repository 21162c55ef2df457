/*
 * Looks up an episode by its uuid and works out where its media comes from: a local download, a
 * stream, or a video feed. It then packs titles, paths, image and saved position into a
 * PlayerPreferences. doInBackground must run before the getters are read; until then they return
 * null or false. checkNetworkAllowed is a separate static gate that stops the player when
 * wifi-only streaming forbids the URL.
 */
package msa.apps.podcastplayer.audio;

import android.content.Context;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.media.MediaType;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.NetworkUtils;

public class MediaItemLoader {

    private String resolvedUrl;
    
    private boolean fromLocal = false, fromStream = false, isVideo = false;
    
    private PlayerPreferences result = null;

    private String url;

    /**
     * A null uuid leaves url null, and the lookups in doInBackground then receive null.
     */
    public MediaItemLoader(String uuid) {
        if (uuid != null) this.url = uuid;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    public boolean isFromStream() {
        return fromStream;
    }
    
    public boolean isVideo() {
        return isVideo;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public PlayerPreferences getResult() {
        return result;
    }

    /**
     * Any exception from the lookups is printed and turned into false, leaving result null. This
     * includes a null episode, which throws at its first dereference.
     */
    public Boolean doInBackground(Void... params) {
        try {
            FeedEpisode entry = DbManager.INSTANCE.episodeTable.getEpisode(url);
            
            // Only the first matching download row is used; any others are ignored.
            DownloadedEpisode[] localEntries = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(this.url);
            DownloadedEpisode localEntry = null;
            if(localEntries != null && localEntries.length > 0) {
            	localEntry = localEntries[0];
            }
            
            String notes = null;
            if(localEntry != null) {
            	// A failure reading the notes is printed and notes stays null, so path resolution
            	// still runs.
            	try {
            		notes = localEntry.getNotes();
            	} catch(Exception ex) {
            		ex.printStackTrace();
            	}
            }
            
            this.resolvedUrl = DownloadManager.INSTANCE.resolveFilePath(this.url, entry.getFileName(), notes);
            String downloadedFilename = entry.getFileName();
            if(localEntry != null) {
            	// fromLocal becomes true only when a download row exists and the resolved path
            	// equals the episode file name, ignoring case.
            	if(resolvedUrl.equalsIgnoreCase(entry.getFileName())) {
            		this.fromLocal = true;
            	}
            }
            // With a download row but a different resolved path, the item counts as streamed, and
            // isVideo takes the row's isComplete flag.
            if(this.fromLocal == false && localEntry != null) {
            	this.isVideo = localEntry.isComplete();
            	this.fromStream = true;
            }
            
            try {
	            // A feed URL accepted by isPrpPodUrl forces isVideo on and fromStream off. If the
	            // category lookup fails, the error is printed and the flags keep their earlier
	            // values.
	            if(Podcast.isPrpPodUrl(DbManager.INSTANCE.categoryTable.findByPoduuid(entry.getName()).getFeedUrl()) == true) {
	            	this.isVideo = true;
	            	this.fromStream = false;
	            }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            
            // The saved state for this uuid becomes the position passed into the result.
            long pos = DbManager.INSTANCE.playlistTable.getStateByUuid(url);
            String title = DbManager.INSTANCE.podTable.getTitle(entry.getName());
            String pplay = DbManager.INSTANCE.podTable.getImage(entry.getName());
            // The argument built from the media type is true for every type except VIDEO.
            this.result = new PlayerPreferences(entry.getTitle(), title, 
            		this.url, 
            		this.resolvedUrl, 
            		downloadedFilename,
            		pplay,
            		true, 
            		(entry.getMediaType() != MediaType.VIDEO),
            		true, 
            		null, 
            		pos,            		
            		entry.getImage());
            this.result.setNowPlayingPod(true);
            
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return false;
        }
        return true;
    }

	/**
	 * Returns true when wifi-only streaming is off, when wifi is connected, or when url names an
	 * existing file. Otherwise it asks the player to stop with NO_WIFI and returns false; a
	 * failure of that stop is printed and ignored.
	 */
	public static boolean checkNetworkAllowed(Context context, String url) {
		if(AppPreferences.getStreamingWifiOnly()) {
			boolean isavail = NetworkUtils.isWifiConnected(context);
			if(isavail) return true;
			
			if(FileUtils.fileExists(url)) {
				return true;
			}
			
			try {
				PodcastPlayer.getInstance().stopWithReason(StopReason.NO_WIFI);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
			return false;
		}
		return true;
	}
}
