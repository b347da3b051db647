/*
 * Item click handler that records the tapped device and its trimmed alias in Pairing's static
 * fields and highlights that row.
 */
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
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Pairing.connectedDevice = pairing.deviceList.get(position).getDevice();
		Pairing.lastResult = pairing.deviceList.get(position).getAlias().trim();
		pairing.deviceAdapter.setSelectedPosition(position);
		// Invalidating the data set makes the list redraw every row, which clears the previous
		// highlight.
		pairing.deviceAdapter.notifyDataSetInvalidated();
	}
}
