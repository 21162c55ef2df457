package msa.apps.podcastplayer.app;

import java.io.File;

class VirtualPodcastFolderCallback implements FileChooserListener {
	final AddVirtualPodcastInputActivity activity;

	VirtualPodcastFolderCallback(AddVirtualPodcastInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFileChosen(String folderPath, String selectedFileName) {
		if (folderPath != null) {
			// The appended separator lets the check match the app folder itself, not only folders
			// beneath it.
			folderPath = folderPath + File.separator;
			// the app's own download folder can't be used as a virtual podcast source
			if (folderPath.contains("SydeVex/")) {
				return;
			}
		}
		activity.folderButton.setTag("[@prp_pod]" + folderPath);
		activity.folderButton.setText(folderPath);
	}
}
