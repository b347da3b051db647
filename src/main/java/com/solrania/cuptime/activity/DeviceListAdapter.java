/*
 * Feeds the pairing screen's list from a list of maps, reading each entry under the keys Item_name
 * and Item_sn. getView inflates a row only once and stores its views in a DeviceItemHolder tag. On
 * every call it rewrites both texts and attaches a DeviceItemClickListener bound to the row's
 * position, which later reads the same list back.
 */
package com.solrania.cuptime.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.cuptime.R;

import java.util.ArrayList;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {
    final SetPairingInformation activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, and also read directly by DeviceItemClickListener.
     */
    ArrayList items;

    public DeviceListAdapter(SetPairingInformation setPairingInformation, Context paramContext, ArrayList paramArrayList) {
        this.activity = setPairingInformation;
        this.inflater = LayoutInflater.from(paramContext);
        this.items = paramArrayList;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0L;
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup parent) {
        DeviceItemHolder localDeviceItemHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            localDeviceItemHolder = new DeviceItemHolder(this);
            convertView = this.inflater.inflate(R.layout.list_item_pairinginon, null);
            localDeviceItemHolder.nameText = (TextView) convertView.findViewById(R.id.Item_name);
            localDeviceItemHolder.snText = (TextView) convertView.findViewById(R.id.Item_sn);
            localDeviceItemHolder.button = ((Button) convertView.findViewById(R.id.Item_button));
            convertView.setTag(localDeviceItemHolder);
        }
        else {
            localDeviceItemHolder = (DeviceItemHolder) convertView.getTag();
        }
        localDeviceItemHolder.nameText.setText((String) ((Map) this.items.get(paramInt)).get("Item_name"));
        localDeviceItemHolder.snText.setText((String) ((Map) this.items.get(paramInt)).get("Item_sn"));
        // A new listener is set on every call because a recycled row may now stand for a different
        // position.
        localDeviceItemHolder.button.setOnClickListener(new DeviceItemClickListener(this, paramInt));
        return convertView;
    }
}
