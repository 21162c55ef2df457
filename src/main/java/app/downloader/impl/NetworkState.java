/*
 * Tracks the device's active network and decides whether downloads may use it under the current
 * settings. Static setters take the mode, SSID policy and SSID set from the service's preferences,
 * and every instance shares them. refreshNetworkState queries ConnectivityManager and records the
 * connected, roaming, failover and mobile flags, noting any change. getStatus then turns those
 * stored flags into a numeric status without querying the system itself.
 */
package app.downloader.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Set;

import msa.app.downloader.WifiAccessType;

public class NetworkState {

    public static final int NETWORKSTATUS_WIFIONLY = 0;

    /**
     * getStatus tests the mode as a bit mask, so only this bit decides whether mobile data is
     * allowed.
     */
    public static final int NETWORKSTATUS_WIFIORMOBILE = 1;

    // network mode setting
    private static int networkMode = NETWORKSTATUS_WIFIONLY;
    public static void setNetworkMode(int mode) {
        networkMode = mode;
    }
    public int getNetworkMode() {
        return networkMode;
    }

    // allowed ssids
    private static Set allowedSsids;
    // ssid policy
    private static WifiAccessType ssidPolicy;
    public static void setAllowedSsids(Set ssids) {
        allowedSsids = ssids;
    }
    public static void setSsidPolicy(WifiAccessType policy) {
        ssidPolicy = policy;
    }

    private final Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    /**
     * Returns 2 when disconnected, 5 on roaming mobile data, 6 on mobile data when the mode lacks
     * the WIFIORMOBILE bit, and 1 on mobile data otherwise. For non-mobile connections it returns
     * 1 unless isSsidAllowed rejects the network, which gives 2. Example: mobile, not roaming,
     * mode 0: 0 & 1 is 0, so the result is 6.
     */
    public int getStatus() {
        int status;
        
        // Reads only stored fields; call refreshNetworkState first to get current values.
        if (connected) {
            if (mobileConnected) {
                int mode = getNetworkMode();
                if (roaming) {
                    status = 5;
                } else {
                    if ((mode & NETWORKSTATUS_WIFIORMOBILE) != 0) {
                        status = 1;
                    } else {
                        status = 6;
                    }
                }
            } else {
                status = 1;
                // This branch also covers Bluetooth and Ethernet, which updateFromType marks
                // non-mobile, so their status still depends on the Wi-Fi connection info.
                if (!isSsidAllowed()) {
                    status = 2;
                }
            }
        } else {
            status = 2;
        }

        return status;
    }

    /**
     * Uses wifiManager, which refreshNetworkState or isWifiEnabled must have set. A null or
     * "<unknown ssid>" SSID is rejected, and quotes are stripped so "\"Home\"" is compared as
     * Home. Policy Allowed makes the set an allow list; any other policy, including null, makes it
     * a block list; a null or empty set lets every known SSID through.
     */
    private boolean isSsidAllowed() {
        boolean allowed = true;
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid != null && !ssid.equals("<unknown ssid>")) {
            String name = ssid.replaceAll("\"", "");
            if (ssidPolicy == WifiAccessType.Allowed) {
                if (allowedSsids != null && !allowedSsids.isEmpty()) {
                    allowed = allowedSsids.contains(name);
                }
            } else {
                if (allowedSsids != null && !allowedSsids.isEmpty() && allowedSsids.contains(name)) {
                    allowed = false;
                }
            }
        } else {
            allowed = false;
        }
        return allowed;
    }

    // wifi manager
    private WifiManager wifiManager;

    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    // connectivity manager
    private ConnectivityManager connectivityManager;

    // has state changed?
    private boolean stateChanged;
    /**
     * Once true it stays true through later refreshes, because updateFromNetworkInfo ORs in the
     * previous value.
     */
    public boolean hasStateChanged() {
        return stateChanged;
    }

    // network state
    private boolean connected;
    public boolean isConnected() {
        return connected;
    }
    private boolean roaming;
    private boolean failover;
    private boolean metered;
    private boolean mobileConnected;
    private boolean limitedData;

    /**
     * Sets the mobile, metered and limited-data flags from the connection type. An unlisted mobile
     * subtype clears mobileConnected, so getStatus treats it like Wi-Fi. An unknown type such as
     * -1 leaves all three flags as they were.
     */
    private void updateFromType(int type, int subType) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                mobileConnected = true;
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        limitedData = false;
                        metered = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        limitedData = true;
                        metered = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        limitedData = true;
                        metered = true;
                        break;
                    default:
                        mobileConnected = false;
                        metered = false;
                        limitedData = false;
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_ETHERNET:
                mobileConnected = false;
                metered = false;
                limitedData = false;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                mobileConnected = true;
                metered = true;
                limitedData = true;
                break;
            default:
                break;
        }
    }

    /**
     * With no active network the roaming, failover and connected flags reset to false, so
     * getStatus returns 2. A change in metered alone does not set stateChanged.
     */
    private void updateFromNetworkInfo(NetworkInfo info) {
        boolean prevConnected = connected;
        boolean prevFailover = failover;
        boolean prevMobile = mobileConnected;
        boolean prevRoaming = roaming;
        boolean prevLimit = limitedData;

        if (info != null) {
            roaming = info.isRoaming();
            failover = info.isFailover();
            connected = info.isConnected();
            updateFromType(info.getType(), info.getSubtype());
        } else {
            roaming = false;
            failover = false;
            connected = false;
            updateFromType(-1, -1);
        }

        stateChanged = stateChanged || prevConnected != connected
                || prevFailover != failover
                || prevMobile != mobileConnected
                || prevRoaming != roaming
                || prevLimit != limitedData;
    }

    /**
     * Managers are fetched once and kept; without a ConnectivityManager, a warning is logged and
     * the stored state stays as it was.
     */
    void refreshNetworkState() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (connectivityManager == null) {
            Logger.warn("couldn't get connectivity manager to poll network state");
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            updateFromNetworkInfo(info);
        }
    }
}
