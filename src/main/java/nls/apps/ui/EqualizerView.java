/*
 * Animates three bars by stepping through a fixed table of heights on the view's message queue:
 * start posts the view as a Runnable, each run advances the frame and reposts after 150 ms, and
 * onDraw reads the current row.
 */
package nls.apps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sydevex.app.R;

/**
 * Three bars that rise and fall while the playing row's episode plays; stopped, they stand still.
 */
public class EqualizerView extends View implements Runnable {
	/**
	 * Six frames of three heights each, as fractions of the space inside the padding; a full cycle
	 * takes 900 ms.
	 */
	private static final float[][] LEVELS = {
			{0.6f, 0.3f, 0.9f}, {0.9f, 0.5f, 0.4f}, {0.4f, 1.0f, 0.6f}, {0.7f, 0.6f, 0.2f},
			{0.3f, 0.8f, 0.7f}, {1.0f, 0.4f, 0.5f}};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private int frame;

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedValue accent = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
		// The theme accent is used when it resolves to a color value, otherwise a fixed fallback
		// color.
		paint.setColor(accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFFFF8800);
	}

	public void start() {
		// Guards against a second start, which would queue two loops and double the speed.
		if (running)
			return;
		running = true;
		post(this);
	}

	public void stop() {
		running = false;
		// Removing the pending callback ends the loop, and the cleared flag also ends any run that
		// still fires.
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!running)
			return;
		frame = (frame + 1) % LEVELS.length;
		invalidate();
		postDelayed(this, 150);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach keeps the view from reposting itself after it leaves the window.
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), bottom = getHeight() - getPaddingBottom();
		float height = bottom - getPaddingTop();
		// Width splits into five units, bar, gap, bar, gap, bar: a 50-pixel view without padding
		// draws 10-pixel bars at x 0, 20 and 40.
		float bar = (getWidth() - left - getPaddingRight()) / 5f;
		for (int i = 0; i < 3; i++) {
			float x = left + 2 * i * bar;
			canvas.drawRect(x, bottom - height * LEVELS[frame][i], x + bar, bottom, paint);
		}
	}
}
