/*
 * Handles the keep-using button: it stores keepUsingApp as true in the default shared preferences
 * and closes the migration screen.
 */
package com.sydevex.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class KeepUsingClickListener implements View.OnClickListener {
    final MigrateActivity activity;

    KeepUsingClickListener(MigrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("keepUsingApp", true);
        // apply() writes asynchronously, so finish() below does not wait for the disk write.
        editor.apply();
        activity.finish();
    }
}
