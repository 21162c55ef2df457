/*
 * An ArrayAdapter that inflates its own layout for the closed view and the platform spinner
 * dropdown layout for dropdown rows. In both cases it writes each item's toString into the
 * TextView with id android.R.id.text1. Subclasses can override bindView and bindDropDownView to
 * change what is shown. Under the Light theme, dropdown rows get the light background when they
 * are inflated, and on Lollipop and later their text is set to black. The Dark theme changes
 * nothing.
 */
package msa.apps.podcastplayer.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.List;

public class ThemedArrayAdapter extends ArrayAdapter
{
	private int layoutResId;
	
	public ThemedArrayAdapter(Context context, int resource, List objects)
	{
		super(context, resource, objects);
		layoutResId = resource;
	}

	public ThemedArrayAdapter(Context context, int resource, Object[] objects)
	{
		super(context, resource, objects);
		layoutResId = resource;
	}

	public void bindView(int position, View view, TextView tv)
	{
		// getItem must not return null here, because toString is called on it directly.
		tv.setText(getItem(position).toString());
	}

	public void bindDropDownView(int position, View view, TextView tv)
	{
		tv.setText(getItem(position).toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reused rows skip inflation; the layout must contain a TextView with id
		// android.R.id.text1, since the cast and the binding both rely on it.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		
		bindView(position, convertView, (TextView)convertView.findViewById(android.R.id.text1));
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			// The theme background is applied only when a row is first inflated; recycled rows are
			// not restyled.
			Theme uiTheme = AppPreferences.getUiTheme();
        	if (uiTheme == Theme.Light)
        	{
        		convertView.setBackgroundResource(R.color.background_light);
        	}
        	else if (uiTheme == Theme.Dark)
        	{
        	}
		}
		
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		
		// Text color is reapplied on every call, recycled row or not, but only on Lollipop and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Theme uiTheme = AppPreferences.getUiTheme();
        	if (uiTheme == Theme.Light)
        	{
        		textView.setTextColor(Color.BLACK);
        	}
        	else if (uiTheme == Theme.Dark)
        	{
        	}
		}
		bindDropDownView(position, convertView, textView);
		return convertView;
	}
}
