/*
 * List adapter that, after the base class binds a row, sets the row text to a fixed colour under
 * the light theme; under any other theme the colour from the base binding stays.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;

class ThemedArrayAdapter extends msa.apps.podcastplayer.settings.ThemedArrayAdapter {
    final PodcastCategoryFragment owner;

    ThemedArrayAdapter(PodcastCategoryFragment fragment, Context context, int i, List list) {
        super(context, i, list);
        this.owner = fragment;
    }

    @Override
    public void bindView(int position, View view, TextView textView) {
        // The base binding runs first so the light-theme colour overrides whatever it set.
        super.bindView(position, view, textView);
        Theme theme = AppPreferences.getUiTheme();
        if (theme == Theme.Light) {
            textView.setTextColor(-16777216);
            return;
        }
        if (theme != Theme.Dark) {
        }
    }
}
