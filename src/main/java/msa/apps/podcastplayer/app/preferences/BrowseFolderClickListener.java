/*
 * Opens an image picker on click for the radio settings screen; RadioFolderCallback writes the
 * chosen path back into the held text field.
 */
package msa.apps.podcastplayer.app.preferences;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import msa.apps.podcastplayer.app.ImageSelectionDialog;

class BrowseFolderClickListener implements View.OnClickListener {

	final RadioSettingsActivity activity;
	final EditText text;
	BrowseFolderClickListener(RadioSettingsActivity ra, EditText textView) {
    	activity=ra;	
    	text = textView;
    }
	@Override
	public void onClick(View v) {
		ImageSelectionDialog fd = new ImageSelectionDialog(
				activity,               
				new RadioFolderCallback(this));
		fd.show();
		// Sized after show() so the window fills the screen instead of keeping its default dialog
		// size.
		fd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
}
