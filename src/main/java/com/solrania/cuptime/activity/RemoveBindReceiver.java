/*
 * Refreshes the pairing screen's device list after an unbind and hides its progress dialog.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RemoveBindReceiver extends BroadcastReceiver {

	final SetPairingInformation activity;

	RemoveBindReceiver(SetPairingInformation spi) {
		this.activity = spi;
	}

	/**
	 * The action is not checked, so any broadcast this receiver is registered for triggers the
	 * refresh.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 解绑成功, 刷新列表
		activity.refreshDevices();
		// Assumes the activity has created progressDialog before the broadcast can arrive.
		activity.progressDialog.dismiss();
	}

}
