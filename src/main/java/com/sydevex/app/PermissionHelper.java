/*
 * Requests write access to external storage for MigrateActivity and sends the outcome back to it.
 * If access is already held it reports a grant at once. Otherwise it may show the rationale, then
 * issues the system request with code 0, whose result returns through onPermissionResult.
 */
package com.sydevex.app;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import msa.apps.podcastplayer.app.Permissions;

public final class PermissionHelper {

    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static void requestStoragePermission(MigrateActivity activity) {
        if (Permissions.hasPermissions(activity, storagePermissions)) {
            activity.onStoragePermissionGranted();
        } else {
            // The rationale dialog appears alongside the system request, not instead of it.
            if (Permissions.shouldShowRationale(activity, storagePermissions)) {
                activity.showStoragePermissionRationale();
            }
            ActivityCompat.requestPermissions(activity, storagePermissions,
                    0);
        }
    }

    public static void onPermissionResult(MigrateActivity activity, int requestCode,
                                          @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Any result that fails allZero counts as denied. Other request codes are ignored.
                if (Permissions.allZero(grantResults)) {
                    activity.onStoragePermissionGranted();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
        }
    }
}
