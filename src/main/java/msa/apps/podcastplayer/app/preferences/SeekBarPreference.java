/*
 * A preference row that shows an integer slider, with optional unit labels around it and the
 * current value beside it. Range, step, units and value visibility come from XML attributes. The
 * SeekBar itself runs from 0 to max minus min, so every progress value is offset by minValue on
 * the way in and out. A single SeekBar instance lives as long as the preference and is moved into
 * each new row view when that view is bound. Each accepted change is persisted at once as an int,
 * and the row is redrawn when dragging stops.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydevex.app.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	final private String logTag = "SeekBarPreference";
	private SeekBar seekBar;
	private TextView valueView;
	/**
	 * The current value in the preference's own range, not the SeekBar's 0-based progress.
	 */
	private int value;

	private int maxValue = 100;
	private int minValue = 0;
	private String unitsLeft = "";
	private String unitsRight = "";
	/**
	 * The snapping granularity. 1 turns rounding off.
	 */
	private int step = 1;
	private boolean showValue = true;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		readAttributes(context, attrs);

		// Built once from the same attributes. Its max is the width of the range, so min 10 and
		// max 60 give a bar running from 0 to 50.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/** Read custom attributes */
	private void readAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);

			// The indices follow the SeekBarPreference styleable: 0 and 1 are the units, 2 is min,
			// 3 is max, 4 is step and 5 is showValue.
			minValue = a.getInt(2, 0);

			maxValue = a.getInt(3, 100);

			// A unit left out of the XML is read as null rather than keeping the empty-string
			// default.
			unitsLeft = a.getString(0);
			unitsRight = a.getString(1);
			showValue = a.getBoolean(5, true);
			step = a.getInt(4, 1);

			// Recycled so the pooled TypedArray can be reused.
			a.recycle();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
                // Stays null and is returned as null if inflation fails, after the error is
                // logged.
                RelativeLayout layout = null;
                try
                {
    		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (RelativeLayout) layoutInflater.inflate(R.layout.seek_bar_preference, parent,
				false);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Error creating seek bar preference", e);
		}

		return layout;
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		try
		{
			// move our seekbar to the new view we've been given
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view
					.findViewById(R.id.seekBarPrefBarContainer);

			// The bar moves only when the row view is new. A View can have just one parent, so it
			// is detached from the old row first.
			if (oldContainer != newContainer)
			{
				// remove the seekbar from the old view
				if (oldContainer != null)
				{
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				// remove the existing seekbar (there may not be one) and add
				// ours
				newContainer.removeAllViews();
				// FILL_PARENT width lets the bar stretch across the container.
				newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

			}
		}
		catch (Exception ex)
		{
			Log.e("SeekBarPreference", "Error binding view: " + ex.toString());
		}

		// Runs even if moving the bar failed, so texts and progress are still refreshed.
		updateViews(view);
	}

	/**
	 * Update a SeekBarPreference view with our current state
	 * 
	 * @param view
	 */
	protected void updateViews(View view)
	{
		try
		{
			RelativeLayout rl = (RelativeLayout) view;

			// valueView is cached here and used again by onProgressChanged, so that method needs a
			// bound view first.
			valueView = (TextView) rl.findViewById(R.id.seekBarPrefValue);
			valueView.setMinimumWidth(30);

			if (showValue)
			{
				valueView.setText(String.valueOf(value));
			}
			else
			{
				valueView.setText("");
			}

			// Converts the stored value back into bar progress.
			seekBar.setProgress(value - minValue);

			TextView unitsRightView = (TextView) rl.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = (TextView) rl.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Error updating seek bar preference", e);
		}

	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		// For example, with min 10 and step 5, progress 13 gives 23, which rounds to 25, and
		// progress 12 gives 22, which rounds to 20.
		int newValue = value + minValue;

		// These branches are exclusive, so a value that gets clamped is not also snapped to the
		// step.
		if (newValue > maxValue)
		{
			newValue = maxValue;
		}
		else if (newValue < minValue)
		{
			newValue = minValue;
		}
		else if (step != 1 && newValue % step != 0)
		{
			newValue = Math.round((float) newValue / step) * step;
		}

		// change rejected, revert to the previous value
		if (!callChangeListener(Integer.valueOf(newValue)))
		{
			// Puts the bar back at the last accepted value. This setProgress calls back into this
			// method with that old value.
			seek.setProgress(this.value - minValue);
			return;
		}

		// change accepted, store it
		this.value = newValue;
		if (showValue)
		{
			valueView.setText(String.valueOf(this.value));
		}
		else
		{
			valueView.setText("");
		}
		// Persisted on every accepted move, not only when the drag ends.
		persistInt(this.value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
		// Redraws the row once the drag ends.
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index)
	{
		// If the XML gives no default, 50 is used.
		int defaultValue = ta.getInt(index, 50);
		return defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		if (restoreValue)
		{
			// When nothing is stored, the current field value is the fallback, which is 0 unless
			// it was set earlier.
			value = getPersistedInt(value);
		}
		else
		{
			int temp = 0;
			try
			{
				// A default that is not an Integer is logged, and 0 is stored instead.
				temp = (Integer) defaultValue;
			}
			catch (Exception ex)
			{
				Log.e(logTag, "Invalid default value: " + defaultValue.toString());
			}

			persistInt(temp);
			this.value = temp;
		}
	}
}
