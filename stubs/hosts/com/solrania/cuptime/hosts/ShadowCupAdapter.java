package com.solrania.cuptime.hosts;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Stands in for the phone's LE scanner (see Cup): a started scan receives the advertisement of every cup in range. */
@Implements(BluetoothAdapter.class)
public class ShadowCupAdapter extends ShadowBluetoothAdapter {

	@Implementation
	@Override
	protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(callback);
		if (started)
			Cup.advertise(callback);
		return started;
	}
}
