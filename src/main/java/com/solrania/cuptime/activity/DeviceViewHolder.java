/*
 * Caches a firmware-list row's title and its two progress bars so FirmwareListAdapter.getView can
 * reuse a recycled row's views.
 */
package com.solrania.cuptime.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

class DeviceViewHolder {
    public TextView nameText;
    public ProgressBar progressBar;
    public ProgressBar secondProgressBar;
    final FirmwareListAdapter adapter;

    DeviceViewHolder(FirmwareListAdapter paramFirmwareListAdapter) {
        this.adapter = paramFirmwareListAdapter;
    }
}
