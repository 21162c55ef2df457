/*
 * Draws a one-dp ring and, inside it with a gap, a pie sector whose sweep is the clamped progress
 * over max, redrawn on every setProgress.
 */
package nls.apps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sydevex.app.R;

/**
 * A small pie that fills clockwise from the top with the progress: a ring, and a filled sector
 * of progress/max. The max is android:max in the layout (100 by default).
 */
public class ProgressPieView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final int max;
	private int progress;

	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView);
		// A max of at least 1 keeps onDraw from dividing by zero.
		max = Math.max(1, a.getInt(R.styleable.ProgressPieView_android_max, 100));
		a.recycle();
		TypedValue accent = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
		paint.setColor(accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFFFF8800);
	}

	public void setProgress(int progress) {
		// Clamped to 0 to max: with max 100, 150 draws as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is one density-independent pixel, and the ring is inset by it so the stroke
		// stays inside the view.
		float stroke = getResources().getDisplayMetrics().density;
		float inset = stroke;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		canvas.drawOval(bounds, paint);
		paint.setStyle(Paint.Style.FILL);
		// Shrinking by two strokes leaves a gap between ring and sector.
		bounds.inset(2 * stroke, 2 * stroke);
		// Start angle -90 is the top; 25 of 100 sweeps 90 degrees, and useCenter true makes it a
		// wedge.
		canvas.drawArc(bounds, -90, 360f * progress / max, true, paint);
	}
}
