package com.solrania.cuptime.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

class PairingItemClickListener implements AdapterView.OnItemClickListener {

	final Pairing pairing;

	PairingItemClickListener(Pairing dl) {
		this.pairing = dl;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		Pairing.connectedDevice = pairing.deviceList.get(arg2).getDevice();
		Pairing.lastResult = pairing.deviceList.get(arg2).getAlias().trim();
		pairing.deviceAdapter.setSelectedPosition(arg2);
		pairing.deviceAdapter.notifyDataSetInvalidated();
	}
}
