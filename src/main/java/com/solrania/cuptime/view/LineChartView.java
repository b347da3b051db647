/*
 * Plots each UserRecord's startValue as a marker bitmap, joins consecutive points with straight
 * lines, and writes a label under each point. All geometry comes from the R.dimen.cm unit that
 * setData reads. Point i sits at x = 4.2i + 3.9 units and y = 23 units minus startValue times 0.19
 * units. A startValue of 100 therefore lands 4 units from the top. The view's width grows by one
 * step per point.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.cuptime.R;
import com.solrania.cuptime.util.UserRecord;

import java.util.List;

public class LineChartView extends View {


	private List points;
	private float stepX;
	private float valueScale;
	private float leftPadding;

	private Paint labelPaint;
	private Paint linePaint;
	private Bitmap marker;
	private int labelColor = 0xff7b7b7b;
	private int lineColor = 0xff00ffff;
	private float unit;


	public LineChartView(Context context, List points) {
		super(context);
		setData(points);
	}

	public void drawMarkers(Canvas canvas) {
		// 3.8 units times 5/100 gives 0.19 units per unit of startValue.
		float indicator = (valueScale * 5) / 100;

		for (int i = 0; i < points.size(); i++) {
			float x =  stepX * i;
			float pointX = x + leftPadding * 1.3f;
			float pointY = 23* unit  - ((UserRecord)points.get(i)).startValue * indicator;
			// Offsets by half the bitmap size so that the marker is centred on the point.
			canvas.drawBitmap(marker, pointX-marker.getWidth()/2, pointY-marker.getHeight()/2, null);
		}
	}

	public void setData(List points) {
		if ((points == null) || (points.size() == 0)) {
			return;
		} else {
			this.points = points;
		}
		unit =getResources().getDimension(R.dimen.cm);
		stepX = 4.2f * unit;
		valueScale = 3.8f * unit;
		leftPadding = 3 * unit ;

		this.labelPaint = new Paint();
		labelPaint.setStrokeWidth(0.1f * unit);
		labelPaint.setTextSize(1.2f * unit);
		labelPaint.setColor(labelColor);

		this.linePaint = new Paint();
		linePaint.setStrokeWidth(0.1f * unit);
		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);

		this.marker = BitmapFactory.decodeResource(getResources(), R.drawable.line_chart_point);

		// Width is the 3-unit padding plus one 4.2-unit step per point, and the height fills the
		// parent.
		this.setLayoutParams(new ViewGroup.LayoutParams((int) (leftPadding + stepX
				* points.size()), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void drawLines(Canvas canvas) {
		float indicator = (valueScale * 5) / 100;
		// Runs size-1 times, joining each point to the next, so a single point draws no line.
		for (int i = 0; i < points.size() - 1; i++) {
			float x = stepX * i;
			float pointX = x + leftPadding * 1.3f;
			float pointY = 23 * unit - ((UserRecord)points.get(i)).startValue * indicator;
			float stopPointX = (stepX * (i + 1)) + leftPadding * 1.3f;
			float stopPointY = 23 * unit  - ((UserRecord)points.get(i + 1)).startValue * indicator;
			canvas.drawLine(pointX, pointY, stopPointX, stopPointY, linePaint);
		}
	}

	public void drawLabels(Canvas canvas) {

		for (int i = 0; i < points.size(); i++) {
			labelPaint.setStrokeWidth(2.8f * unit);
			// Labels only titles longer than six characters, and the first null or short title
			// stops labelling for every later point.
			if((((UserRecord)points.get(i)).title != null) && (((UserRecord)points.get(i)).title.length() > 6)){

			String title = ((UserRecord)points.get(i)).title;
			String label = title.substring(title.indexOf("-") + 1,title.length());
			float x = stepX * i;
			// Text starts at stepX*i plus 3 units, 0.9 units left of its point, on a baseline at
			// 24.5 units, below the 23-unit zero line.
			canvas.drawText(label, x + leftPadding, 24.5f * unit , labelPaint);}
			else{break;}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((points == null) || (points.size() == 0)) {
			return;
		}
		// Lines are drawn before markers so that the markers cover the line ends.
		drawLines(canvas);
		
		drawMarkers(canvas);
		drawLabels(canvas);
	}
}
