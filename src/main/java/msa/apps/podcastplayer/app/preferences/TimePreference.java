/*
 * A dialog preference that stores a time of day as epoch milliseconds and shows it in the summary
 * using the device's time format. A Calendar holds the current value. The dialog's TimePicker is
 * loaded from that Calendar when the dialog is bound. On the positive button, hour and minute are
 * written back, the change listener is consulted, and the value is persisted as a long before the
 * row is refreshed. XML defaults are read as strings holding a millisecond count.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.sydevex.app.R;

import java.util.Calendar;
import java.util.Date;

public class TimePreference extends DialogPreference
{
	final private String logTag = "TimePreference";
	/**
	 * Holds the full timestamp; the dialog edits only its hour and minute.
	 */
	private Calendar calendar;
	private TimePicker timePicker = null;

	public TimePreference(Context ctxt)
	{
		// All constructors chain down to the three-argument one, so the buttons and the calendar
		// are always set up.
		this(ctxt, null);
	}

	public TimePreference(Context ctxt, AttributeSet attrs)
	{
		this(ctxt, attrs, 0);
	}

	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle)
	{
		super(ctxt, attrs, defStyle);

		setPositiveButtonText(R.string.set);
		setNegativeButtonText(R.string.cancel);

		calendar = Calendar.getInstance();
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
                RelativeLayout layout = null;
                try
		{
    		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (RelativeLayout) layoutInflater.inflate(R.layout.time_preference, parent,
				false);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Error creating timer preference", e);
		}

		return layout;
	}

	@Override
	protected View onCreateDialogView()
	{

		// A fresh picker each time the dialog opens. onBindDialogView and onDialogClosed both use
		// this field.
		timePicker = new TimePicker(getContext());
		return (timePicker);
	}

	@Override
	protected void onBindDialogView(View v)
	{
		super.onBindDialogView(v);

		// Only hour and minute are shown, and the date part of the calendar is left as it is.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			// Date, seconds and milliseconds carry over from the previous value, so the stored
			// millis keep that earlier date.
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

			// By this point the calendar and summary already hold the new time, whatever the
			// listener returns.
			setSummary(getSummary());
			if (callChangeListener(calendar.getTimeInMillis()))
			{
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Returned as the raw string. onSetInitialValue parses it as a millisecond count.
		String time = a.getString(index);

		return (time);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		if (restoreValue)
		{
			if (defaultValue == null)
			{
				// With no XML default, the current time is the fallback when nothing is stored.
				calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			}
			else
			{
				// For example, a default of "3600000" parses to 3600000L and is used only when
				// nothing was persisted.
				calendar.setTimeInMillis(getPersistedLong(Long.parseLong((String) defaultValue)));
			}
		}
		else
		{
			// When not restoring, the XML default or the current time is used directly, and
			// nothing is persisted here.
			if (defaultValue == null)
			{
				calendar.setTimeInMillis(System.currentTimeMillis());
			}
			else
			{
				calendar.setTimeInMillis(Long.parseLong((String) defaultValue));
			}
		}

		setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary()
	{
		// calendar is null until the constructor body assigns it, so this guards calls made before
		// then.
		if (calendar == null)
		{
			return null;
		}

		// getTimeFormat follows the user's 12- or 24-hour setting.
		return DateFormat
				.getTimeFormat(getContext()).format(
						new Date(calendar.getTimeInMillis()));
	}
}
