/*
 * On a click, shows the playback-mode popup menu anchored to the clicked view. A
 * PlaybackModeMenuListener handles the chosen item and reaches the fragment through this
 * listener's owner field.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.sydevex.app.R;

class PlaybackModeClickListener implements android.view.View.OnClickListener {
    final NowPlayingFragment owner;
    final FragmentActivity activity;

    PlaybackModeClickListener(final NowPlayingFragment owner1, final FragmentActivity activity1) {
        owner = owner1;
        activity = activity1;
    }

    @Override
    public void onClick(final View view) {
        try {
            final PopupMenu popup = new PopupMenu(activity, view);
            popup.inflate(R.menu.playback_mode_selection_menu);
            popup.setOnMenuItemClickListener(new PlaybackModeMenuListener(this));
            popup.show();
        }
        catch (final Exception e) {
            // If the menu cannot be built or shown, the error is printed and no menu appears.
            e.printStackTrace();
        }
    }
}
