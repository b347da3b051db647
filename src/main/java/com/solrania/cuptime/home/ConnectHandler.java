/*
 * Handles messages posted to HomeFragment's deviceHandler. For what code 111 it reads the
 * BluetoothDevice from the message bundle, stops scanning, starts a connection to that device's
 * address and shows the fragment's loading view. All other codes are ignored.
 */
package com.solrania.cuptime.home;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ConnectHandler extends Handler
{
	ConnectHandler(final HomeFragment fragment)
	{
		 owner = fragment;	 
	}

	@Override
	public void handleMessage(final Message message)
	{
		switch (message.what)
		{
		case 111:
			final Bundle bundle = message.getData();

			final BluetoothDevice device = (BluetoothDevice) bundle.getParcelable("android.bluetooth.device.extra.DEVICE");
			final String alias = bundle.getString("alias");
			owner.app.bleService.setScanning(false);

			owner.app.bleService.connect(device.getAddress());
			owner.showLoadingView();
			break;
			}
	}

final HomeFragment owner;
}
