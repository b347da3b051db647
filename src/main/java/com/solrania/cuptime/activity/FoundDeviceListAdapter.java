/*
 * List adapter that shows each discovered cup's alias in a row and highlights the row whose index
 * equals the selected position. The pairing screen's click handling sets that position. The start
 * value of -1 matches no row, so nothing is highlighted.
 */
package com.solrania.cuptime.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.cuptime.R;
import com.solrania.cuptime.bluetooth.DeviceInfo;

import java.util.List;

class FoundDeviceListAdapter extends BaseAdapter {
	final Pairing pairing;
	Context context;
	/**
	 * Raw list whose elements are cast to DeviceInfo when read, so it must hold only DeviceInfo
	 * objects.
	 */
	List devices;
	LayoutInflater inflater;
	private int selectedPosition = -1;

	public FoundDeviceListAdapter(Pairing pairing, Context context, List list) {
		this.pairing = pairing;
		this.context = context;
		this.devices = list;
		inflater = LayoutInflater.from(context);
	}

	public DeviceInfo getDevice(int position) {
		return (DeviceInfo) devices.get(position);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so they do not stay with a device when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_list_item, null);
		}

		DeviceInfo dv = (DeviceInfo) devices.get(position);
		String alias = dv.getAlias();
		TextView deviceAliasText = (TextView) convertView
				.findViewById(R.id.deviceAliasText);
		deviceAliasText.setText(alias);

		// Both branches set the background because recycled row views keep whatever background
		// they had before.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.drawable.bg_device_list_selected);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_device_list_normal);
		}
		return convertView;
	}
}
