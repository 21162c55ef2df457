/*
 * Maps a selected tab position to a screen of the player activity.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.ui.NavigationCallback;

class NavigationItemListener implements NavigationCallback {

    final AbstractPodcastPlayerActivity activity;

    NavigationItemListener(AbstractPodcastPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int itemPosition) {
        // Positions 0 to 3 open the pod, radio, downloads and play-list views, and 4 opens now
        // playing with a null view. Any other position does nothing, and exceptions are only
        // printed.
        try {
            if (itemPosition == 0) {
                activity.showView(ViewType.VIEW_SOURCE_POD, false);
            } else if (itemPosition == 1) {
                activity.showView(ViewType.VIEW_SOURCE_RADIO, false);
            } else if (itemPosition == 2) {
                activity.showView(ViewType.VIEW_DOWNLOADS, false);
            } else if (itemPosition == 3) {
                activity.showView(ViewType.VIEW_PLAY_LIST, false);
            } else if (itemPosition == 4) {
                activity.onNowPlayingClick(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
