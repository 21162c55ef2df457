/*
 * Flips an episode's favorite flag and tells the rest of the app. The subscribed field holds the
 * current state, so the stored value is its negation. doInBackground writes the flag and updates
 * the player widget when that episode is the one now playing. onPostExecute then reloads the
 * fragment and posts a LabeledValue event.
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.event.LabeledValue;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class SetEnabledTask extends ThreadPoolTask {
    final boolean subscribed;
    final String uuid;
    final EpisodeListFragment owner;

    SetEnabledTask(EpisodeListFragment fragment, String str, boolean z) {
        this.owner = fragment;
        this.uuid = str;
        this.subscribed = z;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runSetEnabled();
    }

    @Override
    protected void onPostExecute(Object result) {
        showSetEnabledResult((Boolean) result);
    }

    protected Boolean runSetEnabled(Void... voids) {
        try {
            // Example: subscribed true stores false, and false is also sent to the widget and the
            // event.
            DbManager.INSTANCE.episodeTable.setFavorite(this.uuid, !this.subscribed);
            PlayerPreferences load = PlayerPreferences.load(this.owner.getContext());
            // Keep the player in sync when the changed episode is the one now playing
            if (this.uuid.equalsIgnoreCase(load.getNowPlayingUuid())) {
                PodcastPlayer.updateWidgetFavorite(this.owner.getContext(), this.uuid, !this.subscribed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void showSetEnabledResult(Boolean bool) {
        this.owner.restartLoad();
        // The event is posted even when the database update failed. It carries the intended value
        // and the fragment's display mode as text.
        EventBus.getDefault().post(new LabeledValue(this.uuid, !this.subscribed, this.owner.getDisplayMode().toString()));
    }
}
