/*
 * When its preference is clicked, inflates the app list layout and shows it in an alert dialog
 * with a fixed title and a Close button.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.sydevex.app.R;

class AppsFromUsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    AppsFromUsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // Inflated with a null root, so the view has no parent until the dialog takes it through
        // setView.
        View appListView = inflater.inflate(R.layout.app_list, null);
        appListView.setOnClickListener(new AppListClickListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity()).setTitle("Apps from us")
                .setView(appListView)
                .setPositiveButton("Close", new AppsDialogCloseListener(this));
        builder.show();
        // Returning true reports the click as handled.
        return true;
    }
}
