/*
 * Reads on a background thread whether one episode is a favorite, then sets the owner's favorite
 * menu item to match. A database failure counts as not a favorite. The item changes only when
 * owner.favoriteItem is non-null; otherwise the result is dropped.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class FavoriteLoadTask extends ThreadPoolTask {
    final NowPlayingFragment owner;
    final String podcastId;
    FavoriteLoadTask(final NowPlayingFragment owner1, final String podcastId1) {
        owner = owner1;
        podcastId = podcastId1;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The result is always a non-null Boolean, which the cast in onPostExecute relies on.
        return loadFavorite();
    }

    @Override
    protected void onPostExecute(final Object favorite) {
        updateStarIcon((Boolean)favorite);
    }

    protected Boolean loadFavorite(final Void... params) {
        boolean result = false;
        try {
            result = DbManager.INSTANCE.episodeTable.isFavorite(podcastId);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void updateStarIcon(final Boolean result) {
        try {
            if (owner.favoriteItem != null) {
                owner.favoriteItem.setChecked(result);
                // The checked state and the icon are set together: starred for true, star for
                // false.
                if (result) {
                    owner.favoriteItem.setIcon(R.drawable.starred);
                }
                else {
                    owner.favoriteItem.setIcon(R.drawable.star);
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
