/*
 * Holds one progress update (count done, total and text) as the payload of a code 0 message, tied
 * to the fragment it reports for.
 */
package msa.apps.podcastplayer.app;

class ProgressMessage {
   final RefreshingProgressFragment fragment;
   public String message;
   public int progress;
   public int total;

   public ProgressMessage(RefreshingProgressFragment progressFragment, int progress, int total, String message) {
      this.fragment = progressFragment;
      this.progress = progress;
      this.total = total;
      this.message = message;
   }
}
