/*
 * Starts deletion of the current multi-selection, read from the adapter's static selection at
 * click time, by passing it to the fragment's confirmation step.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;

class DeleteSelectedClickListener implements View.OnClickListener {

    final DownloadListFragment fragment;

    DeleteSelectedClickListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Collection selected = DownloadListAdapter.getSelected();
        fragment.confirmDelete(selected);
    }

}
