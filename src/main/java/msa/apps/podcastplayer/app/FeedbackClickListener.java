/*
 * Click handler that opens another app's startup activity by explicit component when that package
 * is installed, and otherwise opens the package's store page with a view intent.
 */
package msa.apps.podcastplayer.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
  final DiscoverFragment fragment;

  FeedbackClickListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    try {
      // Open the other app when installed, else its store page
      fragment.getActivity().getPackageManager()
          .getPackageInfo("com.itunestoppodcastplayer.app", 0);
      // getPackageInfo throws NameNotFoundException when the package is missing, which jumps
      // straight to the store branch, so this intent is only built for an installed package.
      Intent i = new Intent("android.intent.action.MAIN");
      i.setComponent(new ComponentName("com.itunestoppodcastplayer.app",
          "com.itunestoppodcastplayer.app.StartupActivity"));
      fragment.startActivity(i);
    } catch (PackageManager.NameNotFoundException e) {
      fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.itunestoppodcastplayer.app")));
    } catch (Exception e) {
      // Failures other than a missing package are only printed.
      e.printStackTrace();
    }
  }
}
