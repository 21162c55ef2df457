/*
 * Opens an email to the support address asking for a show to be added, with the current search
 * text in the body. For example, search text "abc" gives "abc is not found". Failures are logged.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ShareHelper;

class SupportEmailClickListener implements View.OnClickListener {
    final PodcastCategoryFragment owner;

    SupportEmailClickListener(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            String body = PodcastCategoryFragment.getSearchText() + " is not found";
            ShareHelper.getInstance(owner.getActivity()).setEmail(owner.getString(R.string.support_email))
                    .sendEmail(owner.getActivity(), "Add new show", null, body, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
