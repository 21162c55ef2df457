/*
 * Dialog button handler that closes the dialog and then asks the owning fragment to subscribe,
 * using the name captured when the handler was built.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
        
        public ConfirmActionListener(RadioCategoryFragment fragment, String name) {
            this.fragment = fragment;
            this.name = name;
        }

        final RadioCategoryFragment fragment;
        String name;
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            fragment.addSubscription(name);
        }
    }
