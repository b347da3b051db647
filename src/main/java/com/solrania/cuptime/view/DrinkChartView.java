/*
 * Renders a series of integer readings as a line chart with one column of 2 units per reading,
 * where the unit is a dimension resource. setData is called from the constructor; it builds every
 * paint, trims leading and trailing zeros, collects the positive values and sizes the view. onDraw
 * then paints the grid, the trend line with its gradient fill, the dot markers with a dashed
 * minimum line, and the time labels, in that order. All of these read the shared dataPoints, unit
 * and columnWidth. drawTrendLine and drawMarkers use the same vertical scale and the same
 * zero-skipping rule, so the dots sit on the line.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solrania.cuptime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrinkChartView extends View {

	/**
	 * the dot bitmap.
	 */
	private Bitmap dotBitmap;
	/**
	 * The context.
	 */
	private Context context;
	/**
	 * the trend line color.
	 */
	private int textColor = 0xFF35CACA;

	/**
	 * the line color.
	 */
	private int lineColor = 0x5FAAAAAA;

	/**
	 * text accent color.
	 */
	private int accentColor = 0xFFD56F2B;

	/**
	 * The dotted text.
	 */
	private float dottedText;

	/**
	 * the path.
	 */
	private Path fillPath;

	/**
	 * Start index.
	 */
	private int startIndex;

	/**
	 * Left padding.
	 */
	private float leftPadding;

	/**
	 * The column width.
	 */
	private float columnWidth;

	/**
	 * The absolute unit.
	 */
	private float unit;

	/**
	 * the list of data points.
	 */
	private List dataPoints;

	/**
	 * the paint for lines.
	 */
	private Paint trendPaint;
	/**
	 * the paint for minimum value.
	 */
	private Paint minLinePaint;

	/**
	 * the paint for the minimum value text.
	 */
	private Paint valuePaint;

	/**
	 * the paint for grid lines.
	 */
	private Paint gridPaint;

	/**
	 * the paint for dashed grid lines.
	 */
	private Paint dottedPaint;

	/**
	 * the paint for hour marks..
	 */
	private Paint hourPaint;

	/**
	 * the paint for axis
	 */
	private Paint axisPaint;

	/**
	 * All positive values.
	 */
	private List positiveValues;

	/**
	 * The width of the view.
	 */
	private int viewWidth;

	/**
	 * The maximum columns.
	 */
	private int maxColumns;

	/**
	 * The paint for filling the background under the line.
	 */
	private Paint fillPaint;

	/**
	 * The context is stored before setData runs, because setData needs it to reach the window
	 * manager for the display width.
	 */
	public DrinkChartView(Context context, List values) {
		super(context);
		this.context = context;
		setData(values);
	}

	/**
	 * Draws at least maxColumns vertical lines, so a short or empty chart still fills the screen.
	 * The lines cycle through four columns: a full-height solid line, a dashed line, a solid line
	 * starting 2 units down, and another dashed line.
	 */
	public void drawGrid(Canvas canvas) {
		int c = 0;
		int n = maxColumns;
		if ((dataPoints != null) && (dataPoints.size() > maxColumns)) {
			n = dataPoints.size();
		}
		for (int i = 0; i < n; i++) {
			if (c == 0) {
				canvas.drawLine(i * columnWidth, 0, i * columnWidth,
						getHeight(), gridPaint);
			}
			// The mid-group solid lines and the dashed lines leave the top 2 units clear, where
			// drawTimeLabels writes its text.
			if (c == 2) {
				canvas.drawLine(i * columnWidth, 2 * unit, i * columnWidth,
						getHeight(), gridPaint);
			}

			if (c == 1 || c == 3) {
				Path p = new Path();
				p.moveTo(columnWidth * i, unit * 2);
				p.lineTo(columnWidth * i, getHeight());
				// Dashes and gaps are both 0.3 units with a 0.1-unit phase, and the effect is
				// rebuilt for each dashed column.
				DashPathEffect effect = new DashPathEffect(new float[] {
						0.3f * unit, 0.3f * unit, 0.3f * unit, 0.3f * unit },
						0.1f * unit);
				dottedPaint.setPathEffect(effect);
				dottedPaint.setStrokeWidth(0.1f * unit);
				canvas.drawPath(p, dottedPaint);
			}
			c++;
			if (c >= 4) {
				c = 0;
			}
		}
		// The axis sits 0.2 units above the bottom with a 0.4-unit stroke, so the lower edge of
		// the stroke lands on the bottom edge of the view.
		canvas.drawLine(0, getHeight() - 0.2f * unit, getWidth(), getHeight()
				- 0.2f * unit, axisPaint);
	}

	/**
	 * Sets data to this view.
	 * 
	 * @param values
	 */
	public void setData(List values) {
		// Every size below is a multiple of unit, including the column width and all stroke widths
		// and text sizes.
		unit = getResources().getDimension(R.dimen.app_middle_layout_margins);
		columnWidth = 2 * unit;
		leftPadding = 0.5f * unit;
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(0.1f * unit);
		gridPaint.setTextSize(1.2f * unit);
		gridPaint.setColor(lineColor);
		dottedPaint = new Paint();
		dottedPaint.setStyle(Paint.Style.STROKE);
		dottedPaint.setColor(lineColor);
		hourPaint = new Paint();

		hourPaint.setTextSize(1.2f * unit);
		hourPaint.setColor(lineColor);
		trendPaint = new Paint();
		trendPaint.setStrokeWidth(0.1f * unit);
		trendPaint.setColor(textColor);
		trendPaint.setAntiAlias(true);
		minLinePaint = new Paint();
		minLinePaint.setStyle(Paint.Style.STROKE);
		minLinePaint.setColor(lineColor);
		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(accentColor);
		valuePaint.setTextSize(1.5f * unit);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(0.4f * unit);
		axisPaint.setColor(lineColor);
		axisPaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(2);
		// viewWidth is the display width less 4 units. With a 1080-pixel display and unit 20 that
		// is 1000, and 1000 / 40 gives maxColumns 25.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		fillPath = new Path();
		dotBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chart_dot);
		// The view width.
		viewWidth = (int) (display.getWidth() - (4 * unit));
		// Calculates the maximum column that can be displayed.
		maxColumns = viewWidth / (int) columnWidth;
		// For null or empty input, dataPoints keeps whatever it already held (null on the first
		// call) and the view takes viewWidth.
		if (values != null && values.size() != 0) {
			if (values.size() > 0) {
				this.dataPoints = trimZeros(values);
				// Up to maxColumns readings fit in viewWidth. More readings make the view as wide
				// as all columns, e.g. 40 readings at 40 pixels give 1600 pixels.
				if (dataPoints.size() <= maxColumns) {
					this.setLayoutParams(new ViewGroup.LayoutParams(viewWidth,
							ViewGroup.LayoutParams.FILL_PARENT));
				} else {
					this.setLayoutParams(new ViewGroup.LayoutParams(
							(int) (dataPoints.size() * columnWidth),
							ViewGroup.LayoutParams.FILL_PARENT));
				}

			}
		} else {
			this.setLayoutParams(new ViewGroup.LayoutParams(viewWidth,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
		// filterPositive accepts null, so this line also runs when no data has ever been set.
		positiveValues = this.filterPositive(dataPoints);
	}

	/**
	 * Removes leading and trailing zeros from chart data.
	 * 
	 * @param values
	 * @return
	 */
	public List trimZeros(List values) {
		// Every element must be an Integer, since each read casts to it.
		List trimedData = new ArrayList();
		int startIndex = 0;
		int endIndex = 0;
		// Scans from each end for the first nonzero value. For example, [0, 0, 3, 0, 5, 0] gives
		// startIndex 2 and endIndex 4 and keeps [3, 0, 5], with the inner zero intact.
		for (int i = 0; i < values.size(); i++) {
			int m = ((Integer) values.get(i)).intValue();
			if (m != 0) {
				startIndex = i;
				break;
			}
		}
		// If every value is zero, neither scan matches, both indices stay 0, and the result holds
		// only the first element.
		for (int i = values.size() - 1; i >= 0; i--) {
			int m = ((Integer) values.get(i)).intValue();
			if (m != 0) {
				endIndex = i;
				break;
			}
		}
		for (int i = 0; i < values.size(); i++) {
			if (i >= startIndex && i <= endIndex) {
				trimedData.add(values.get(i));
			}
		}
		// The offset of the first kept reading is stored for drawTimeLabels, which turns it into
		// the starting clock time.
		this.startIndex = startIndex;
		// Computed from the untrimmed list: with max 600 and min 0 this gives 600 / 12 * 5 = 250
		// in float arithmetic.
		dottedText = ((Integer) Collections.max(values)).intValue()
				- ((Integer) Collections.min(values)).intValue();
		dottedText = dottedText / 12 * 5;

		StringBuffer stringBuffer = new StringBuffer();
		for (int j = 0; j < trimedData.size(); j++) {
			stringBuffer.append(trimedData.get(j) + ",");
		}

		return trimedData;
	}

	/**
	 * Draws all the lines in the chart.
	 * 
	 * @param canvas
	 */
	public void drawTrendLine(Canvas canvas) {
		if (dataPoints == null || dataPoints.size() == 0) {
			return;
		}
		// The largest reading maps to the view height less 3 units, measured up from a baseline at
		// height minus 1.5 units. With height 300, unit 10 and a maximum of 540, the multiplier is
		// 0.5 and 540 plots at y 15.
		float multiplier = (getHeight() - 3 * unit)
				/ ((Integer) Collections.max(dataPoints)).intValue();
		// The fill fades from opaque cyan at the top of the view to fully transparent at the
		// bottom.
		LinearGradient gradient = new LinearGradient(0, 0, 0, getHeight(),
				new int[] { Color.argb(255, 0, 255, 255),
						Color.argb(0, 0, 255, 255) }, null, Shader.TileMode.CLAMP);
		fillPaint.setShader(gradient);

		// lock marks a run of points that scale to zero pixels, and startX and startY remember the
		// point where that run began.
		float startY = 0, startX = 0;
		boolean lock = false;
		// The path object is reused across draws, so it is cleared before new points are added.
		fillPath.reset();
		for (int i = 0; i < dataPoints.size() - 1; i++) {
			float startXt = 0, startYt = 0, stopXt = 0, stopYt = 0;

			startXt = i * columnWidth;
			startYt = (getHeight() - 1.5f * unit)
					- (((Integer) dataPoints.get(i)).intValue() * multiplier);

			stopXt = (i + 1) * columnWidth;
			stopYt = (getHeight() - 1.5f * unit)
					- (((Integer) dataPoints.get(i + 1)).intValue() * multiplier);

			// When the next point scales to zero height, its segment is skipped and the current
			// point is saved. When a later point is nonzero again, the segment is drawn from the
			// saved point straight to it, bridging the zero run.
			if ((int) (((Integer) dataPoints.get(i + 1)).intValue() * multiplier) == 0
					&& !lock) {
				lock = true;
				startY = startYt;
				startX = startXt;

			}
			if ((int) (((Integer) dataPoints.get(i + 1)).intValue() * multiplier) != 0
					&& lock) {
				lock = false;
				startYt = startY;
				startXt = startX;
			}
			// fillPath collects the start of each drawn segment. On the last segment it adds the
			// final point, drops to the bottom edge, returns to x 0 and is filled. With a single
			// reading the loop never runs, so no line or fill is drawn.
			if (!lock) {
				canvas.drawLine(startXt, startYt, stopXt, stopYt, trendPaint);
				fillPath.lineTo(startXt, startYt);
				if (i == dataPoints.size() - 2) {
					fillPath.lineTo(stopXt, stopYt);
					fillPath.lineTo(stopXt, getHeight());
					fillPath.lineTo(0, getHeight());
					fillPath.close();
					canvas.drawPath(fillPath, fillPaint);
				}
			}
		}

	}

	/**
	 * Collects all positive values of the given list.
	 * 
	 * @param data
	 *            Data of charts.
	 * @return
	 */
	public List filterPositive(List data) {
		// Keeps values above zero in their original order, including duplicates. A null list
		// yields an empty one.
		List positives = new ArrayList();

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (((Integer) data.get(i)).intValue() > 0) {
					positives.add(data.get(i));
				}
			}
		} else {
			return positives;
		}
		return positives;
	}

	/**
	 * Draws all the marks on the chart.
	 * 
	 * @param canvas
	 */
	public void drawMarkers(Canvas canvas) {
		if (dataPoints == null || dataPoints.size() == 0) {
			return;
		}
		// Uses the same scale as drawTrendLine, so each dot lands on a vertex of the line.
		float multiplier = (getHeight() - 3 * unit)
				/ ((Integer) Collections.max(dataPoints)).intValue();

		// A lone reading has no segment for the loop below, so its dot is drawn here at x 0.
		if (dataPoints.size() == 1) {

			float startXt = 0 * columnWidth;
			float startYt = (getHeight() - 1.5f * unit)
					- (((Integer) dataPoints.get(0)).intValue() * multiplier);
			canvas.drawBitmap(dotBitmap, startXt - dotBitmap.getWidth() / 2,
					startYt - dotBitmap.getHeight() / 2, null);
		}

		float startXt = 0, startYt = 0, stopXt = 0, stopYt = 0;

		boolean lock = false;
		float startY = 0;
		float startX = 0;
		// Follows the lock rule of drawTrendLine: a dot goes at the start of every drawn segment,
		// and at the end of the last one. Points hidden inside a zero run get no dot.
		for (int i = 0; i < dataPoints.size() - 1; i++) {
			startXt = i * columnWidth;
			startYt = (getHeight() - 1.5f * unit)
					- (((Integer) dataPoints.get(i)).intValue() * multiplier);

			stopXt = (i + 1) * columnWidth;
			stopYt = (getHeight() - 1.5f * unit)
					- (((Integer) dataPoints.get(i + 1)).intValue() * multiplier);

			if ((int) (((Integer) dataPoints.get(i + 1)).intValue() * multiplier) == 0
					&& !lock) {
				lock = true;
				startY = startYt;
				startX = startXt;

			}
			if ((int) (((Integer) dataPoints.get(i + 1)).intValue() * multiplier) != 0
					&& lock) {
				lock = false;
				startYt = startY;
				startXt = startX;
			}
			if (!lock) {
				if (i == dataPoints.size() - 2) {
					canvas.drawBitmap(dotBitmap, stopXt
							- dotBitmap.getWidth() / 2, stopYt
							- dotBitmap.getHeight() / 2, null);
				}
				canvas.drawBitmap(dotBitmap, startXt - dotBitmap.getWidth() / 2,
						startYt - dotBitmap.getHeight() / 2, null);
			}

		}
		// Only positive readings count toward the minimum, so zero gaps are never labelled.
		if (positiveValues.size() > 0) {
			int minIndex = 0;
			// Min value.
			int minV = ((Integer) Collections.min(positiveValues)).intValue();
			// The loop does not stop at the first match, so with duplicates minIndex is the last
			// column holding the minimum.
			for (int j = 0; j < dataPoints.size(); j++) {
				int v = ((Integer) dataPoints.get(j)).intValue();
				if (v == minV) {
					minIndex = j;
				}
			}
			float y = (getHeight() - 1.5f * unit) - (minV * multiplier);
			// If there are more than one positive value draw a minimum line
			if (positiveValues.size() > 1) {
				// The dashed line runs from x 0 to the last column at the minimum's height, with
				// 0.3-unit dashes and gaps.
				minLinePaint.setColor(accentColor);
				minLinePaint.setStrokeWidth(0.2f * unit);
				float x = columnWidth * (dataPoints.size() - 1);
				Path path = new Path();
				path.moveTo(0, y);
				path.lineTo(x, y);
				DashPathEffect effect = new DashPathEffect(new float[] {
						0.3f * unit, 0.3f * unit, 0.3f * unit, 0.3f * unit },
						0.1f * unit);
				minLinePaint.setPathEffect(effect);
				canvas.drawPath(path, minLinePaint);
			}
			// Label of the minimum value.
			float drawX = columnWidth * minIndex;
			// The label sits 2 units below the minimum line and is shifted 2 units left of its
			// column, except at column 0, where that shift would start the text at a negative x.
			if (minIndex == 0) {
				canvas.drawText(minV + "ml", drawX, y + unit * 2, valuePaint);
			} else {
				canvas.drawText(minV + "ml", drawX - (unit * 2), y + unit * 2,
						valuePaint);
			}
		}

	}

	/**
	 * Draws all the time labels.
	 * 
	 * @param canvas
	 */
	public void drawTimeLabels(Canvas canvas) {
		if (dataPoints == null || dataPoints.size() == 0) {
			return;
		}

		// Each reading stands for half an hour, so startIndex 13 gives 6.5 hours and a first label
		// of 6:30.
		String str = ":00";
		float hours = startIndex * 0.5f;
		int hms = 0;
		if (hours % 1 == 0.5) {
			hms = (int) hours;
			str = ":30";
		} else {
			hms = (int) hours;
		}
		// Labels go on every fourth column, 2 hours apart, 1 unit below the top and leftPadding
		// right of the grid line: 6:30, 8:30, 10:30 and so on.
		for (int i = 0; i < dataPoints.size(); i = i + 4) {
			canvas.drawText(hms + str, i * columnWidth + leftPadding, 1.0f
					* unit, hourPaint);
			hms = hms + 2;
		}

	}

	/**
	 * Gets the dotted text.
	 * 
	 * @return
	 */
	public float getDotted_text() {
		// Returns the value trimZeros last derived from the spread of the raw readings, unless
		// setDotted_text has replaced it.
		return dottedText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The grid is drawn first so that the line, fill, dots and labels paint over it.
		drawGrid(canvas);
		drawTrendLine(canvas);
		drawMarkers(canvas);
		drawTimeLabels(canvas);

	}

	/**
	 * Sets the dotted text.
	 * 
	 * @param dottedText
	 */
	public void setDotted_text(float dottedText) {
		this.dottedText = dottedText;
	}

}
