/*
 * Handler for the pairing screen. For message 5, as posted by DeviceListRefreshTask, it shows
 * deviceCountText when no device has been found and hides it otherwise.
 */
package com.solrania.cuptime.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PairingHandler extends Handler {
	final Pairing pairing;

	PairingHandler(Pairing pairing2) {
		this.pairing = pairing2;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			// In bind mode the text is left as it is.
			if (!pairing.bindMode) {
				if (pairing.deviceList.size() == 0) {
					pairing.deviceCountText.setVisibility(View.VISIBLE);
				} else {
					pairing.deviceCountText.setVisibility(View.GONE);
				}
			}
			break;
		}
	}
}
