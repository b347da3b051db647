/*
 * Base for screens that react to Bluetooth being switched on or off; subclasses supply only the
 * two callbacks.
 */
package com.solrania.cuptime.broadcastReceiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listens to BluetoothAdapter.ACTION_STATE_CHANGED: onConnect when Bluetooth turns on, onDisconnect when it turns off. */
public abstract class BluetoothCallback extends BroadcastReceiver {

	public abstract void onConnect();

	public abstract void onDisconnect();

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with no state extra reads as ERROR, which calls neither callback.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_ON) {
			onConnect();
		} else if (state == BluetoothAdapter.STATE_OFF) {
			onDisconnect();
		}
	}
}
