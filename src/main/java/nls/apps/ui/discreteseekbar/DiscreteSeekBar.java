/*
 * Wraps SeekBar with its own change listener, which forwards events to an h and drives a lazily
 * created popup label over the thumb, while the short-named methods pass through to setMax,
 * setProgress and getProgress.
 */
package nls.apps.ui.discreteseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar that reports progress changes and the user's drags to its listener (h). Its
 * transformer (g) formats the value for the indicator over the thumb, which is shown only while
 * the indicator is enabled (a(boolean)) and the thumb is dragged.
 */
public class DiscreteSeekBar extends SeekBar {
	private h listener;
	private g transformer;
	private boolean indicatorEnabled = true;
	private PopupWindow indicator;

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This internal listener keeps the popup and h in step; a later setOnSeekBarChangeListener
		// would replace it, so outside code registers through a(h).
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes made in code reach the listener but never show the popup.
				if (fromUser)
					showIndicator(progress);
				if (listener != null)
					listener.a(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A touch that has not moved yet already shows the current value.
				showIndicator(getProgress());
				if (listener != null)
					listener.b(DiscreteSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Release hides the popup but keeps it for reuse.
				if (indicator != null)
					indicator.dismiss();
				if (listener != null)
					listener.a(DiscreteSeekBar.this);
			}
		});
	}

	/** Sets the maximum progress. */
	public void a(int max) {
		setMax(max);
	}

	/** Sets the progress. */
	public void c(int progress) {
		setProgress(progress);
	}

	/** The progress. */
	public int a() {
		return getProgress();
	}

	/** Whether the indicator over the thumb shows the value while dragging. */
	public void a(boolean indicatorEnabled) {
		this.indicatorEnabled = indicatorEnabled;
	}

	public void a(h listener) {
		this.listener = listener;
	}

	public void a(g transformer) {
		this.transformer = transformer;
	}

	/** Shows the transformed value in a small popup above the thumb. */
	private void showIndicator(int progress) {
		// Without a window token the view is not attached, and a PopupWindow could not be shown.
		if (!indicatorEnabled || getWindowToken() == null)
			return;
		String text = String.valueOf(progress);
		if (transformer != null)
			text = transformer.a() ? transformer.b(progress) : String.valueOf(transformer.a(progress));
		// The popup and its label are built on first use and reused after that.
		if (indicator == null) {
			TextView label = new TextView(getContext());
			int pad = (int) (4 * getResources().getDisplayMetrics().density);
			label.setPadding(2 * pad, pad, 2 * pad, pad);
			label.setBackgroundColor(0xCC000000);
			label.setTextColor(Color.WHITE);
			indicator = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		View label = indicator.getContentView();
		((TextView) label).setText(text);
		// Measuring with unspecified sizes gives the label's natural width and height, needed for
		// centering.
		label.measure(0, 0);
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		// With width 300, padding 10 on each side, max 100 and progress 50: track 280, x = 10 +
		// 140 minus half the label width, centered on the thumb; multiplying before dividing keeps
		// precision.
		int x = getPaddingLeft() + track * progress / Math.max(1, getMax())
				- label.getMeasuredWidth() / 2;
		// Offsets count from below the bar, so subtracting the bar and label heights puts the
		// label just above it.
		int y = -getHeight() - label.getMeasuredHeight();
		// update with -1 sizes keeps the popup's size and only moves it.
		if (indicator.isShowing())
			indicator.update(this, x, y, -1, -1);
		else
			indicator.showAsDropDown(this, x, y);
	}
}
