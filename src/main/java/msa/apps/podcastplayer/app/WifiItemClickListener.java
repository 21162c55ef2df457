/*
 * Toggles one Wi-Fi row's checkbox on click and mirrors the new state in the activity's
 * selectedSsids: checking adds the SSID, unchecking removes it.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.CheckedTextView;

class WifiItemClickListener implements View.OnClickListener {
    final WifiListAdapter adapter;
    final CheckedTextView checkBox;
    final String mediaItem;

    WifiItemClickListener(WifiListAdapter adapter, CheckedTextView checkBox, String mediaItem) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onClick(View v) {
        // The new state is the checkbox's state inverted, so the view and the selection set must
        // agree beforehand, which getView sets up on every bind.
        boolean checked = !checkBox.isChecked();
        checkBox.setChecked(checked);
        if (checked)
            adapter.activity.selectedSsids.add(mediaItem);
        else
            adapter.activity.selectedSsids.remove(mediaItem);
    }
}
