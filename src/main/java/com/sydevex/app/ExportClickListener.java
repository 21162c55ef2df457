/*
 * Button handler that starts a new export task on the thread pool on every click, with no guard
 * against overlapping runs.
 */
package com.sydevex.app;

import android.view.View;

class ExportClickListener implements View.OnClickListener {
    final MigrateActivity activity;

    ExportClickListener(MigrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ExportTask(this).executeOnPool();
    }
}
