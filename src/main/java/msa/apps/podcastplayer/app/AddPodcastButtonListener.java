/*
 * Asks for a missing show by email. It builds "<current search text> is not found" and opens an
 * email to the support address with the subject "Add new show". Any failure is only printed.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ShareHelper;

class AddPodcastButtonListener implements View.OnClickListener {
  final DiscoverFragment fragment;

  AddPodcastButtonListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    try {
      final String msg = DiscoverFragment.getSearchText()
          + " is not found";
      ShareHelper.getInstance(fragment.getActivity())
          .setEmail(fragment.getString(R.string.support_email))
          .sendEmail(fragment.getActivity(), "Add new show", null, msg, null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
