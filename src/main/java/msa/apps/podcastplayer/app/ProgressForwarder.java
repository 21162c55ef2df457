/*
 * Turns refresh progress callbacks into a message with code 0 carrying a ProgressMessage and sends
 * it to the fragment's progressReceiver; code 0 is the code ProgressHandler maps to
 * onRefreshProgress.
 */
package msa.apps.podcastplayer.app;

import android.os.Message;

import msa.apps.podcastplayer.model.ProgressListener;

class ProgressForwarder implements ProgressListener {
   final RefreshingProgressFragment fragment;

   ProgressForwarder(RefreshingProgressFragment progressFragment) {
      this.fragment = progressFragment;
   }

   public void onProgress(int progress, int total, String message) {
      ProgressMessage progressMessage = new ProgressMessage(this.fragment, progress, total, message);
      this.fragment.progressReceiver.sendMessage(Message.obtain(this.fragment.progressReceiver, 0, progressMessage));
   }
}
