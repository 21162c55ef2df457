/*
 * Handles a tap on the not-found button by composing a support email that names the current radio
 * search query. The query comes from RadioCategoryFragment's static field, and any failure while
 * sending is printed rather than thrown.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ShareHelper;

class AddShowClickListener implements View.OnClickListener {
    final RadioCategoryFragment owner;

    AddShowClickListener(RadioCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {

            String subject = "Add new show";
            // A null query yields the text "null is not found" through string concatenation.
            String message = RadioCategoryFragment.getSearchQuery()
                    + " is not found";
            ShareHelper.getInstance(owner.getActivity())
                    .setEmail(owner.getString(R.string.support_email))
                    .sendEmail(owner.getActivity(), subject, null, message,
                            null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
