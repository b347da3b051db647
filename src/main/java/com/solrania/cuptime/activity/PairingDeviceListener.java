/*
 * Cup event callbacks behind the pairing screen. Outside bind mode, each newly found address is
 * added to the device list. In bind mode, a scan result equal to the screen's scanResult connects
 * to that device and shows the progress dialog. After connection the callbacks chain requests on
 * Pairing.connectedDevice: basic info set leads to a data delete, delete success to a serial
 * number request, and the serial number opens the name screen. Setting the alias then either binds
 * the cup or moves on to account or personal creation.
 */
package com.solrania.cuptime.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.AppMode;

import org.json.JSONException;
import org.json.JSONObject;

class PairingDeviceListener extends CupEventReceiver {

	final Pairing pairing;

	PairingDeviceListener(Pairing pairing) {
		this.pairing = pairing;
	}

	@Override
	public void onConnect() {
	}

	@Override
	public void onCommunication(BluetoothDevice device) {
		// 发送名字
		pairing.app.bleService.sendName(Pairing.connectedDevice, MyApplication.getInstance()
				.getUserName().toCharArray());
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, String scanResult,
			String manufacturerData, String advertiseServiceData,
			String rssiString) {
		// Duplicate addresses are skipped so a cup reported by several scans keeps one row.
		if (!pairing.bindMode) {
			pairing.deviceCountText.setVisibility(View.GONE);
			boolean flag = false;
			for (int i = 0; i < pairing.deviceList.size(); i++) {
				if (pairing.deviceList.get(i).getDevice().getAddress()
						.equals(device.getAddress())) {
					flag = true;
					break;
				}
			}
			if (flag == false) {
				DeviceInfo devInfo = new DeviceInfo();
				devInfo.setDevice(device);
				devInfo.setAlias(scanResult);
				pairing.deviceList.add(devInfo);
				pairing.deviceAdapter.notifyDataSetChanged();
			}
		} else if (scanResult.equals(pairing.scanResult)) {
			// The device is stored in the static field before connecting because the later
			// callbacks all send to Pairing.connectedDevice.
			Pairing.connectedDevice = device;
			pairing.app.bleService.connect(Pairing.connectedDevice.getAddress());
			pairing.setScanning(false);
			pairing.progressDialog.show();
		}
	}

	@Override
	public void onSnRead(String sn) {
		UserSession.hsn = sn;
		pairing.progressDialog.dismiss();
		Intent intent = new Intent();
		intent.setClass(pairing, CupTimeGetName.class);
		pairing.startActivity(intent);
	}

	@Override
	public void onDisconnect() {
		pairing.progressDialog.dismiss();
	}

	@Override
	public void onBasicInfoRead(String basicInfo) {
		try {
			JSONObject obj = new JSONObject(basicInfo);
			UserSession.bindJson = obj;
			UserSession.dailyPercent = obj.getInt("battery");
			// The battery value is shown through CreateAccount's static instance, so that screen
			// must already exist when basic info arrives.
			CreateAccount.instance.infoText.setText(UserSession.dailyPercent
					+ "%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCodeOk() {
		pairing.app.bleService.sendTime(Pairing.connectedDevice);
	}

	@Override
	public void onCodeErr() {
		pairing.app.bleService.disconnect(Pairing.connectedDevice);
		Intent intent = new Intent();
		intent.setClass(pairing, CupTimeFindThePaired.class);
		pairing.startActivity(intent);
	}

	@Override
	public void onBasicInfoSet() {
		pairing.app.bleService.deleteData(Pairing.connectedDevice);
	}

	@Override
	public void onDeleteSuccess() {
		pairing.app.bleService.requestSn(Pairing.connectedDevice);
	}

	@Override
	public void onAliasSet() {
		UserSession.byName = CupTimeGetName.enteredName;
		// With defaultFlag "1" and mode 1, the cup is bound and the device disconnected. Otherwise
		// the name dialog closes and the user moves on to account or personal creation.
		if (UserSession.defaultFlag.equals("1") && AppMode.mode == 1) {
			UserSession.bindCupWithFlag(pairing, true);
			pairing.app.bleService.disconnect(Pairing.connectedDevice);
		} else {
			CupTimeGetName.instance.progressDialog.dismiss();
			boolean directCreatePersonal = false;
			// CreatePersonal opens only when uid is non-empty, account equals the R.string.about
			// text and the mode is 2. Any other case opens CreateAccount.
			if (!UserSession.uid.equals("")
					&& UserSession.account
							.equals(pairing
									.getString(com.solrania.cuptime.R.string.about))
					&& AppMode.mode == 2) {
				directCreatePersonal = true;
			}
			if (directCreatePersonal) {
				Intent intent = new Intent();
				intent.setClass(pairing, CreatePersonal.class);
				pairing.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(pairing, CreateAccount.class);
				pairing.startActivity(intent);
			}
		}
	}

}
