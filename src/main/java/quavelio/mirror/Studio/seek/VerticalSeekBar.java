/*
 * A SeekBar drawn and touched vertically. Drawing rotates the canvas, measuring and size changes
 * swap width and height, and touch maps vertical position to progress with the top as the maximum.
 */
package quavelio.mirror.Studio.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees and then shifting by the view height puts the horizontal bar's
		// start at the bottom edge.
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	// width and height specs are swapped because the bar is drawn rotated
	protected synchronized void onMeasure(int h, int w) {
		super.onMeasure(w, h);
		// The superclass measured a horizontal bar, so its measured height becomes this view's
		// width and vice versa.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Passing swapped sizes lets SeekBar lay out its track along the view's height.
		super.onSizeChanged(h, w, oh, ow);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// With max 100 and height 200, a touch at y=50 gives 100 - 25 = 75. Touches outside
			// the view give values beyond 0..max, which setProgress clamps.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Re-applies the swapped size so the thumb position is recalculated for the new
			// progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);

			break;

		}
		// Once enabled, every event is consumed, including actions the switch does not handle.
		return true;
	}

	public void setProgress(int progress) {
		super.setProgress(progress);
		// Re-applies sizes so programmatic progress changes move the thumb too.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
