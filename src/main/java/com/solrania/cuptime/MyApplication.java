/*
 * Holds the app-wide singleton and connects to CupService as soon as the process starts. Once the
 * service binds, it is given cupHandler and told to start Bluetooth, and it keeps the service in
 * bleService. Each message the service posts to cupHandler is rebroadcast as an app-wide intent,
 * so screens only listen for broadcasts. The class also offers small per-install helpers: the
 * Bluetooth adapter check, the bound-cups check, a stored pairing code and the push registration
 * id.
 */
package com.solrania.cuptime;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.solrania.cuptime.bluetooth.CupBinder;
import com.solrania.cuptime.bluetooth.CupService;
import com.solrania.cuptime.storage.UserSession;

import java.util.Random;

import org.json.JSONArray;

public class MyApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance and getAppContext return or use null until the
	 * application has been created.
	 */
	private static MyApplication instance;
	public CupService bleService;
	public BluetoothAdapter bluetoothAdapter;

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// BIND_AUTO_CREATE starts the service if it is not running; bleService stays null until
		// onServiceConnected runs, so callers must check it.
		bindService(new Intent(this, CupService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is assumed to be a CupBinder; any other binder would throw
			// ClassCastException here.
			bleService = ((CupBinder) binder).getService();
			// The handler is handed over before initBluetooth, so the service already has its
			// message target when Bluetooth setup begins.
			bleService.setHandler(cupHandler);
			bleService.initBluetooth();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect; any later use of bleService needs a null check.
			bleService = null;
		}
	};

	// CupService's messages become the com.solrania.cuptime.* broadcasts, the message data as extras
	private final Handler cupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String action = actionOf(msg.what);
			// Codes with no mapped action are dropped and broadcast nothing.
			if (action == null)
				return;
			// For example, what 201 becomes the action "com.solrania.cuptime.connect".
			Intent intent = new Intent("com.solrania.cuptime." + action);
			intent.putExtras(msg.getData());
			sendBroadcast(intent);
		}
	};

	/**
	 * Maps a service message code to an action suffix; any unlisted code, such as 203, gives null.
	 */
	static String actionOf(int what) {
		switch (what) {
		case 201: return "connect";
		case 202: return "disconnect";
		case 204: return "device_found";
		case 205: return "communication";
		case 207: return "cup_oad";
		case 2000: return "cup_get_image_info";
		case 211: return "read_basic_info";
		case 212: return "read_sn";
		case 215: return "read_data_record";
		case 2150: return "read_data_end";
		case 220: return "delete_success";
		case 221: return "set_basic_info_success";
		case 222: return "set_alias";
		case 223: return "reset_success";
		case 2100: return "code_err";
		case 2101: return "code_ok";
		}
		return null;
	}

	/** Gets the phone's Bluetooth adapter; true when it is there and on. */
	public boolean initBluetooth(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// With no BluetoothManager the adapter stays null, and the method returns false.
		bluetoothAdapter = manager == null ? null : manager.getAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/** True when the signed-in user has bound cups. */
	public boolean checkBound(Context context) {
		try {
			String bind = UserSession.loadBindJson(context);
			// No stored bind list, a blank one or an empty JSON array all count as unbound; text
			// that is not a JSON array throws, and the catch returns false.
			return bind != null && !bind.equals("") && new JSONArray(bind).length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** The pairing code this phone sends the cup: 12 hex characters, kept for the install. */
	public String getUserName() {
		SharedPreferences prefs = getSharedPreferences("cuptime_app", Context.MODE_PRIVATE);
		String code = prefs.getString("pair_code", null);
		// Generated only on the first call; later calls read the stored code, so the phone keeps
		// sending the same one.
		if (code == null) {
			code = "";
			Random random = new Random();
			for (int i = 0; i < 12; i++)
				code += Integer.toHexString(random.nextInt(16));
			// commit writes synchronously, so the code is saved before it is returned.
			prefs.edit().putString("pair_code", code).commit();
		}
		return code;
	}

	/** The push registration id, empty until the push service has given one. */
	public String getPushToken() {
		return JPushInterface.getRegistrationID(this);
	}
}
