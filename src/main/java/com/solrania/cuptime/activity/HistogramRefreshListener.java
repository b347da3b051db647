package com.solrania.cuptime.activity;

import com.handmark.pulltorefresh.library.d;
import com.handmark.pulltorefresh.library.j;
import com.solrania.cuptime.storage.WaterRecordStore;

class HistogramRefreshListener implements j {
	final HomeHistogram histogram;

	HistogramRefreshListener(HomeHistogram browsing) {
		this.histogram = browsing;
	}

	@Override
	public void a(d arg0) {
		int n = WaterRecordStore.countRecords(histogram) / 30 * 30;
		WaterRecordStore.downloadRecords(histogram, n + "");
	}
}
