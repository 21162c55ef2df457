/*
 * Prepares a radio station for playback. doInBackground stops the player and stops early when
 * Wi-Fi-only streaming is set and Wi-Fi is not connected. Otherwise it turns the station's media
 * URL into a list of stream URLs, either by downloading and parsing a playlist file or by cutting
 * the URL at a marker. onPostExecute then reads the flags and list it left, and reports a
 * connection error, shows a Wi-Fi warning, or passes the chosen URL and list to playStation.
 */
package msa.apps.podcastplayer.app;

import android.util.Log;

import com.sydevex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import msa.apps.podcastplayer.audio.AsxPlaylistReader;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PlaylistReader;
import msa.apps.podcastplayer.audio.PlaylistSource;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.audio.UrlPlaylistReader;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.util.NetworkUtils;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RadioPlaylistTask extends ThreadPoolTask
{
	/**
	 * Null unless a playlist was parsed or a marker URL was split; passed to playStation as is.
	 */
	private List episodes;
	final RadioPlayerFragment fragment;
	private boolean connectionError = false;
	private boolean multiPlaylist = false;
	boolean noWifi = false;
	private Podcast streamItem;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadPlaylistInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		onPlaylistLoaded((Boolean) result);
	}

	/**
	 * The only progress published is the no-Wi-Fi signal.
	 */
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		showNoWifiMessage();
	}

	public RadioPlaylistTask(RadioPlayerFragment disp,
			Podcast station_)
	{
		super();
		fragment = disp;
		streamItem = station_;
		connectionError = false;
	}

	/**
	 * The suffix match is case-sensitive: a.pls is a playlist, while a.PLS and a.mp3 are not.
	 */
	private boolean isPlaylistUrl(String currentUrl)
	{
		if (currentUrl == null)
			return false;
		boolean playlistUrl = (currentUrl.endsWith(".m3u") || currentUrl
				.endsWith(".m3u8") || currentUrl.endsWith(".pls") || currentUrl
				.endsWith(".asx"));
		return playlistUrl;
	}

	protected void showNoWifiMessage(Void... progress)
	{
		if (noWifi)
		{
			try
			{
				fragment.showWarningMessage((fragment
						.getString(R.string.no_wifi_available_)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected Boolean loadPlaylistInBackground(Void... params)
	{
		boolean result = false;
		PodcastPlayer player = PodcastPlayer.getInstance();
		try
		{
			// A failure to stop the player is printed and loading goes on.
			player.stopInternal(true, false, true, StopReason.UNKNOW);
		} catch (Exception e1)
		{
			e1.printStackTrace();

		}
		try
		{
			if (AppPreferences.getStreamingWifiOnly())
				noWifi = !NetworkUtils.isWifiConnected(fragment
						.getContext());
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// connectionError is also set here, so onPlaylistLoaded reports a connection error and the
		// warning text comes from the progress update.
		if (noWifi)
		{
			publishProgress();
			connectionError = true;
			return result;
		} else
		{
			String currentUrl = null;
			try
			{
				currentUrl = streamItem.getMediaUrl();
			} catch (Exception e)
			{
				e.printStackTrace();
				return result;
			}
			if (isPlaylistUrl(currentUrl))
			{
				try
				{
					URL url = new URL(currentUrl);
					URLConnection urlConnection = url.openConnection();
					urlConnection.connect();

					InputStream reader = urlConnection.getInputStream();
					if (reader != null)
					{
						// The download goes to one fixed cache file, overwritten on each load,
						// which the chosen reader then parses.
						File fileCache = new File(fragment
								.getActivity().getCacheDir(),
								"stream_playlist_data");
						FileOutputStream fileOutput = new FileOutputStream(
								fileCache);
						byte[] buffer = new byte[16384];
						int bufferLength = 0;

						// Copies in 16 KB chunks until read returns 0 or -1.
						while ((bufferLength = reader.read(buffer)) > 0)
						{
							fileOutput.write(buffer, 0, bufferLength);
						}
						reader.close();
						fileOutput.close();
						PlaylistSource playlistReader = null;
						// The reader is chosen by substring of the whole URL, in this order. A
						// .asx URL whose path also holds m3u therefore goes to PlaylistReader, and
						// only the ASX branch sets multiPlaylist.
						if (currentUrl.contains("m3u")
								|| currentUrl.contains("m3u8"))
						{
							playlistReader = new PlaylistReader(fileCache);
						} else if (currentUrl.contains("pls"))
						{
							playlistReader = new UrlPlaylistReader(fileCache);
						} else if (currentUrl.contains("asx"))
						{
							playlistReader = new AsxPlaylistReader(fileCache);
							multiPlaylist = true;

						} else
						{
							return false;
						}

						episodes = playlistReader.read();
						result = true;

					} else
					{
						Log.e("RadioFragment",
								"Unable to create InputStream for url: + url");
					}

				} catch (Exception e)
				{
					Log.d("RadioFragment",
							"Unable to download playlist from url"
									+ currentUrl);
					connectionError = true;
				}
			} else
			{

				// A non-playlist URL with the .@@ marker keeps only what comes before it as a
				// one-entry list, so a.mp3.@@x gives a.mp3. Without the marker, result stays false
				// and episodes stays null.
				int pos = currentUrl == null ? -1 : currentUrl.indexOf(".@@");
				if (pos != -1)
				{
					episodes = new LinkedList();
					episodes.add(currentUrl.substring(0, pos));
					multiPlaylist = true;
					result = true;
				}
			}

		}

		return result;
	}

	protected void onPlaylistLoaded(Boolean result)
	{
		if (connectionError)
		{
			fragment
					.onEventMainThread(new PlayerContext(
							PlayerState.CONNECTION_ERROR, null));
		} else if (noWifi)
		{
			try
			{
				fragment.showWarningMessage((fragment
						.getString(R.string.no_wifi_available_)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				PodcastPlayer player = PodcastPlayer.getInstance();
				player.stopWithReason(StopReason.NO_WIFI);
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}

		} else
		{
			String url = null;
			// A non-empty loaded list plays its first entry, so [s1, s2] plays s1 and passes both;
			// otherwise the station's media URL is played.
			if (result && episodes != null && episodes.size() > 0)
			{
				url = (String) episodes.get(0);
			} else
				url = streamItem.getMediaUrl();
			try
			{
				fragment.playStation(url, streamItem, multiPlaylist,
						episodes);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}
