/*
 * Caches the three views of one pairing-list row so DeviceListAdapter.getView can refill a
 * recycled row without looking them up again.
 */
package com.solrania.cuptime.activity;

import android.widget.Button;
import android.widget.TextView;

public final class DeviceItemHolder {
    public Button button;
    public TextView nameText;
    public TextView snText;
    final DeviceListAdapter adapter;

    public DeviceItemHolder(DeviceListAdapter paramDeviceListAdapter) {
        this.adapter = paramDeviceListAdapter;
    }
}
