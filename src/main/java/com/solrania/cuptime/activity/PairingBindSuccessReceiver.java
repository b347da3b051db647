/*
 * Broadcast receiver that closes the pairing screen once binding succeeds, but only when
 * UserSession.defaultFlag is "1". It also dismisses the name screen's progress dialog through
 * CupTimeGetName.instance.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.storage.UserSession;

class PairingBindSuccessReceiver extends BroadcastReceiver {
	final Pairing pairing;

	PairingBindSuccessReceiver(Pairing pairing) {
		this.pairing = pairing;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.solrania.cuptime.bind_success")) {
			if (UserSession.defaultFlag.equals("1")) {
				CupTimeGetName.instance.progressDialog.dismiss();
				pairing.finish();
			}
		}
	}
}
