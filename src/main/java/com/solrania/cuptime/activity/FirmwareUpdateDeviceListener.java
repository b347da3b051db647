/*
 * Cup event callbacks that drive the firmware update screen. Discovered cups fill its device list,
 * and connection and communication update the status text. The first image info after
 * initialization starts the upgrade for the cup's level. CupService.pendingFlag is raised when
 * communication begins and lowered when the OAD transfer starts.
 */
package com.solrania.cuptime.activity;

import android.bluetooth.BluetoothDevice;

import com.solrania.cuptime.R;
import com.solrania.cuptime.bluetooth.CupService;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.CupStatus;
import com.solrania.cuptime.storage.UserSession;

class FirmwareUpdateDeviceListener extends CupEventReceiver {

	final SetFirmwareUpdate firmwareUpdate;

	FirmwareUpdateDeviceListener(SetFirmwareUpdate su) {
		this.firmwareUpdate = su;
	}

	@Override
	public void onConnect() {
		firmwareUpdate.app.bleService.setScanning(false);
		firmwareUpdate.statusText.setText(firmwareUpdate
				.getResString(R.string.connecting_lightning));
	}

	@Override
	public void onCommunication(BluetoothDevice device) {
		CupService.pendingFlag = true;
		firmwareUpdate.app.bleService.initDevice();
		firmwareUpdate.statusText.setText(firmwareUpdate
				.getResString(R.string.requesting_current_version));
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, String name,
			String rssiString, String deviceServiceString,
			String advertiseServiceDataString) {
		// Devices whose address is already listed are skipped, so repeated scan results for one
		// cup add no new row. A new device is listed only when its name matches a firmware item
		// value, ignoring case.
		boolean flag = false;
		for (int i = 0; i < firmwareUpdate.deviceList.size(); i++) {
			if (firmwareUpdate.deviceList.get(i).getDevice().getAddress()
					.equals(device.getAddress())) {
				flag = true;
				break;
			}
		}
		if (flag == false) {
			for (int i = 0; i < firmwareUpdate.firmwareItems.size(); i++) {
				if (name.equalsIgnoreCase(firmwareUpdate.firmwareItems.get(i).value)) {
					DeviceInfo devInfo = new DeviceInfo();
					devInfo.setDevice(device);
					devInfo.setAlias(name);
					firmwareUpdate.deviceList.add(devInfo);
					firmwareUpdate.firmwareAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onImageInfo(CupStatus cup) {
		UserSession.cup = cup;
		// initialized works as a one-shot gate: it is cleared before the request, so later image
		// info reports do not start a second upgrade.
		if (CupService.initialized) {
			CupService.initialized = false;
			firmwareUpdate.statusText.setText(firmwareUpdate
					.getResString(R.string.upgrading_firmware));
			firmwareUpdate.requestFirmwareUpdate(UserSession.cup.level);
		}
	}

	@Override
	public void onDisconnect() {
		firmwareUpdate.showToast(firmwareUpdate.getResources().getString(
				R.string.other_fail));
		// The list is re-enabled after a failed connection so another device can be picked.
		firmwareUpdate.firmwareListView.setEnabled(true);
	}

	@Override
	public void onOadStart() {
		CupService.pendingFlag = false;
	}

}
