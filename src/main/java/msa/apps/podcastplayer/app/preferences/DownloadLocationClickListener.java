/*
 * Shows a download-location dialog when its preference is clicked. On API 19 and later the dialog
 * lists the primary external storage directory plus each app-specific external files directory
 * outside it, and a tapped row goes to DownloadPathChoiceListener together with the same list. On
 * older versions the dialog shows only a message. In both forms the buttons hand off to separate
 * listeners that pick a new folder, revert to the primary storage root, or cancel. Each of those
 * listeners keeps this object so it can reach the fragment.
 */
package msa.apps.podcastplayer.app.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ArrayAdapter;

import com.sydevex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadLocationClickListener implements
        Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    DownloadLocationClickListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean onPreferenceClick(Preference preference)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            List<String> paths = new ArrayList<String>();
            String externalPath = "";
            // The primary storage root is added first, so when it is found it always sits at row
            // 0.
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir != null)
            {
                externalPath = externalDir.getAbsolutePath();
                paths.add(externalPath);
            }
            try
            {

                // getExternalFilesDirs gives one app-specific directory per storage volume. A
                // directory whose path contains the primary root is skipped, because that root is
                // already listed. For example, /storage/emulated/0/Android/data/x/files is
                // skipped, while a path on a second volume is added.
                File[] dirs = fragment.getActivity().getExternalFilesDirs(null);
                if (dirs != null)
                {
                    for (File path : dirs)
                    {
                        if (!path.getAbsolutePath().contains(externalPath))
                            paths.add(path.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // The adapter and DownloadPathChoiceListener share one list, so a row index maps
            // straight to its path.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(),
                    R.layout.simple_list_item_single_choice_multiline, paths);

            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.download_location)
                    .setPositiveButton(R.string.select_new_location, new SelectLocationListener(this))
                    .setNegativeButton(R.string.revert_to_default, new RevertLocationListener(this))
                    .setNeutralButton(R.string.cancel, new DownloadLocationCancelListener(this))
                    .setSingleChoiceItems(adapter, -1, new DownloadPathChoiceListener(this, paths));
            alert.show();
        }
        else // Legacy interface
        {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.download_location)
                    .setMessage(R.string.change_download_location_)
                    .setPositiveButton(R.string.select_new_location, new SelectLocationLegacyListener(this))
                    .setNeutralButton(R.string.cancel, new CancelLegacyLocationListener(this))
                    .setNegativeButton(R.string.revert_to_default, new RevertLocationLegacyListener(this))
                    .show();
        }
        // Returning false leaves the click unhandled, so the default preference click handling
        // still runs.
        return false;
    }
}
