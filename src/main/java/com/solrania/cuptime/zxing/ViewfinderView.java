/*
 * Paints a translucent black border around a centred square, three quarters of the view's shorter
 * side, and outlines that square. drawViewfinder only invalidates the view, so onDraw repaints it.
 */
package com.solrania.cuptime.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Drawn over the camera preview: darkens all but the square where the code is to be held. */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// E.g. a 1080x1920 view gives side 810, left 135 and top 555; the four filled rectangles
		// cover everything above, left of, right of and below that square.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, width, top + side, paint);
		canvas.drawRect(0, top + side, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff18c8c8);
		canvas.drawRect(left, top, left + side, top + side, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
