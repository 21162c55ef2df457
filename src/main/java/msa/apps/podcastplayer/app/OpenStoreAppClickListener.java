/*
 * Opens a companion app when it is installed, and otherwise opens its store listing page. The
 * package lookup acts as the test: it throws NameNotFoundException when the package is absent, and
 * that exception selects the store intent.
 */
package msa.apps.podcastplayer.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

class OpenStoreAppClickListener implements View.OnClickListener {
    final PodcastCategoryFragment owner;

    OpenStoreAppClickListener(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // Throws NameNotFoundException when the app is not installed
            owner.getActivity().getPackageManager()
                    .getPackageInfo("com.itunestoppodcastplayer.app", 0);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.itunestoppodcastplayer.app",
                    "com.itunestoppodcastplayer.app.StartupActivity"));
            // The activity is started by explicit component name. A failure here is only logged
            // and does not fall back to the store page.
            owner.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.itunestoppodcastplayer.app")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
