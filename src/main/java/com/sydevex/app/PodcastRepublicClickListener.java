/*
 * Handles a button by checking whether a companion app is installed, then launching its startup
 * activity or viewing its store page.
 */
package com.sydevex.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

/**
 * Starts the app the subscriptions are exported for if it is installed, and otherwise opens its
 * store listing.
 */
class PodcastRepublicClickListener implements View.OnClickListener {
    final MigrateActivity activity;

    PodcastRepublicClickListener(MigrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Throws NameNotFoundException when the app is not installed
            activity.getPackageManager().getPackageInfo("com.itunestoppodcastplayer.app", 0);
            // The explicit component sends this MAIN intent to that one activity only.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.itunestoppodcastplayer.app",
                    "com.itunestoppodcastplayer.app.StartupActivity"));
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the not-installed case opens the store page. Any other failure in the try
            // block, a failed launch included, is printed and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.itunestoppodcastplayer.app")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
