/*
 * Touch handler for the histogram screen that treats a press shorter than 500 ms as a tap. It
 * finds the bar under the tap and returns that record's date to the caller before closing.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.solrania.cuptime.R;
import com.solrania.cuptime.home.HomeFragment;
import com.solrania.cuptime.util.UserRecord;

class HistogramTouchListener implements View.OnTouchListener {
	final HomeHistogram histogram;

	HistogramTouchListener(HomeHistogram homeHistogram) {
		this.histogram = homeHistogram;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			histogram.pressStartTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			histogram.pressEndTime = System.currentTimeMillis();
			// Presses held longer than 500 ms do nothing.
			if (histogram.pressEndTime - histogram.pressStartTime > 500) {
			} else {
				float factor = histogram.getResources().getDimension(R.dimen.bar_width);
				// Raw screen coordinates are shifted by the horizontal scroll and by offsets
				// scaled from the bar width before the hit test.
				float x = event.getRawX() + histogram.scrollView.getScrollX() - 2 * factor;
				float y = event.getRawY() - factor * 19.6f;
				UserRecord record = histogram.histogramView.itemAt(x, y);
				if (record != null) {
					// Sets HomeFragment's static suppressReload flag before returning the date
					// under result code 0.
					HomeFragment.suppressReload = true;
					Intent intent = new Intent();
					intent.putExtra("date", record.title);
					histogram.setResult(0, intent);
					histogram.finish();
				}
			}
		}
		// Every event is consumed so that the up action also reaches this listener after the down
		// action.
		return true;
	}

}
