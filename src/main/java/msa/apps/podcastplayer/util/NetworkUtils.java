/*
 * Answers connectivity questions from the active network's NetworkInfo; every public check ends in
 * isOnline or isWifiConnected, the rest being aliases.
 */
package msa.apps.podcastplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state checks on the active network.
 */
public class NetworkUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network yields null, which every check reads
		// as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when the active network is connected, whatever its type.
	 */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isOnline(context);
	}

	/**
	 * True when the active network is a connected Wi-Fi (or Ethernet) network.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Ethernet counts as Wi-Fi here, so wired devices pass Wi-Fi-only checks; mobile data does
		// not.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	public static boolean isOnWifi(Context context) {
		return isWifiConnected(context);
	}

	public static boolean isWifiAvailable(Context context) {
		return isWifiConnected(context);
	}
}
