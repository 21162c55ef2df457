/*
 * Broadcast receiver that reloads the playlist screen after a download completes, by calling the
 * fragment's onHidden; exceptions thrown there are printed and not propagated.
 */
package msa.apps.podcastplayer.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadCompletedReceiver extends BroadcastReceiver {
    final PlaylistFragment fragment;

    public DownloadCompletedReceiver(final PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            fragment.onHidden();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
