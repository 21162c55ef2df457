/*
 * Enumerates download states, each pairing a numeric code with a group value from DownloadReason,
 * a platform status-bar drawable and a resumable flag. fromCode turns a stored integer back into a
 * constant, and isFailed singles out the failure constants. The deprecated failure codes 15 to 19
 * carry the same groups as their current counterparts 400 to 403 and 499.
 */
package msa.app.downloader;

import android.R;

/**
 * Represents a state for a resource being downloaded.
 */
public enum DownloadState {

	/**
	 * Default state for codes that match no other state.
	 */
	STATE_UNKNOW(0, DownloadReason.stateIdle, R.drawable.stat_sys_warning, false),

	/**
	 * Initial state: the resource has not yet been downloaded.
	 */
	STATE_IDLE(1, DownloadReason.stateIdle, R.drawable.stat_sys_warning, true),

	/**
	 * The download manager is preparing to download the file.
	 */
	STATE_FETCHING_URL(2, DownloadReason.stateFetchingUrl,
			R.drawable.stat_sys_download_done, true),

	/**
	 * The download manager is connecting to the server.
	 */
	STATE_CONNECTING(3, DownloadReason.stateConnecting,
			R.drawable.stat_sys_download_done, true),

	/**
	 * The download has started.
	 */
	STATE_DOWNLOADING(4, DownloadReason.stateDownloading, R.drawable.stat_sys_download,
			true),

	/**
	 * The download completed successfully.
	 */
	STATE_COMPLETED(5, DownloadReason.stateCompleted,
			R.drawable.stat_sys_download_done, false),

	/**
	 * Network-loss pause is flagged resumable, like every other paused state except the requested
	 * one.
	 */
	STATE_PAUSED_NETWORK_UNAVAILABLE(6, DownloadReason.statePausedNetworkUnavailable,
			R.drawable.stat_sys_warning, true),

	/**
	 * The only paused state with resumable false and the download-done icon rather than the
	 * warning icon.
	 */
	STATE_PAUSED_BY_REQUEST(7, DownloadReason.statePausedByRequest,
			R.drawable.stat_sys_download_done, false),
	/**
	 * Codes 8 and 9 reuse the group values of codes 10 and 11, so group-based checks treat 8 like
	 * 10 and 9 like 11.
	 */
	STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION(8, DownloadReason.statePausedWifiDisabled,
			R.drawable.stat_sys_warning, true),
	STATE_PAUSED_NEED_CELLULAR_PERMISSION(9, DownloadReason.statePausedNeedWifi,
			R.drawable.stat_sys_warning, true),

	STATE_PAUSED_WIFI_DISABLED(10, DownloadReason.statePausedWifiDisabled,
			R.drawable.stat_sys_warning, true),
	STATE_PAUSED_NEED_WIFI(11, DownloadReason.statePausedNeedWifi, R.drawable.stat_sys_warning,
			true),
	/**
	 * This download has been paused when the network is roaming.
	 */
	STATE_PAUSED_ROAMING(12, DownloadReason.statePausedRoaming,
			R.drawable.stat_sys_warning, true),
	/**
	 * This download has been paused for a network-related reason.
	 */
	STATE_PAUSED_NETWORK_SETUP_FAILURE(13, DownloadReason.statePausedNetworkSetupFailure,
			R.drawable.stat_sys_warning, true),

	/**
	 * This download has been paused when the sdcard is unavailable.
	 */
	STATE_PAUSED_SDCARD_UNAVAILABLE(14, DownloadReason.statePausedSdcardUnavailable,
			R.drawable.stat_sys_warning, true),

	/**
	 * Codes jump from 14 to 20 and 15–19 follow after, so ordinal() and declaration order do not
	 * track code order; only fromCode maps by code.
	 */
	STATE_PAUSED_NEED_BATTERY_CHARGING(20, DownloadReason.statePausedNeedBatteryCharging,
			R.drawable.stat_sys_warning, true),

	STATE_PAUSED_WAITING_TO_RETRY(21, DownloadReason.statePausedWaitingToRetry,
			R.drawable.stat_sys_warning, true),

	/*
	 * 15, 16, 17, 18, 19 - Deprecated error statuses
	 */

	STATE_FAILED_UNLICENSED_DEPRECATED(15, DownloadReason.stateFailedUnlicensed,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_FETCHING_URL_DEPRECATED(16, DownloadReason.stateFailedFetchingUrl,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_SDCARD_FULL_DEPRECATED(17, DownloadReason.stateFailedSdcardFull,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_CANCELED_DEPRECATED(18, DownloadReason.stateFailedCanceled,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_DEPRECATED(19, DownloadReason.stateFailed, R.drawable.stat_sys_warning,
			false),

	/**
	 * Current failure codes; isFailed lists each of them alongside the deprecated 15–19.
	 */
	STATE_FAILED_UNLICENSED(400, DownloadReason.stateFailedUnlicensed,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_FETCHING_URL(401, DownloadReason.stateFailedFetchingUrl,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_SDCARD_FULL(402, DownloadReason.stateFailedSdcardFull,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED_CANCELED(403, DownloadReason.stateFailedCanceled,
			R.drawable.stat_sys_warning, false),
	STATE_FAILED(499, DownloadReason.stateFailed, R.drawable.stat_sys_warning, false);

	/**
	 * Distinct per constant, which keeps fromCode's lookup unambiguous.
	 */
	private int code;
	/**
	 * Not unique: codes 0 and 1 both use stateIdle.
	 */
	private int group;
	/**
	 * A drawable id from the platform's android.R.
	 */
	private int iconResId;
	private boolean resumable;

	DownloadState(int code, int group, int iconResId, boolean resumable) {
		this.code = code;
		this.group = group;
		this.iconResId = iconResId;
		this.resumable = resumable;
	}

	public int getCode() {
		return code;
	}

	public int getGroup() {
		return group;
	}

	/**
	 * Scans values() and returns the constant whose code matches exactly; an unmatched code such
	 * as 404 or -1 yields STATE_UNKNOW, never null or an exception.
	 */
	public static DownloadState fromCode(int code) {
		for (DownloadState state : DownloadState.values()) {
			if (state.getCode() == code) {
				return state;
			}
		}
		// Default value.
		return STATE_UNKNOW;
	}

	/**
	 * True for exactly ten constants, the five deprecated and five current failures; paused,
	 * completed, in-progress and unknown states give false.
	 */
	public boolean isFailed() {
		switch (this) {
		case STATE_FAILED_UNLICENSED_DEPRECATED:
		case STATE_FAILED_FETCHING_URL_DEPRECATED:
		case STATE_FAILED_SDCARD_FULL_DEPRECATED:
		case STATE_FAILED_CANCELED_DEPRECATED:
		case STATE_FAILED_DEPRECATED:
		case STATE_FAILED_UNLICENSED:
		case STATE_FAILED_FETCHING_URL:
		case STATE_FAILED_SDCARD_FULL:
		case STATE_FAILED_CANCELED:
		case STATE_FAILED:
			return true;
		default:
			return false;

		}
	}
}
