/*
 * Forwards Bluetooth state callbacks to HomeFragment: a disconnect stops scanning, and a connect
 * calls scheduleSync.
 */
package com.solrania.cuptime.home;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class BluetoothStateReceiver extends BluetoothCallback {
	 BluetoothStateReceiver(final HomeFragment fragment) {
		 owner = fragment;
	 }

	@Override
	public void onDisconnect() {
		owner.app.bleService.setScanning(false);
	}

	@Override
	public void onConnect() {
          owner.scheduleSync();
	}

final HomeFragment owner;
}
