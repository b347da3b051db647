/*
 * Passes each BLE scan result's device and raw advertisement record to CupService.sendDeviceInfo
 * and ignores the signal strength.
 */
package com.solrania.cuptime.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class CupScanCallback implements BluetoothAdapter.LeScanCallback {

	final CupService service;
	
	CupScanCallback(CupService service) {
		this.service = service;
	}
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		service.sendDeviceInfo(device, scanRecord);
	}

}
