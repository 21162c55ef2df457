/*
 * List adapter, despite its name, that binds each row through ThemedArrayAdapter and then sets the
 * text color for the light theme.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ThemedArrayAdapter;

class DownloadLocationClickListener extends ThemedArrayAdapter {
  final DiscoverFragment fragment;

  DownloadLocationClickListener(final DiscoverFragment fragment, final Context context, int resourceId,
      List<String> objects) {
    super(context, resourceId, objects);
    this.fragment = fragment;
  }

  @Override
  public void bindView(int position, View view, TextView textView) {
    super.bindView(position, view, textView);
    Theme theme = AppPreferences.getUiTheme();
    // The light theme forces black text; for every other theme the color from the base binding
    // stays as it is.
    if (theme == Theme.Light)
      textView.setTextColor(Color.BLACK);
    else if (theme == Theme.Dark) {
    }
  }
}
