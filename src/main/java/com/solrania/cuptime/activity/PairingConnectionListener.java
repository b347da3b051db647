package com.solrania.cuptime.activity;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class PairingConnectionListener extends BluetoothCallback {

	final Pairing pairing;

	PairingConnectionListener(Pairing dl) {
		this.pairing = dl;
	}

	@Override
	public void onConnected() {
		pairing.scheduleRetry();
	}

	@Override
	public void onDisconnected() {
		pairing.app.cupService.setScanning(false);
	}
}
