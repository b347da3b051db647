/*
 * Turns GATT events for the connection held in CupService's static fields into messages for
 * CupService.messageHandler, or passes raw frames to service.handleFrame. A connect starts service
 * discovery. When discovery completes, the service enables notifications and loads characteristics
 * once findMainService reports the main service. The callbacks clear service.writing, a flag
 * shared with CupService.
 */
package com.solrania.cuptime.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Message;

import com.solrania.cuptime.storage.CupStatus;
import com.solrania.cuptime.util.ByteUtils;

class CupGattCallback extends BluetoothGattCallback {

	final CupService service;

	CupGattCallback(CupService service) {
		this.service = service;
	}
	
	/**
	 * Level comes from bytes 0-1 and volume from bytes 2-3, with the higher-index byte passed
	 * first. An odd level gives 'B', so level 3 maps to 'B' and 4 to 'A'.
	 */
	private void parseImageHeader(byte[] rawHeader,CupStatus imgHdr) {
		imgHdr.level = ByteUtils.toShort(rawHeader[1], rawHeader[0]);
		imgHdr.colorCode = (imgHdr.level & 1) == 1 ? 'B' : 'A';
		imgHdr.volume = ByteUtils.toShort(rawHeader[3], rawHeader[2]);

	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
			service.writing = false;
			String tmpNotifyUuid = "";  
			String tmpWriteUuid = "";  
			// Until characteristics are loaded, both UUID strings stay empty, no real UUID
			// matches, and every frame goes to handleFrame.
			if (CupService.writeCharacteristic != null) {  
			    tmpWriteUuid = CupService.writeCharacteristic.getUuid()  
			            .toString();  
			    tmpNotifyUuid = CupService.notifyCharacteristic.getUuid().toString();
			}  
            if (characteristic.getUuid().toString().equals(tmpNotifyUuid)){
            	byte[] value = characteristic.getValue(); 
            	ByteUtils.toShort(value[0], value[1]);
            }
			if (characteristic.getUuid().toString().equals(tmpWriteUuid)) {//is 2000
				// Only frames from the write characteristic become a CupStatus under "ImgHdr".
				// Notify frames and all other frames fall to handleFrame.
				byte[] value = characteristic.getValue(); 
				CupStatus imgHdr =  new CupStatus() ;
				parseImageHeader(value,imgHdr);
				Message msg = Message.obtain(CupService.messageHandler,
						2000);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ImgHdr", imgHdr);
				msg.setData(bundle);
				msg.sendToTarget();
			}else{
				byte[] value = characteristic.getValue(); 
				service.handleFrame(value);
			}

	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		service.writing = false;
	}

	@Override
	public void onCharacteristicWrite(
            BluetoothGatt gatt, 
            BluetoothGattCharacteristic characteristic, 
            int status){
		System.out.println("android 4.3 :onCharacteristicWrite--------------------");
		service.writing = false;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		try {
			System.out.println("newState---"+newState);
			// Discovery runs on the handle stored in CupService.gatt. connectedDevice is set
			// before message 201 so handlers can read it. Other states send nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED && CupService.gatt != null) {
			    CupService.connectedDevice = gatt.getDevice();
				CupService.gatt.discoverServices();
				Message.obtain(CupService.messageHandler,
						201).sendToTarget();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && CupService.gatt != null) {
				System.out.println("4.3--STATE_DISCONNECTED");
				Message.obtain(CupService.messageHandler,202).sendToTarget();
			}
			service.writing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		// With pendingFlag set, only 207 is sent. Otherwise 205 carries the device recorded at
		// connect.
		if(CupService.pendingFlag)
			Message.obtain(CupService.messageHandler,207).sendToTarget();
		else{
			Message msg = Message.obtain(CupService.messageHandler,205);  
			Bundle data = new Bundle();   
			data.putParcelable(BluetoothDevice.EXTRA_DEVICE, CupService.connectedDevice);
			msg.setData(data);
			msg.sendToTarget();
		}
		service.writing = false;
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Notifications are enabled before the service list is cached. Characteristics load only
		// if findMainService returns true, and status is ignored.
		service.enableNotifications(gatt.getDevice());
		service.services = CupService.gatt.getServices();
		if (service.findMainService())
			service.loadCharacteristics();
		service.writing = false;
	}

}
