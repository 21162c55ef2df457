/*
 * Static helpers that check a set of runtime permissions through the support library.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {


    /**
     * Returns false at the first permission not granted. An empty list gives true.
     */
    public static boolean hasPermissions (Context context, String... permissions) {
        for (String permission : permissions) {
            if ( ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * True only if every entry equals PERMISSION_GRANTED, and an empty array gives true. For {0,
     * -1} (granted, then denied), the second entry makes it false.
     */
    public static boolean allZero(int... grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one permission needs a rationale. An empty list gives false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
