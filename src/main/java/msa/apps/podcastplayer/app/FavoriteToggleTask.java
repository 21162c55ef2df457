/*
 * Flips the favorite flag of the episode that PlayerPreferences names as now playing. The
 * background step writes the database and the widget, and keeps the episode id and the new state
 * in fields. The UI step reads those fields to update the owner's menu item and to post a
 * LabeledValue on the default EventBus.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.LabeledValue;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class FavoriteToggleTask extends ThreadPoolTask {
    final NowPlayingFragment owner;
    /**
     * Set in the background step; it stays null if loading the preferences throws.
     */
    private String podcastId;
    /**
     * Holds the state after the flip; it stays false if the toggle fails before that point.
     */
    private boolean favorite;

    FavoriteToggleTask(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return toggleFavorite();
    }

    @Override
    protected void onPostExecute(final Object result) {
        updateStarIcon((Boolean)result);
    }

    protected Boolean toggleFavorite(final Void... params) {
        try {
            final PlayerPreferences pref = PlayerPreferences.load(owner.getContext());
            podcastId = pref.getNowPlayingUuid();
            // This local holds the old state and shadows the field, which receives its negation.
            final boolean favorite = DbManager.INSTANCE.episodeTable.isFavorite(podcastId);
            this.favorite = !favorite;
            DbManager.INSTANCE.episodeTable.setFavorite(podcastId, !favorite);
            PodcastPlayer.updateWidgetFavorite(owner.getContext(), podcastId, !favorite);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        // updateStarIcon ignores this return value and reads the favorite field instead.
        return false;
    }

    protected void updateStarIcon(final Boolean result) {
        try {
            if (owner.favoriteItem != null) {
                owner.favoriteItem.setChecked(favorite);
                if (favorite) {
                    owner.favoriteItem.setIcon(R.drawable.starred);
                }
                else {
                    owner.favoriteItem.setIcon(R.drawable.star);
                }
            }

            // The event carries the episode id, its new state and the owner's display mode as
            // text.
            de.greenrobot.event.EventBus.getDefault().post(new LabeledValue(podcastId, favorite, owner.getDisplayMode().toString()));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
