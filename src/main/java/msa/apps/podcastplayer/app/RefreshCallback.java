/*
 * Declares two completion hooks, one carrying a boolean outcome and one without.
 */
package msa.apps.podcastplayer.app;

/**
 * Callbacks for the end of a progress-tracked operation, with or without a boolean result.
 */
public interface RefreshCallback {
   void onCompleted();

   void onCompletedWithResult(boolean result);
}
