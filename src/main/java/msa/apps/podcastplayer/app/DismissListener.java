/*
 * Dialog button handler that closes the dialog on click and takes no other action on the fragment
 * or its list.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
        final RadioCategoryFragment fragment;

        DismissListener(RadioCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
