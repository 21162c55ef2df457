/*
 * On click, opens an image selection dialog for the radio input activity, with a
 * RadioFolderCallback that writes the chosen file path into the logo field.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.view.ViewGroup;

class RadioBrowseClickListener implements View.OnClickListener {

    final UserRadioInputActivity activity;

    RadioBrowseClickListener(UserRadioInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageSelectionDialog dialog = new ImageSelectionDialog(activity,new RadioFolderCallback(this));
        dialog.show();
        // Set after show(), this makes the dialog fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
