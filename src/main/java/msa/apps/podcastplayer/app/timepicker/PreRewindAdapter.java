/*
 * Spinner adapter for the Previous and Rewind choices. Under the light theme it makes the item
 * text black; under other themes the text keeps the colour set by ThemedArrayAdapter.bindView. The
 * theme is read on every bind, so a theme change applies to rows bound afterwards.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ThemedArrayAdapter;

class PreRewindAdapter extends ThemedArrayAdapter {
	final BluetoothKeyMappingDialog dialog;

	PreRewindAdapter(BluetoothKeyMappingDialog dialog, Context context, int resId, String[] objects) {
		super(context, resId, objects);
		this.dialog = dialog;
	}

	@Override
	public void bindView(int position, View view, TextView textView) {
		super.bindView(position, view, textView);
		Theme theme = AppPreferences.getUiTheme();
		if (theme == Theme.Light) {
			textView.setTextColor(Color.BLACK);
		} else if (theme == Theme.Dark) {

		}
	}

}
