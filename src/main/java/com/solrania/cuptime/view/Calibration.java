package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler scrolled sideways: its scale image moves with the finger, the
 * mark stays in the middle. The offset (pixels the scale is moved) goes to
 * the ScrollListener at every step and when the finger leaves.
 */
public class Calibration extends View {

	private Bitmap scaleBitmap;
	private ScrollListener scrollListener;
	private float offset;
	private float lastX;
	private final Paint paint = new Paint();

	public Calibration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleBitmap(Bitmap bitmap) {
		scaleBitmap = bitmap;
		invalidate();
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setOffset(float offset) {
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (scaleBitmap != null && scaleBitmap.getWidth() > 0) {
			int width = scaleBitmap.getWidth();
			for (float x = -(offset % width) - width; x < getWidth(); x += width) {
				canvas.drawBitmap(scaleBitmap, x, 0, paint);
			}
		}
		paint.setColor(0xff18c8c8);
		canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += lastX - event.getX();
			lastX = event.getX();
			invalidate();
			if (scrollListener != null) {
				scrollListener.onScrollStep(offset);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (scrollListener != null) {
				scrollListener.onScrollEnd(offset);
			}
			break;
		}
		return true;
	}
}
