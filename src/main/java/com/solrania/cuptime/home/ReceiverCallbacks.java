/*
 * Reacts to cup events and drives a sync with the cup on behalf of HomeFragment. Each handler
 * issues the next request: communication asks for basic info, basic info asks for history, the end
 * of history deletes cup data, a successful delete sends the remind setting, and setting
 * confirmation disconnects. The static HomeFragment.pendingConnect is raised on connect and
 * cleared on disconnect or when the setting is confirmed. ConnectionTimeoutHandler checks this
 * flag before reporting a timeout.
 */
package com.solrania.cuptime.home;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.sync.ApiClientHolder;
import com.solrania.cuptime.sync.AppMode;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.util.AlarmUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 广播接收器回调 - 处理蓝牙设备事件
class ReceiverCallbacks extends CupEventReceiver {
	
	final HomeFragment fragment;
	
	ReceiverCallbacks(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConnect() {
		HomeFragment.pendingConnect = true;
		fragment.app.bleService.setScanning(false);
	}

	@Override
	public void onCommunication(BluetoothDevice device) {
		fragment.app.bleService.requestBasicInfo(device);
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, String byName,
			String oldOrNew, String drink, String score) {
		try {
			// Matches the cup against saved devices by byname. The is_new_cuptime flag saves the
			// reported drink and score, and while needsSync is set, a match sends message 111 with
			// the device and alias to deviceHandler.
			for (int i = 0; i < fragment.savedDevices.length(); i++) {
				JSONObject jsonObject = fragment.savedDevices.getJSONObject(i);
				if (jsonObject.getString("byname").equals(byName)) {
					if(oldOrNew.equals("is_new_cuptime")){
						fragment.saveDrinkRecord(drink,score);
					}
					// 连接已保存的设备
					if (fragment.needsSync) {
						// Cleared before sending, so later matches or scan results send no second
						// 111 message until needsSync is set again.
						fragment.needsSync = false;
						Message m = Message.obtain(fragment.deviceHandler, 111);
						Bundle bundle = new Bundle();
						bundle.putParcelable("android.bluetooth.device.extra.DEVICE", device);
						bundle.putString("alias", byName);
						m.setData(bundle);
						m.sendToTarget();
					}
				}
			}
			boolean exist = false;
			// Deduplicates by Bluetooth address, so a cup seen again under another alias keeps its
			// first DeviceInfo.
			for (int i = 0; i < fragment.foundDevices.size(); i++) {
				if (((DeviceInfo) fragment.foundDevices.get(i)).getDevice().getAddress().equals(device.getAddress())) {
					exist = true;
					break;
				}
			}
			if (!exist) { //新发现的设备保存到已找到的设备列表
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setDevice(device);
				deviceInfo.setAlias(byName);
				fragment.foundDevices.add(deviceInfo);
			}
		} catch (JSONException e) {
			// A JSONException from a saved entry skips the rest of the saved list and the
			// found-device update.
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnect() {
		HomeFragment.pendingConnect = false;
		fragment.app.bleService.disconnect(fragment.connectedDevice);
	}

	@Override
	public void onBasicInfoRead(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int intervalMinutes = jsonObject.getInt("next_remind_time_minutes");
			// Converts minutes to milliseconds: 45 minutes gives 45 × 60 × 1000 = 2,700,000 ms.
			AlarmUtils.scheduleAlarm(fragment.getActivity(), intervalMinutes * 60 * 1000);
			fragment.nextRemindTime = jsonObject.getString("next_remind_time");
			// Kept for the toast in onBasicInfoSet. For example, a battery value of 80 gives
			// "80%".
			fragment.batteryText = jsonObject.getInt("battery") + "%";
			CurrentDataDao.saveCurrentData(fragment.getActivity(), jsonObject, UserSession.hsn);
			// Requested only after the whole basic-info JSON has been read. A parse failure stops
			// the sequence here.
			fragment.app.bleService.requestHistory(fragment.connectedDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataRecord(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			WaterRecordStore.saveRecord(fragment.getActivity(), jsonObject, UserSession.hsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBasicInfoSet() {
		fragment.app.bleService.disconnect(fragment.connectedDevice);
		fragment.hideLoadingView();
		fragment.app.bleService.setScanning(true);	
		fragment.checkTimeEditor.putLong("checkTime", System.currentTimeMillis());
		fragment.checkTimeEditor.commit();
		HomeFragment.pendingConnect = false;
		int remindType = 3;
		// An unset remind preference counts as 3, so the sync toast shows by default.
		int reminding = fragment.remindPrefs.getInt("remind", remindType);
		if (reminding == remindType) {
			Toast.makeText(fragment.getActivity(), 
					fragment.getResources().getString(R.string.sync_message_prefix) + " " + fragment.nextRemindTime + fragment.getResources().getString(R.string.sync_message_suffix) + " " + fragment.batteryText, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDeleteSuccess() {
		// Sends byte 3 when the remind preference is 3 or unset, and byte 0 for any other value.
		if (fragment.remindPrefs.getInt("remind", 3) == 3) {
			fragment.app.bleService.sendSetting(fragment.connectedDevice, (byte) 3);
		} else {
			fragment.app.bleService.sendSetting(fragment.connectedDevice, (byte) 0);
		}
	}

	@Override
	public void onReadDataEnd() {
		// Cup-data deletion is requested before the local drink records are reloaded and uploaded.
		fragment.app.bleService.deleteData(fragment.connectedDevice);
		fragment.loadDrinkRecords();
		JSONArray unuploadJSONArray = WaterRecordStore.getUnuploadedRecords(fragment.getActivity());
		if (unuploadJSONArray.length() > 0) {
			WaterRecordStore.uploadRecords(fragment.getActivity(), unuploadJSONArray);
			LocalDataStore.loadPlatformInfo(fragment.getActivity());
			// Platform reporting runs only when a non-empty token was loaded, with one
			// reportDrinking call per unuploaded record. A bad entry is printed and skipped.
			if(!AppMode.sToken.equals("")){
				for (int i = 0; i < unuploadJSONArray.length(); i++) {
					try {
						JSONObject jsonObject = unuploadJSONArray.getJSONObject(i);
						ApiClientHolder.getInstance().reportDrinking(fragment.getActivity(), jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
}
