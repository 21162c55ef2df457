/*
 * Callback that receives a chosen file as its directory and its name, passed separately.
 */
package msa.apps.podcastplayer.app;

public interface FileChooserListener {
	void onFileChosen(String currentDir, String fileName);
}
