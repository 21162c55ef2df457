/*
 * Handles a click on the spinner's trailing Add row by asking the adapter's owning fragment to
 * open the tags editor.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class AddItemClickListener implements View.OnClickListener
{
    final PlaylistSpinnerAdapter adapter;

    AddItemClickListener(PlaylistSpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.openTagsEditor();
    }
}
