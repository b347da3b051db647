/*
 * Draws a circular progress ring: a faint full-circle track, a bright arc that starts at the top,
 * and the current number centred inside. setup fixes a square of 19.5 units and registers a
 * ProgressPreDrawListener. Just before the first draw, that listener starts a ProgressThread,
 * which raises sweepAngle and displayValue from a background thread until totalSteps steps have
 * run. Each step adds 3.6 degrees, so 100 steps complete the circle.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.cuptime.R;

public class CircleProgressView extends View {
	private Paint trackPaint, progressPaint;
	private int trackColor = 0x70000000;
	private int progressColor = 0xddffffff;
	private RectF arcBounds;
	/**
	 * Arc length in degrees, written by ProgressThread and read by onDraw.
	 */
	float sweepAngle = 0f;
	private float unit;
	/**
	 * Number of increments the background counter performs before it stops.
	 */
	int totalSteps;
	int displayValue;
	

	public CircleProgressView(Context context, int value) {
		super(context);
		setup(value);
	}

	public void setup(int value) {
		this.totalSteps = value;
		unit = getResources().getDimension(R.dimen.cm);
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(trackColor);
		trackPaint.setStrokeWidth(0.2f * unit);
		trackPaint.setStyle(Paint.Style.STROKE);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setTextSize(6 * unit);
		progressPaint.setStrokeWidth(0.2f * unit);
		progressPaint.setTextAlign(Paint.Align.CENTER);
		progressPaint.setStyle(Paint.Style.FILL);

		arcBounds = new RectF();
		// Insets the 18-unit circle by 0.5 units inside the view, leaving room for the 0.2-unit
		// stroke.
		arcBounds.set(0.5f * unit, 0.5f * unit, 18.5f * unit,
				18.5f * unit);
		this.setLayoutParams(new ViewGroup.LayoutParams((int) (19.5f * unit),
				(int) (19.5f * unit)));
		this.getViewTreeObserver()
				.addOnPreDrawListener(new ProgressPreDrawListener(this));
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An angle of -90 degrees starts the arc at twelve o'clock, and the arc runs clockwise.
		canvas.drawArc(arcBounds, -90, 360, false, trackPaint);
		// One paint serves both the arc and the number, so its style is switched to stroke for the
		// arc and back to fill for the text.
		progressPaint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(arcBounds, -90, this.sweepAngle, false, progressPaint);
		progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawText("" + this.displayValue,  9.7f * unit, 11.2f * unit , progressPaint);
	}
}
