/*
 * Moves the file browser to the parent folder. At the root the listing is only refreshed.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class UpClickListener implements View.OnClickListener{
	UpClickListener(FileBrowserDialog dialog){
		this.dialog=dialog;
	}
		
		final FileBrowserDialog dialog;
		
		@Override
		public void onClick(View v) {
			this.dialog.navigateUp();
		}
	};
