/*
 * Passes the current directory's absolute path and the save subdirectory to the callback if one is
 * set, then always dismisses the dialog.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	SaveClickListener(FileBrowserDialog dialog) {
		this.dialog = dialog;
	}

	final FileBrowserDialog dialog;

	@Override
	public void onClick(View v) {
		if (this.dialog.callback != null) {
			this.dialog.callback.onFileChosen(this.dialog.currentDirectory
					.getAbsolutePath(), this.dialog.saveSubdirectory);
		}
		this.dialog.dismiss();
	}
}
