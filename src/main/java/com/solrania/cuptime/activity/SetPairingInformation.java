/*
 * Lists the cups bound to the current user and offers a button that opens Pairing. The list is
 * read from a JSON array that UserSession loads from storage. Broadcast receivers follow the
 * activity lifecycle: the remove-bind and Bluetooth state receivers are registered in onCreate and
 * released in onDestroy, while the device-event receiver is registered in onStart and released in
 * onStop. onStart also rebuilds the list views and adapter each time the screen becomes visible.
 * refreshDevices instead reloads the shared items list in place for the existing adapter.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPairingInformation extends BaseActivity implements OnClickListener{

	/**
	 * Static, so it outlives any one instance; onDestroy disconnects it through the application's
	 * bleService when it is non-null.
	 */
	static BluetoothDevice connectedDevice;
	public static SetPairingInformation instance;
	private DeviceListAdapter adapter;
	/**
	 * Each entry maps "Item_name" to a bind's byname and "Item_sn" to its hsn. The adapter holds
	 * this same list, so refreshDevices changes it in place rather than replacing it.
	 */
	private ArrayList<Map> items;
	private RelativeLayout backLayout;
	private Map item;
	String selectedName = "";
	String selectedSn = "";
	private ListView deviceList;
	private TextView emptyView;
	private Button pairButton;
	private RemoveBindReceiver removeBindReceiver;
	private boolean isBound = false;
	MyApplication app;
	ProgressDialog progressDialog;


	private BluetoothCallback stateReceiver = new PairingStateListener(this);
	private CupEventReceiver deviceReceiver = new DeviceFoundReceiver(this);

	private void registerRemoveBindReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.remove_bind_success");
		removeBindReceiver = new RemoveBindReceiver(this);
		registerReceiver(removeBindReceiver, filter);
	}

	private void registerBluetoothStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, filter);
	}

	private void registerDeviceReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.device_found");
		filter.addAction("com.solrania.cuptime.connect");
		filter.addAction("com.solrania.cuptime.disconnect");
		filter.addAction("com.solrania.cuptime.communication");
		filter.addAction("com.solrania.cuptime.read_basic_info");
		filter.addAction("com.solrania.cuptime.read_data_record");
		filter.addAction("com.solrania.cuptime.read_data_end");
		filter.addAction("com.solrania.cuptime.delete_success");
		filter.addAction("com.solrania.cuptime.set_basic_info_success");
		filter.addAction("com.solrania.cuptime.reset_success");
		filter.addAction("com.solrania.cuptime.code_ok");
		filter.addAction("com.solrania.cuptime.code_err");
		filter.addAction("com.solrania.cuptime.read_sn");
		filter.addAction("com.solrania.cuptime.set_alias");
		registerReceiver(deviceReceiver, filter);
	}

	private void initPairButton() {
		pairButton = (Button) this.findViewById(R.id.pairing_over);
		pairButton.setOnClickListener(this);
	}

	/**
	 * Only appends to items, so callers either clear the list first, as refreshDevices does, or
	 * start from a fresh one, as initViews does.
	 */
	private void loadDevices() {
		UserSession.loadDefaultUser(this);
		UserSession.bindList = UserSession.loadBindJson(this);

		try {
			// A null or empty string leaves items untouched. Malformed JSON, or an entry missing
			// byname or hsn, ends the loop at that entry. Entries added before it stay, because
			// the exception is caught outside the loop.
			if (UserSession.bindList != null
					&& !UserSession.bindList.equals("")) {
				JSONArray array = new JSONArray(UserSession.bindList);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						item = new HashMap();
						item.put("Item_name", obj.getString("byname"));
						item.put("Item_sn", obj.getString("hsn"));
						items.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing first is required because loadDevices only appends; with two stored binds, two
	 * calls without the clear would show four rows.
	 */
	final void refreshDevices() {
		items.clear();
		loadDevices();
		if(items.size()==0){
			emptyView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	public void initViews() {
		backLayout = (RelativeLayout) this.findViewById(R.id.device_back);
		backLayout.setOnClickListener(this);
		
		emptyView = (TextView)this.findViewById(R.id.device_empty);
		deviceList = (ListView) this.findViewById(R.id.device_list);
		deviceList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		items = new ArrayList<Map>();
		loadDevices();
		
		int itemsNum = items.size();
		if(itemsNum==0){
			emptyView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		// With four or more entries the list is fixed at 264dp, converted to pixels for the screen
		// density; shorter lists keep their layout height.
		if(itemsNum >=4){
			ViewGroup.LayoutParams params = deviceList.getLayoutParams();
			params.height = DensityUtils.dpToPx(this, 264.0F);
			deviceList.setLayoutParams(params);
		}
		
		adapter = new DeviceListAdapter(this, this, items);
		deviceList.setAdapter(adapter);

	}

	/**
	 * Both button listeners receive this activity and the dialog instance, so any dismissal is
	 * left to them.
	 */
	public void showConfirmDialog() {
		final Dialog dlg = new Dialog(this, R.style.dlgStyle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.layout_unbind_confirm, null);

		Button ivBtnYes = (Button) layout.findViewById(R.id.unbind_yes);
		Button ivBtnNo = (Button) layout.findViewById(R.id.unbind_no);
		ivBtnYes.setOnClickListener(new DismissClickListener(this, dlg));
		ivBtnNo.setOnClickListener(new RetryClickListener(this, dlg));
		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_back:
			finish();
			break;
			
		case R.id.pairing_over:
			// Sets the shared static AppMode flag before Pairing starts, so it is already in place
			// when that screen runs.
			com.solrania.cuptime.sync.AppMode.mode = 1;
			startActivity(new Intent(this, Pairing.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_setpairinfo);

		// Static reference to the most recently created screen, reachable from other classes.
		instance = this;
		app = (MyApplication) getApplication();
		isBound = app.checkBound(this);
		initPairButton();
		// The spinner dialog is only prepared here and is cancelable, so the user can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.connecting));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		registerRemoveBindReceiver();
		registerBluetoothStateReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(removeBindReceiver);
		unregisterReceiver(stateReceiver);
		// Skips the disconnect when no device was ever connected.
		if (connectedDevice != null) {
			app.bleService.disconnect(connectedDevice);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Views and adapter are rebuilt on every start, so the list reflects binds that changed
		// while the screen was hidden.
		initViews();
		registerDeviceReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so device events are received only while the
		// screen is started.
		unregisterReceiver(deviceReceiver);
	}

}
