/*
 * Lists the firmware screen's devices by trimmed alias. It reads activity.deviceList directly on
 * each call, so the count and the rows follow its current contents. Each row is inflated once and
 * its views are cached in a DeviceViewHolder tag; the progress bars are looked up but not set
 * here.
 */
package com.solrania.cuptime.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrania.cuptime.R;

class FirmwareListAdapter extends BaseAdapter {
    final SetFirmwareUpdate activity;
    /**
     * Refers to the holder from the most recent getView call and is overwritten on each call, so
     * it points at only one row at a time.
     */
    DeviceViewHolder holder = null;
    private LayoutInflater inflater = LayoutInflater.from(SetFirmwareUpdate.appContext);

    public FirmwareListAdapter(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public int getCount() {
        return this.activity.deviceList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.activity.deviceList.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The position is also used as the row id.
        return paramInt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new DeviceViewHolder(this);
            convertView = this.inflater.inflate(R.layout.list_item_firmwar_update, null);
            this.holder.nameText = ((TextView) convertView.findViewById(R.id.textViewTitle));
            this.holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.progressBar));
            this.holder.secondProgressBar = ((ProgressBar) convertView.findViewById(R.id.progressBar2));
            convertView.setTag(this.holder);
        } else {
            this.holder = ((DeviceViewHolder) convertView.getTag());
        }
        this.holder.nameText.setText(this.activity.deviceList.get(position).getAlias().trim());
        return convertView;
    }
}
