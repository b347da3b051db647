/*
 * Pull-to-refresh handler that downloads water records for the histogram, starting from the stored
 * record count rounded down to a multiple of 30.
 */
package com.solrania.cuptime.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrania.cuptime.storage.WaterRecordStore;

class HistogramRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final HomeHistogram histogram;

	HistogramRefreshListener(HomeHistogram browsing) {
		this.histogram = browsing;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Integer division rounds down, e.g. 47 stored records give 47 / 30 * 30 = 30, and 29 give
		// 0.
		int n = WaterRecordStore.countRecords(histogram) / 30 * 30;
		WaterRecordStore.downloadRecords(histogram, n + "");
	}
}
