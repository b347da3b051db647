/*
 * Reloads the home histogram's history once the data fetched from the web has been saved to the
 * database.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HistoryUpdateReceiver extends BroadcastReceiver {
	final HomeHistogram histogram;

	HistoryUpdateReceiver(HomeHistogram homeHistogram) {
		this.histogram = homeHistogram;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other action reaching this receiver is ignored.
		if ("com.solrania.cuptime.get_from_web_save_to_db_success".equals(intent.getAction())) {
			histogram.loadHistory();
		}
	}
}
