/*
 * Maps download and notification states to string resource ids, so callers refer to these fields
 * rather than to R.string directly. The paused states cover network, Wi-Fi, roaming, network
 * setup, storage, charging and retry waits. The failed states cover licence, URL fetch, full
 * storage, cancellation and a general failure.
 */
package msa.app.downloader;

import com.sydevex.app.R;

/**
 * String resources for the download states and the notification.
 */
public class DownloadReason {
    /**
     * The fields are copies of R.string ids, so a resource that is renamed or removed breaks the
     * build here rather than at run time.
     */
    public static final int activeDownloadsLabel = R.string.active_downloads_label;
    public static final int stateIdle = R.string.state_idle;
    public static final int stateFetchingUrl = R.string.state_fetching_url;
    public static final int stateConnecting = R.string.state_connecting;
    public static final int stateDownloading = R.string.state_downloading;
    public static final int stateCompleted = R.string.state_completed;
    public static final int statePausedNetworkUnavailable = R.string.state_paused_network_unavailable;
    /**
     * This is the paused state the user asked for, kept apart from the paused states caused by
     * network or storage.
     */
    public static final int statePausedByRequest = R.string.state_paused_by_request;
    public static final int statePausedWifiDisabled = R.string.state_paused_wifi_disabled;
    public static final int statePausedNeedWifi = R.string.state_paused_need_wifi;
    public static final int statePausedRoaming = R.string.state_paused_roaming;
    public static final int statePausedNetworkSetupFailure = R.string.state_paused_network_setup_failure;
    public static final int statePausedSdcardUnavailable = R.string.state_paused_sdcard_unavailable;
    public static final int statePausedNeedBatteryCharging = R.string.state_paused_need_battery_charging;
    public static final int statePausedWaitingToRetry = R.string.state_paused_waiting_to_retry;
    public static final int stateFailedUnlicensed = R.string.state_failed_unlicensed;
    public static final int stateFailedFetchingUrl = R.string.state_failed_fetching_url;
    public static final int stateFailedSdcardFull = R.string.state_failed_sdcard_full;
    public static final int stateFailedCanceled = R.string.state_failed_canceled;
    /**
     * This is the general failure text, beside the specific failure states above.
     */
    public static final int stateFailed = R.string.state_failed;
}
