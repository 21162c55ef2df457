/*
 * Dismisses the file browser dialog without calling its chooser callback; setupButtons attaches it
 * to the cancel button.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
	CancelClickListener(FileBrowserDialog dialog){
		this.dialog=dialog;
	}
	
	final FileBrowserDialog dialog;
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
};
