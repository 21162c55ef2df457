/*
 * Tapping the path label goes up one folder, the same as the up button.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class PathClickListener implements View.OnClickListener {
	PathClickListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	final FileBrowserDialog dialog;

	@Override
	public void onClick(View v) {
		this.dialog.navigateUp();
	}
};
