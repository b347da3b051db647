/*
 * Timer task that posts message 5 to the pairing screen's handler, so the update runs off the
 * timer thread.
 */
package com.solrania.cuptime.activity;

import java.util.TimerTask;

class DeviceListRefreshTask extends TimerTask {

	final Pairing pairing;

	DeviceListRefreshTask(Pairing dl) {
		this.pairing = dl;
	}

	@Override
	public void run() {
		pairing.handler.sendEmptyMessage(5);
	}
}
