/*
 * Migration screen whose buttons keep using the app, reveal the migration steps, export an OPML
 * file, or run PodcastRepublicClickListener. On create it hides the migration steps and asks for
 * storage permission through PermissionHelper, which calls back into the package-private
 * permission methods here. While resumed, it receives QueueItem events on the main thread and
 * shows them as snackbars. It also shows again the export location held in the static exportPath,
 * which ExportTask writes.
 */
package com.sydevex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import msa.apps.podcastplayer.app.BaseThemeActivity;
import msa.apps.podcastplayer.event.QueueItem;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.SnackbarHelper;

public class MigrateActivity extends BaseThemeActivity {
    /**
     * Counts presses of the rationale dialog's OK button. StoragePermissionDialogListener
     * re-requests permission only while this is below 1, so at most once while the class stays
     * loaded.
     */
    static int permissionDialogCount = 0;
    /**
     * Full path of the last export file, or null after a failed export. ExportTask writes it on a
     * background thread.
     */
    public static String exportPath;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migrate_dialog_layout);

        final Toolbar actionToolbar = (Toolbar) this
                .findViewById(R.id.action_toolbar);
        if (actionToolbar != null)
            setupToolbar(actionToolbar);
        // Migration steps stay hidden until MigrateClickListener shows them in place of the
        // message layout.
        findViewById(R.id.migrate_layout).setVisibility(View.GONE);

        PermissionHelper.requestStoragePermission(this);

        Button button = (Button) this.findViewById(R.id.button_keep_use);
        button.setOnClickListener(new KeepUsingClickListener(this));

        button = (Button) this.findViewById(R.id.button_migrate);
        button.setOnClickListener(new MigrateClickListener(this));

        button = (Button) this.findViewById(R.id.button_export);
        button.setOnClickListener(new ExportClickListener(this));
        button = (Button) this.findViewById(R.id.button_pr);
        button.setOnClickListener(new PodcastRepublicClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Export and other messages are posted as QueueItems; this screen shows them while it is in front.
        EventBus.getDefault().register(this);
        // The static path outlives the views, so the location text is restored whenever the screen
        // returns to the front or is recreated.
        if (exportPath != null) {
            ((TextView) findViewById(R.id.textView_import)).setText("Import OPML file in Podcast Republic app.\nOPML file is located: " + exportPath);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the register in onResume, so events stop reaching the screen while it is
        // paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(QueueItem snb) {
        if (snb != null) {
            try {
                // Anchors on view_main_layout, whereas ExportTask anchors its snackbar on the
                // content root.
                SnackbarHelper.show(MigrateActivity.this.findViewById(R.id.view_main_layout),
                        snb.getTitle(), snb.getIndex(), snb.getSource());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OK runs the given listener. Cancel has no listener, so it only dismisses the dialog.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    void onStoragePermissionGranted() {
        // Records the grant in app preferences, where other app code reads it through
        // AppPreferences.
        AppPreferences.setHasExtStoragePermission(this.getApplicationContext(), true);
    }

    void showStoragePermissionRationale() {
        showDialog(
                getString(R.string.you_need_to_allow_access_to_the_storage_for_podcast_downloading_and_artwork_caching_),
                new StoragePermissionDialogListener(this));
    }

    void onStoragePermissionDenied() {
        // Records the denial, so the stored flag always reflects the latest result.
        AppPreferences.setHasExtStoragePermission(this.getApplicationContext(), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result goes to PermissionHelper, which acts only on request code 0.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
}
