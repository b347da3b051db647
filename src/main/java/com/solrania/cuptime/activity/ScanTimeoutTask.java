/*
 * Timer task that turns BLE scanning back on through the app's bleService when it fires.
 */
package com.solrania.cuptime.activity;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {
	final Pairing pairing;

	ScanTimeoutTask(Pairing pairing2) {
		this.pairing = pairing2;
	}

	@Override
	public void run() {
		pairing.app.bleService.setScanning(true);
	}
}
