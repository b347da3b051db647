/*
 * Robolectric shadow that answers BluetoothGatt calls from an attached Cup; callbacks posted to
 * the main looper are dropped once close has run.
 */
package com.solrania.cuptime.hosts;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Stands in for the GATT link to a cup (see Cup): connection, services and writes, answered by the Cup. */
@Implements(BluetoothGatt.class)
public class ShadowCupGatt extends ShadowBluetoothGatt {

	@RealObject
	BluetoothGatt gatt;
	private Cup cup;
	private boolean closed;
	private List<BluetoothGattService> services = new ArrayList<>();

	void attach(Cup cup) {
		this.cup = cup;
		connect();
	}

	@Implementation
	@Override
	protected boolean connect() {
		if (cup == null || closed || !Cup.range.contains(cup))
			return false;
		post(() -> {
			cup.connected = true;
			getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		});
		return true;
	}

	@Implementation
	@Override
	protected void disconnect() {
		if (cup != null && cup.connected) {
			cup.connected = false;
			post(() -> getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
		}
	}

	/** After close the app hears nothing more from this link. */
	@Implementation
	@Override
	protected void close() {
		closed = true;
		if (cup != null)
			cup.connected = false;
	}

	@Implementation
	@Override
	protected boolean discoverServices() {
		services = cup.services();
		post(() -> getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
		return true;
	}

	@Implementation
	@Override
	protected List<BluetoothGattService> getServices() {
		return services;
	}

	@Implementation
	@Override
	protected BluetoothGattService getService(UUID uuid) {
		for (BluetoothGattService service : services)
			if (service.getUuid().equals(uuid))
				return service;
		return null;
	}

	@Implementation
	@Override
	protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Ignores both arguments and only checks the link; the real method registers for
		// notifications of that characteristic.
		return cup != null && cup.connected;
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		if (cup == null || !cup.connected)
			return false;
		// Unlike the real BluetoothGatt, which reports the write later on a binder thread, this
		// stub calls onDescriptorWrite before returning, and does likewise for characteristic
		// writes.
		getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
		return true;
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (cup == null || !cup.connected)
			return false;
		byte[] value = characteristic.getValue().clone();
		getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		for (byte[] reply : cup.receive(characteristic.getUuid(), value))
			post(() -> {
				characteristic.setValue(reply);
				getGattCallback().onCharacteristicChanged(gatt, characteristic);
			});
		return true;
	}

	private void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!closed)
				callback.run();
		});
	}
}
