/*
 * Shows the user's water history as a horizontally scrolling bar chart. loadHistory reads every
 * record from WaterRecordStore, sets the header date from the first record, builds a BarChartView
 * from the list, and attaches pre-draw, touch and pull-to-refresh listeners that each receive this
 * activity. A receiver registered for the action fired after web data is saved to the database is
 * set up in onCreate and removed in onDestroy. refreshView is static so code outside the activity
 * can reach the pull-to-refresh view.
 */
package com.solrania.cuptime.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.UserRecord;
import com.solrania.cuptime.view.BarChartView;

import java.util.List;

public class HomeHistogram extends BaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout backLayout;
	private RelativeLayout chartContainer;
	private TextView dateText;
	private TextView emptyText;
	private HistoryUpdateReceiver refreshReceiver;
	BarChartView histogramView;
	HorizontalScrollView scrollView;
	public static PullToRefreshHorizontalScrollView refreshView;
	long pressStartTime = 0;
	long pressEndTime = 0;

	private void initHeader() {
		backLayout = (RelativeLayout) findViewById(R.id.history_rel_back);
		dateText = (TextView) findViewById(R.id.history_txt_date);
		emptyText = (TextView) findViewById(R.id.histogram_bottom_empty_top);
		backLayout.setOnClickListener(this);
	}

	public void loadHistory() {
		List<UserRecord> list = WaterRecordStore.loadAllRecords(this);
		// With no records, the empty notice is shown, the date text is left as it is, and a chart
		// is still built from the empty list.
		if (list.size() > 0) {
			emptyText.setVisibility(View.GONE);
			UserRecord userRecord = list.get(0);
			// The header takes the first record's title up to its first "-", so a title "X-Y"
			// shows "X".
			dateText.setText(userRecord.title.substring(0,
					userRecord.title.indexOf("-")));
		} else {
			emptyText.setVisibility(View.VISIBLE);
		}

		histogramView = new BarChartView(HomeHistogram.this, list);
		chartContainer = (RelativeLayout) findViewById(R.id.histogram_containerview);
		// Clearing first means calling loadHistory again replaces the chart instead of stacking a
		// second one.
		chartContainer.removeAllViews();
		chartContainer.addView(histogramView);

		refreshView = (PullToRefreshHorizontalScrollView) findViewById(R.id.histogram_tpullToRefreshScrollView);
		scrollView = (HorizontalScrollView) refreshView.getRefreshableView();
		scrollView.getViewTreeObserver().addOnPreDrawListener(
				new HistogramPreDrawListener(HomeHistogram.this));
		chartContainer.setOnTouchListener(new HistogramTouchListener(
				HomeHistogram.this));
		refreshView.setOnRefreshListener(new HistogramRefreshListener(
				HomeHistogram.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_rel_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histograms_activity);
		initHeader();
		loadHistory();

		refreshReceiver = new HistoryUpdateReceiver(HomeHistogram.this);
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter
				.addAction("com.solrania.cuptime.get_from_web_save_to_db_success");
		registerReceiver(refreshReceiver, refreshFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
}
