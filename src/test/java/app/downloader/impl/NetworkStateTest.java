/*
 * Checks the status code that NetworkState computes from the active network, the connected Wi-Fi
 * SSID and three static settings: network mode, SSID policy and SSID list. statusOn installs a
 * network and an SSID into Robolectric's shadows, builds a fresh NetworkState, refreshes it and
 * returns its status. Because the settings are static, each one set in the test carries over into
 * all the checks after it.
 */
package app.downloader.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;

import msa.app.downloader.WifiAccessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The download conditions the downloader reads: Wi-Fi only, roaming, and the allowed/blocked Wi-Fi list. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int statusOn(NetworkInfo info, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A new instance on each call keeps a status from an earlier network from carrying over.
        NetworkState state = new NetworkState(context);
        state.refreshNetworkState();
        return state.getStatus();
    }

    private static NetworkInfo network(int type, boolean roaming) {
        // Builds a connected network of the given type; mobile networks get a nonzero subtype and
        // all others get 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        return info;
    }

    @Test
    public void downloadsWaitForAnAllowedNetwork() {
        NetworkState.setAllowedSsids(Collections.singleton("home"));
        NetworkState.setSsidPolicy(WifiAccessType.Allowed);
        NetworkState.setNetworkMode(NetworkState.NETWORKSTATUS_WIFIONLY);
        // The SSID is quoted as Android reports it, while the set holds the bare name; a listed
        // SSID under Allowed gives 1 and an unlisted one gives 2.
        assertEquals(1, statusOn(network(ConnectivityManager.TYPE_WIFI, false), "\"home\""));
        assertEquals(2, statusOn(network(ConnectivityManager.TYPE_WIFI, false), "\"cafe\""));
        // Mobile under Wi-Fi-only gives 6, while no active network at all gives 2.
        assertEquals(6, statusOn(network(ConnectivityManager.TYPE_MOBILE, false), "<unknown ssid>"));
        assertEquals(2, statusOn(null, "<unknown ssid>"));

        // Blocked reverses the list: "home" now gives 2 and "cafe" gives 1.
        NetworkState.setSsidPolicy(WifiAccessType.Blocked);
        assertEquals(2, statusOn(network(ConnectivityManager.TYPE_WIFI, false), "\"home\""));
        assertEquals(1, statusOn(network(ConnectivityManager.TYPE_WIFI, false), "\"cafe\""));

        // Once mobile is allowed, a mobile network gives 1, but a roaming one gives 5.
        NetworkState.setNetworkMode(NetworkState.NETWORKSTATUS_WIFIORMOBILE);
        assertEquals(1, statusOn(network(ConnectivityManager.TYPE_MOBILE, false), "<unknown ssid>"));
        assertEquals(5, statusOn(network(ConnectivityManager.TYPE_MOBILE, true), "<unknown ssid>"));
    }
}
