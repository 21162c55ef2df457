/*
 * Turns the chosen entry of an episode action dialog into a share request through ShareHelper.
 * Index 0 shares the title and file name, and 1 also adds the episode's display description. Index
 * 2 further adds the podcast's title and media URL. Any other index does nothing.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.ShareHelper;

class ItemActionDialogListener implements DialogInterface.OnClickListener {
    final FeedEpisode episode;
    final EpisodeListFragment owner;

    ItemActionDialogListener(EpisodeListFragment fragment, FeedEpisode feedEpisode) {
        this.owner = fragment;
        this.episode = feedEpisode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                // Only the full share is wrapped in a try; exceptions from the two simpler cases
                // reach the caller.
                ShareHelper.getInstance(this.owner.getContext()).shareBasic(this.owner.getActivity(), this.episode.getTitle(), this.episode.getFileName());
                return;
            case 1:
                ShareHelper.getInstance(this.owner.getContext()).shareDetailed(this.owner.getActivity(), this.episode.getTitle(), this.episode.getFileName(), this.episode.getDisplayDescription(true));
                return;
            case 2:
                try {
                    // The episode's name serves as the podcast uuid. If the lookup throws or
                    // returns null, the exception is logged and nothing is shared.
                    Podcast podcast = DbManager.INSTANCE.categoryTable.findByPoduuid(this.episode.getName());
                    String title = podcast.getTitle();
                    String mediaUrl = podcast.getMediaUrl();
                    ShareHelper.getInstance(this.owner.getContext()).shareFull(this.owner.getActivity(), this.episode.getTitle(), this.episode.getFileName(), this.episode.getDisplayDescription(true), title, mediaUrl);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
