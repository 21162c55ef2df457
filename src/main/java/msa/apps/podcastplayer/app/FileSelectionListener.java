/*
 * Receives the absolute path of the dialog's folder and the chosen file's name.
 */
package msa.apps.podcastplayer.app;

public interface FileSelectionListener {
    void onFileSelected(String currentDir, String fileName);
}
