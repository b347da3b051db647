package com.solrania.cuptime.activity;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class FirmwareUpdateConnectionListener extends BluetoothCallback {

	final SetFirmwareUpdate firmwareUpdate;

	FirmwareUpdateConnectionListener(SetFirmwareUpdate su) {
		this.firmwareUpdate = su;
	}

	@Override
	public void onConnected() {
		firmwareUpdate.scheduleCheck();
	}

	@Override
	public void onDisconnected() {
		firmwareUpdate.app.cupService.setScanning(false);
	}
}
