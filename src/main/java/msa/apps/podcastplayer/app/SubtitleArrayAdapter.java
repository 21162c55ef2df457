/*
 * Themed array adapter for a spinner header. The closed view shows the current podcast title above
 * the selected string, and drop-down rows get black text under the light theme.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ThemedArrayAdapter;

class SubtitleArrayAdapter extends ThemedArrayAdapter {

	final EpisodeListFragment fragment ;

	SubtitleArrayAdapter(EpisodeListFragment fragment, Context context, int resource, String[] list) {
		super(context, resource, list);
		this.fragment=fragment ;

	}

	@Override
	public void bindView(final int position, View view,
			TextView textView) {

		// With no current podcast, the title view keeps whatever text it already had.
		Podcast type = AppPreferences.getPodcastType();
		if (type != null) {
			textView.setText(type.getTitle());
		}
		String item = (String) getItem(position);
		// The row layout must contain R.id.textView_subtitle, or the setText below fails.
		TextView textView2 = (TextView) view
				.findViewById(R.id.textView_subtitle);
		textView2.setText(item);

	}

	@Override
	public void bindDropDownView(int position, View view,
			TextView textView) {
		super.bindDropDownView(position, view, textView);

		Theme theme = AppPreferences.getUiTheme();
		// Only the light theme changes the color; other themes keep the base adapter's color.
		if (theme == Theme.Light) {
			textView.setTextColor(Color.BLACK);
		} else if (theme == Theme.Dark) {
		

		}
	}

}
