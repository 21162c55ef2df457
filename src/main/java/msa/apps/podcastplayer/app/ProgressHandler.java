/*
 * Delivers refresh progress messages to RefreshingProgressFragment.onRefreshProgress on the
 * handler's thread. Code 0 unpacks a ProgressMessage, and other codes are ignored.
 */
package msa.apps.podcastplayer.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ProgressHandler extends Handler {
   final RefreshingProgressFragment fragment;
   private final WeakReference fragmentRef;

   ProgressHandler(RefreshingProgressFragment progressFragment, RefreshingProgressFragment referencedFragment) {
      this.fragment = progressFragment;
      this.fragmentRef = new WeakReference(referencedFragment);
   }

   /**
    * Messages are dropped once the weakly held fragment has been collected, but the call itself
    * goes to the strongly held fragment field.
    */
   public void handleMessage(Message message) {
      RefreshingProgressFragment referenced = (RefreshingProgressFragment)this.fragmentRef.get();
      if(referenced != null) {
         this.processMessage(message);
      }

   }

   public void processMessage(Message message) {
      switch(message.what) {
      case 0:
         ProgressMessage progressMessage = (ProgressMessage)message.obj;
         this.fragment.onRefreshProgress(progressMessage.progress, progressMessage.total, progressMessage.message);
      default:
      }
   }
}
