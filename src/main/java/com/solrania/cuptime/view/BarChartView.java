/*
 * Draws a row of rounded bars, one per UserRecord: a fixed-height background with a filled bar on
 * it whose height scales with the record's count, plus a text label under each bar. setData must
 * run first, since it stores the list, derives every size from the R.dimen.cm dimension and sets
 * the view wide enough for all bars. Each draw rebuilds barPositions, and indexAt and itemAt read
 * it to map a touch point back to a bar, so hit-testing uses the positions from the most recent
 * draw.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.cuptime.R;
import com.solrania.cuptime.util.UserRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChartView extends View {

	private List items;
	private float unit;
	private float barSpacing;

	private Paint labelPaint;
	private Paint barPaint;
	private Paint selectedPaint;
	private int barColor = 0x2faaaaaa;
	private int selectedColor = 0xff00ffff;
	private int labelColor = 0xbfffffff;
	public List barPositions;
	
	public BarChartView(Context context, List items) {
		super(context);
		setData(items);
	}

	/**
	 * A point hits bar i when x lies within the bar's 4.8-unit width from its left edge and y lies
	 * between the top of the view and the bar baseline. barY - originY works out to zero, because
	 * both are height minus 1.5 units. The 1.5-unit gaps between bars return -1, as do points
	 * below the baseline.
	 */
	public int indexAt(float x, float y) {
		float originY = this.getHeight() - unit * 1.5f;
		float halfW = 4.8f * unit;

		for (int i = 0; i < barPositions.size(); i++) {
			float barX = (Float) ((Map)barPositions.get(i)).get("x");
			float barY = (Float) ((Map)barPositions.get(i)).get("y");
			boolean included = (x >= barX) && (x <= barX + halfW) && (y <= barY) && (y >= barY - originY);
			if (included ) {
                return i;
			}
		}
		return -1;
	}

	/**
	 * Recreates barPositions on every draw, in the same order as items, so an index found by
	 * indexAt matches items.get(index).
	 */
	public void drawBars(Canvas canvas) {
		barPositions = new ArrayList();
		

		for (int i = 0; i < items.size(); i++) {
			RectF barBackgroundRatc = new RectF();
			barBackgroundRatc.set(barSpacing * i, this.getHeight()
					- unit * 16.5f, barSpacing * i + 4.8f * unit,
					this.getHeight() - unit * 1.5f);
			canvas.drawRoundRect(barBackgroundRatc, 0.5f * unit,
					0.5f * unit, barPaint);


			// Scales count by 0.15 units, so a count of 100 exactly fills the 15-unit background
			// (from height-16.5 to height-1.5 units), and a count of 50 fills 7.5 units.
			float barValue = ((UserRecord)items.get(i)).count * (unit * 15 / 100);
			
			RectF barRatc = new RectF();
			barRatc.set(barSpacing * i, this.getHeight() - (barValue
					+ unit * 1.5f), 4.8f * unit + barSpacing * i,
					this.getHeight() - unit * 1.5f);
			
			Map map = new HashMap();
			map.put("x", barSpacing * i);
			map.put("y", this.getHeight() - unit * 1.5f);
			barPositions.add(map);
			canvas.drawRoundRect(barRatc, 0.5f * unit, 0.5f * unit,
					selectedPaint);
		}
	}

	/**
	 * Sets the data to draw.
	 * 
	 * @param items
	 *            List
	 */
	public void setData(List items) {
		// A null or empty list leaves all earlier state unchanged; if that happens on
		// construction, items stays null and onDraw draws nothing.
		if ((items == null) || (items.size() == 0)) {
			return;
		} else {
			this.items = items;
		}
		unit =getResources().getDimension(R.dimen.cm);
		// Bars are 4.8 units wide, so a spacing of 6.3 units leaves a 1.5-unit gap between
		// neighbours.
		barSpacing = unit * 6.3f;

		this.labelPaint = new Paint();
		labelPaint.setStrokeWidth(0.1f * unit);
		labelPaint.setTextSize(1.3f * unit);
		labelPaint.setColor(labelColor);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setAntiAlias(true);

		this.barPaint = new Paint();
		barPaint.setStrokeWidth(0.1f * unit);
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setAntiAlias(true);

		this.selectedPaint = new Paint();
		selectedPaint.setStrokeWidth(0.1f * unit);
		selectedPaint.setColor(selectedColor);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setAntiAlias(true);

		// Width is item count times spacing, for example 5 items give 31.5 units, while the height
		// fills the parent.
		this.setLayoutParams(new ViewGroup.LayoutParams(
				(int) (this.items.size() * barSpacing), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public UserRecord itemAt(float x, float y) {
		int index = indexAt(x, y);
		return ((index != -1) ? (UserRecord) items.get(index) : null);
	}

	public void drawLabels(Canvas canvas) {
		for (int i = 0; i < items.size(); i++) {
			String title = ((UserRecord)items.get(i)).title;
			// Keeps the text after the first "-", and keeps the whole title when there is no "-",
			// because indexOf then returns -1.
			String label = title.substring(title.indexOf("-") + 1,title.length());
			canvas.drawText(
					label,
					barSpacing * i + 2.5f * unit, this.getHeight(),
					labelPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((this.items == null) || (this.items.size() == 0))
			return;
		drawLabels(canvas);
		drawBars(canvas);
	}

}
