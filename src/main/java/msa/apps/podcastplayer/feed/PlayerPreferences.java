/*
 * Keeps the now-playing state: title, provider, uuid, file, stream and image URLs, player choice,
 * audio and podcast flags, a radio URL list and a playlist tag. One static instance is read from
 * the app's default SharedPreferences. load returns the cached instance or builds it from stored
 * keys, and save makes the object the cached instance and writes every field back under the same
 * keys. The key strings in load and save must stay identical or values will not survive a restart.
 */
package msa.apps.podcastplayer.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.Iterator;

public class PlayerPreferences {
	/**
	 * Shared cache for the whole process; once it is set, load never rereads storage.
	 */
	private static PlayerPreferences instance = null;

	private boolean useAndroidMediaPlayer = true;

	private long playlistTagUuid = 0;

	private String nowPlayingTitle;

	private String nowPlayingProvider;

	private String nowPlayingUuid;

	private String nowPlayingFileUrl;

	private String nowPlayingImgUrl;

	private boolean nowPlayingIsAudio;

	private boolean nowPlayingIsPod;

	private String radioFileUrlList;

	private String episodeImgUrl;

	private String streamUrl;

	public PlayerPreferences() {
	}

	/**
	 * Parameter order differs from field order, with streamUrl fifth and nowPlayingImgUrl sixth,
	 * so callers must follow this signature.
	 */
	public PlayerPreferences(String nowPlayingTitle, String nowPlayingProvider,
			String nowPlayingUuid, String nowPlayingFileUrl, String streamUrl,
			String nowPlayingImgUrl, boolean useAndroidMediaPlayer,
			boolean nowPlayingIsAudio, boolean nowPlayingIsPod,
			String radioFileUrlList, long playlistTagUuid, String episodeImgUrl) {

		this.nowPlayingTitle = nowPlayingTitle;
		this.nowPlayingProvider = nowPlayingProvider;
		this.nowPlayingUuid = nowPlayingUuid;
		this.nowPlayingFileUrl = nowPlayingFileUrl;
		this.nowPlayingImgUrl = nowPlayingImgUrl;
		this.useAndroidMediaPlayer = useAndroidMediaPlayer;
		this.nowPlayingIsAudio = nowPlayingIsAudio;
		this.nowPlayingIsPod = nowPlayingIsPod;
		this.radioFileUrlList = radioFileUrlList;
		this.playlistTagUuid = playlistTagUuid;
		this.episodeImgUrl = episodeImgUrl;
		this.streamUrl = streamUrl;
	}

	public static PlayerPreferences load(Context context) {

		PlayerPreferences newPreferences = null;
		// A cached instance is returned even when a different context is passed.
		if (instance != null) {
			newPreferences = instance;
		} else {

			// With no cache and a null context, nothing is read and null is returned.
			if (context != null) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				String nowPlayingUuid = preferences.getString(
						"nowplayinguuid", null);
				String nowPlayingFileUrl = preferences.getString(
						"nowplayingfileurl", null);
				String nowPlayingTitle = preferences.getString(
						"nowplayingtitle", null);
				String nowPlayingProvider = preferences.getString(
						"nowplayingprovider", null);
				String nowPlayingImgUrl = preferences.getString(
						"nowplayingimgurl", null);

				// Missing booleans default to true, missing strings to null and a missing playlist
				// tag to 0.
				boolean useAndroidMediaPlayer = preferences
						.getBoolean(
								"nowplayinguseAndroidMediaPlayer",
								true);

				boolean nowPlayingIsAudio = preferences.getBoolean(
						"nowplayingisAudio", true);

				boolean nowPlayingIsPod = preferences.getBoolean(
						"nowplayingisPod", true);

				String radioFileUrlList = preferences.getString(
						"radioFileURLList", null);

				long playlistTagUuid = preferences.getLong(
						"playlistTagUUID", 0);

				String episodeImgUrl = preferences.getString(
						"episodeImgUrl", null);

				String streamUrl = preferences.getString(
						"streamUrl", null);

				instance = new PlayerPreferences(nowPlayingTitle,
						nowPlayingProvider, nowPlayingUuid, nowPlayingFileUrl,
						streamUrl, nowPlayingImgUrl, useAndroidMediaPlayer, nowPlayingIsAudio,
						nowPlayingIsPod, radioFileUrlList, playlistTagUuid,
						episodeImgUrl);

				newPreferences = instance;
			}
		}

