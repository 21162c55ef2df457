/*
 * Requests write access to external storage and reports the outcome back to the activity. Request
 * code 0 links requestStoragePermission to the case in handlePermissionResult.
 */
package msa.apps.podcastplayer.app;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

public final class StoragePermissions {
	private static final String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static void requestStoragePermission(AbstractPodcastPlayerActivity activity) {
		// If access is already granted, the activity is told at once and no request is made.
		if (Permissions.hasPermissions(activity, storagePermissions)) {
			activity.allowStorageAccess();
			return;
		}

		if (Permissions.shouldShowRationale(activity, storagePermissions)) {
			// The activity's rationale hook runs, and the system request below is made right after
			// it in either case.
			activity.requestStoragePermission();
		}

		ActivityCompat.requestPermissions(activity, storagePermissions, 0);
	}

	public static void handlePermissionResult(AbstractPodcastPlayerActivity activity, int requestCode, final int[] grantResults) {
		switch (requestCode) {
			case 0:
				// Access is allowed when Permissions.allZero accepts the grant results;
				// PERMISSION_GRANTED is 0.
				if (Permissions.allZero(grantResults)) {
					activity.allowStorageAccess();
				}else {
					activity.denyStorageAccess();
				}
				break;
		}
	}
}
