/*
 * Counts app launches and asks once for a review. Each construction raises a stored run count
 * until it reaches 10, and at exactly 10 it shows a three-button dialog. The button listeners
 * share the prompt's context and url and overwrite the count, moving it away from or back below
 * the trigger value.
 */
package msa.apps.podcastplayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RatePrompt {

    private String appName;

    Context context;
    String url;

    /**
     * All the work happens in the constructor, and any failure while counting or showing the
     * dialog is printed and swallowed.
     */
    public RatePrompt(Context ctx, String app_name, String url) {
        this.context = ctx;
        this.url = url;
        this.appName = app_name;
        try {
            checkRunCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkRunCount() {
        // With no url the launch isn't counted, so the dialog never appears.
        if (this.url == null || this.url.length() == 0) {
            return;
        }
        int cnt = AppPreferences.getRunCount();
        // Example: a stored 9 becomes 10 and is saved, and the next construction sees 10 and shows
        // the dialog. Counts above 10, as set by Rate and No, are left alone.
        if (cnt < 10) {
            cnt++;
            AppPreferences.setRunCount(cnt);
            saveRunCount(cnt);
        } else if (cnt == 10) {
            showRatingDialog();
        }

    }

    private void showRatingDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("Write a review");
        dialog.setMessage("Thanks for using " + appName + "!\nDo you want to write a review for this App?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate me", new RateClickListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new LaterClickListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "No", new NoClickListener(this));
        dialog.show();
    }

    /**
     * Writes the count under runCount in the default shared preferences with commit. Callers also
     * pass the same value to AppPreferences, which is where checkRunCount reads it.
     */
    final void saveRunCount(int cnt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("runCount", cnt);
        editor.commit();
    }

}
