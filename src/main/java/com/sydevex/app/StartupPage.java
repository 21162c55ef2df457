/*
 * Startup activity that shows a loading layout and hands initialization to StartupTask.
 * StartupTask reads and writes this page's context and firstRun fields.
 */
package com.sydevex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Startup page; runs the app initialization in a background task.
 */
public class StartupPage extends Activity {

    /**
     * StartupTask sets this to true once the database is initialized. Nothing here resets it while
     * the process lives.
     */
    static public boolean databaseReady = false;
    boolean firstRun = false;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        setContentView(R.layout.startup_activity);
        StartupTask task = new StartupTask(this);
        task.executeOnPool();
    }
}
