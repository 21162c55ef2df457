/*
 * Click handler for the episode info dialog's close button; it only dismisses the dialog.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class EpisodeInfoCloseListener implements View.OnClickListener {
	final EpisodeInfoDialog dialog;

	EpisodeInfoCloseListener(EpisodeInfoDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