		return newPreferences;
	}

	public void save(Context context) {
		// The cache is replaced even when context is null, so later loads see these values though
		// nothing was written.
		instance = this;

		if (context != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("nowplayingtitle", this.nowPlayingTitle);
			editor.putString("nowplayingprovider", this.nowPlayingProvider);

			editor.putString("nowplayinguuid", this.nowPlayingUuid);

			editor.putString("nowplayingfileurl", this.nowPlayingFileUrl);
			editor.putString("nowplayingimgurl", this.nowPlayingImgUrl);

			editor.putBoolean("nowplayinguseAndroidMediaPlayer",
					this.useAndroidMediaPlayer);

			editor.putBoolean("nowplayingisAudio",
					this.nowPlayingIsAudio);

			editor.putBoolean("nowplayingisPod",
					this.nowPlayingIsPod);

			editor.putString("radioFileURLList", this.radioFileUrlList);

			editor.putLong("playlistTagUUID", this.playlistTagUuid);

			editor.putString("episodeImgUrl", this.episodeImgUrl);

			editor.putString("streamUrl", this.streamUrl);
			
			// commit writes synchronously; its success flag is not checked.
			editor.commit();
		}
	}

	public String getNowPlayingUuid() {
		return this.nowPlayingUuid;
	}

	public void setNowPlayingUuid(String nowPlayingUuid) {
		this.nowPlayingUuid = nowPlayingUuid;
	}

	public String getNowPlayingFileUrl() {
		return this.nowPlayingFileUrl;
	}

	public void setNowPlayingFileUrl(String nowPlayingFileURL) {
		this.nowPlayingFileUrl = nowPlayingFileURL;
	}

	public String getStreamUrl() {
		return this.streamUrl;
	}

	public void setStreamUrl(String nowPlayingFileURL) {
		this.streamUrl = nowPlayingFileURL;
	}

	public boolean isUseAndroidMediaPlayer() {
		return this.useAndroidMediaPlayer;
	}

	public void setUseAndroidMediaPlayer(boolean useAndroidMediaPlayer) {
		this.useAndroidMediaPlayer = useAndroidMediaPlayer;
	}

	public String getNowPlayingTitle() {
		return this.nowPlayingTitle;
	}

	public void setNowPlayingTitle(String nowPlayingTitle) {
		this.nowPlayingTitle = nowPlayingTitle;
	}

	public String getNowPlayingProvider() {
		return this.nowPlayingProvider;
	}

	public String getImageUrl() {

		String imageUrl;

		// A non-null episode image always wins; the now-playing image is used only when the
		// episode image is null.
		imageUrl = this.episodeImgUrl == null ? this.nowPlayingImgUrl
				: this.episodeImgUrl;
		return imageUrl;
	}

	public void setNowPlayingImgUrl(String imageUrl) {
		this.nowPlayingImgUrl = imageUrl;
	}

	public String getNowPlayingImgUrl() {
		return this.nowPlayingImgUrl;
	}

	public String getEpisodeImgUrl() {
		return this.episodeImgUrl;
	}

	public boolean isNowPlayingAudio() {
		return this.nowPlayingIsAudio;
	}

	public void setNowPlayingAudio(boolean nowPlayingIsAudio) {
		this.nowPlayingIsAudio = nowPlayingIsAudio;
	}

	public boolean isNowPlayingPod() {
		return this.nowPlayingIsPod;
	}

	public void setNowPlayingPod(boolean nowPlayingIsPod) {
		this.nowPlayingIsPod = nowPlayingIsPod;
	}

	public String[] getRadioFileUrls() {
		// Splits on single spaces; the trailing space written by setRadioFileUrls leaves no empty
		// last entry because split drops trailing empty strings. A URL containing a space would
		// come back as two entries.
		return this.radioFileUrlList == null ? null : this.radioFileUrlList.split(" ");
	}

	public void setRadioFileUrls(Collection fileUrlList) {
		if (fileUrlList != null) {
			// Only lists of two or more change the stored value; null, empty or single-item lists
			// leave the previous list as it was.
			if (fileUrlList.size() > 1) {
				StringBuilder urlList = new StringBuilder();
				Iterator iterator = fileUrlList.iterator();
				while (iterator.hasNext()) {
					// Each element must be a String or the cast throws ClassCastException.
					String itemUrl = ((String) iterator.next());

					urlList.append(itemUrl);
					// Every URL is followed by a space, so the items a and b become "a b ".
					urlList.append(" ");
				}
				this.radioFileUrlList = urlList.toString();
			}
		}
	}

	/**
	 * Holds the tag read by load or given to the constructor; this class has no setter for it.
	 */
	public long getPlaylistTag() {
		return this.playlistTagUuid;
	}
}
