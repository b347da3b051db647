/*
 * Mutable holder that pairs a Bluetooth device with an alias and two public counters, score and
 * drink, both starting at zero.
 */
package com.solrania.cuptime.bluetooth;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
	private BluetoothDevice device;
	private String alias;
	public int score = 0;
	public int drink = 0;

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAlias() {
		return alias;
	}
}
