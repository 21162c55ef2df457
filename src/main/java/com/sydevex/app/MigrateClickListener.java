/*
 * Shows the migration steps by hiding the message layout and showing the layout that
 * MigrateActivity hid on create.
 */
package com.sydevex.app;

import android.view.View;

class MigrateClickListener implements View.OnClickListener {
    final MigrateActivity activity;

    MigrateClickListener(MigrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.message_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.migrate_layout).setVisibility(View.VISIBLE);
    }
}
