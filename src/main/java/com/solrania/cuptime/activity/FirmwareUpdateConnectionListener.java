/*
 * Bluetooth connection callback for the firmware update screen. A connection schedules the
 * screen's check, and a disconnect stops the BLE scan.
 */
package com.solrania.cuptime.activity;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class FirmwareUpdateConnectionListener extends BluetoothCallback {

	final SetFirmwareUpdate firmwareUpdate;

	FirmwareUpdateConnectionListener(SetFirmwareUpdate su) {
		this.firmwareUpdate = su;
	}

	@Override
	public void onConnect() {
		firmwareUpdate.scheduleCheck();
	}

	@Override
	public void onDisconnect() {
		firmwareUpdate.app.bleService.setScanning(false);
	}
}
