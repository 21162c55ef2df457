/*
 * Main player activity that counts as licensed when the base check passes or a specific companion
 * package is installed. Its settings button opens APPSettings.
 */
package com.sydevex.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.List;

import msa.apps.podcastplayer.app.AbstractPodcastPlayerActivity;
import msa.apps.podcastplayer.app.preferences.APPSettings;

public class SydeVexActivity extends AbstractPodcastPlayerActivity {
    @Override
    public boolean isLicensed() {
        // Short-circuit evaluation means the installed-package scan runs only when the base check
        // fails.
        return super.isLicensed() || refreshLicense();
    }

    public boolean refreshLicense() {
        boolean installed = false;
        final List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApps) {
            // Both the class name and the package name must contain the expected strings. Apps
            // with a null className are skipped.
            if (app.className != null && app.className.contains("com.nprpodcastplayerlicenseserver.app.license.NPRLicenserServer") && app.packageName.contains("com.nprpodcastplayerlicenseserver.app.license")) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    @Override
    public void onSettingButtonClickHandler(View v) {
        Intent i = new Intent(this, APPSettings.class);
        startActivity(i);
    }
}
