/*
 * OK handler for the storage rationale dialog. The post-increment compares the old count, so only
 * the first press, when the count is 0, requests permission again.
 */
package com.sydevex.app;

import android.content.DialogInterface;

class StoragePermissionDialogListener implements DialogInterface.OnClickListener {
    final MigrateActivity activity;

    StoragePermissionDialogListener(MigrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MigrateActivity.permissionDialogCount++ < 1) {
            PermissionHelper.requestStoragePermission(activity);
        }
    }
}
