/*
 * Bluetooth connection callback for the pairing screen. A connection schedules a retry on the
 * screen, and a disconnect stops scanning.
 */
package com.solrania.cuptime.activity;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class PairingConnectionListener extends BluetoothCallback {

	final Pairing pairing;

	PairingConnectionListener(Pairing dl) {
		this.pairing = dl;
	}

	@Override
	public void onConnect() {
		pairing.scheduleRetry();
	}

	@Override
	public void onDisconnect() {
		pairing.app.bleService.setScanning(false);
	}
}
