/*
 * Handles the confirm button of the delete dialog. It saves the chosen delete option, stops the
 * dialog from being asked again if the box is ticked, then deletes the given items through the
 * fragment.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.Collection;

import msa.apps.podcastplayer.settings.AppPreferences;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	final DownloadListFragment fragment;

	final RadioButton radioButton;

	final CheckBox checkBox;

	final Collection collection;

	ConfirmDialogClickListener(DownloadListFragment fragment, RadioButton radioButton, CheckBox checkBox,
			Collection collection) {
		this.fragment = fragment;
		this.radioButton = radioButton;
		this.checkBox = checkBox;
		this.collection = collection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			// The option is stored as 0 when the radio button is checked and as 1 otherwise. The
			// same checked state is passed to deleteDownloads below.
			AppPreferences.setDownloadDeleteOption(radioButton.isChecked() ? 0 : 1, fragment
					.getContext());
			if (checkBox.isChecked()) {
				AppPreferences.setAskDownloadDeleteOption(false, fragment.getActivity());
			}
			fragment.deleteDownloads(radioButton.isChecked(), collection);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
