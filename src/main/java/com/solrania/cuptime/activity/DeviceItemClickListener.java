/*
 * Handles a tap on a row's button in the pairing device list by copying that row's name and serial
 * into the screen and then asking for confirmation.
 */
package com.solrania.cuptime.activity;

import android.view.View;

import java.util.Map;

class DeviceItemClickListener implements View.OnClickListener {
    final DeviceListAdapter adapter;
    private final int position;

    DeviceItemClickListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        // Fixed when getView binds the row, so a recycled row gets a new listener with its new
        // position.
        this.position = position;
    }

    @Override
    public void onClick(View paramView) {
        this.adapter.activity.selectedName = (String) ((Map) this.adapter.items.get(position)).get("Item_name");
        this.adapter.activity.selectedSn = (String) ((Map) this.adapter.items.get(position)).get("Item_sn");
        this.adapter.activity.showConfirmDialog();
    }
}
