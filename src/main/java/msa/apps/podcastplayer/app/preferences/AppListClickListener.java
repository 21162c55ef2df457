/*
 * Click listener that opens a store page, using the fragment owned by the AppsFromUsClickListener
 * it was built with.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store listing of the app shown in the "apps from us" dialog.
 */
class AppListClickListener implements View.OnClickListener {
    final AppsFromUsClickListener listener;

    AppListClickListener(AppsFromUsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            listener.fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.itunestoppodcastplayer.app")));
        } catch (Exception e) {
            // startActivity throws ActivityNotFoundException when nothing can handle the VIEW
            // intent. That exception is caught here and only printed.
            e.printStackTrace();
        }
    }
}
