package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import java.util.Collection;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final Collection items;
    final EpisodeListFragment owner;

    ConfirmDeleteListener(EpisodeListFragment fragment, Collection collection) {
        this.owner = fragment;
        this.items = collection;
    }

    /**
     * The "download all" confirmation: queues the downloads of the collection captured when the
     * dialog was built.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.queueDownloads(this.items);
    }
}
