/*
 * Drives the cup pairing screen, which has two tabs: a list tab that runs a Bluetooth LE scan
 * through the application's bleService and lists found devices, and a camera tab that decodes a
 * barcode with the zxing helper classes. onCreate wires the views, starts scanning once Bluetooth
 * initialises, and registers receivers for adapter state, cup events and the finish and
 * bind-success actions; onDestroy unregisters all four. The camera opens in onResume, or in
 * surfaceCreated if the preview surface is not ready yet, and closes in onPause together with the
 * scan. A decoded code equal to the name of the static connectedDevice connects to that device;
 * any other code restarts scanning.
 */
package com.solrania.cuptime.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.zxing.CameraManager;
import com.solrania.cuptime.zxing.DecodeHandler;
import com.solrania.cuptime.zxing.InactivityTimer;
import com.solrania.cuptime.zxing.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

public class Pairing extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate so that code
	 * holding no reference to the activity can still reach it.
	 */
	public static Pairing instance;

	MyApplication app;
	/**
	 * Checked in onResume: when true, each resume rebuilds the device list and restarts the scan.
	 */
	private boolean autoStartScan = true;
	public int pairingTimeout = 10;

	private TextView statusText;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean surfaceReady;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ActivityFinishReceiver controlReceiver;
	private PairingBindSuccessReceiver bindReceiver;
	private Button scanModeButton;
	private Button bindModeButton;
	private Button closeButton;
	private Button connectButton;
	private LinearLayout deviceListLayout;
	private FrameLayout scanLayout;
	private DecodeHandler decodeHandler;
	private ListView deviceListView;

	List<DeviceInfo> deviceList;
	FoundDeviceListAdapter deviceAdapter;
	boolean bindMode = true;
	String scanResult;
	public static String lastResult;
	ProgressDialog progressDialog;
	TextView deviceCountText;

	/**
	 * Static and shared across instances; the connect button and handleDecodeResult both act only
	 * when it is non-null.
	 */
	public static BluetoothDevice connectedDevice;
	/** 处理蓝牙状态变化 **/
	private BluetoothCallback stateReceiver = new PairingConnectionListener(
			this);

	/**
	 * Receives the cup broadcasts listed in registerDeviceReceiver.
	 */
	private CupEventReceiver deviceReceiver = new PairingDeviceListener(this);

	/**
	 * Separate from decodeHandler: getHandler returns the decode handler, not this one.
	 */
	public Handler handler = new PairingHandler(this);

	/**
	 * Opens the camera on the given surface. If openDriver throws, the method returns without
	 * creating decodeHandler, so getHandler stays null and no decoding runs.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Created at most once per camera session; onPause quits it and sets it to null, so the
		// next open builds a fresh one.
		if (decodeHandler == null) {
			decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pairing);

		instance = this;

		bindViews();

		app = (MyApplication) this.getApplication();
		// initBluetooth reports whether Bluetooth is ready. The scan is stopped first either way
		// and restarted only when it is ready.
		boolean bluetoothReady = app.initBluetooth(this);

		app.bleService.setScanning(false);

		if (bluetoothReady) {
			app.bleService.setScanning(true);
		}

		// Listens for adapter on/off changes so the screen can react when Bluetooth is switched.
		registerStateReceiver();

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceReady = false;
		inactivityTimer = new InactivityTimer(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setIndeterminate(true);// 设置进度条是否为不明确
		progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消

		controlReceiver = new ActivityFinishReceiver(this);
		bindReceiver = new PairingBindSuccessReceiver(this);

		// One filter holds both actions and is used for both receivers below, so each receiver is
		// delivered both actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.destroy_activity");
		filter.addAction("com.solrania.cuptime.bind_success");

		registerReceiver(controlReceiver, filter);
		registerReceiver(bindReceiver, filter);

		registerDeviceReceiver();

		// Opens on the list tab; showScanMode also rebuilds the list and restarts the scan.
		showScanMode();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws on a receiver that is not registered; the catch lets
		// super.onDestroy still run, but any steps after the failing call are skipped.
		try {
			if (inactivityTimer != null)
				inactivityTimer.shutdown();

			unregisterReceiver(controlReceiver);
			unregisterReceiver(bindReceiver);

			unregisterReceiver(stateReceiver);
			unregisterReceiver(deviceReceiver);
			if (beepPlayer != null)
				beepPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop decoding synchronously before closing the camera driver, so no decode work runs
		// against a closed camera.
		if (decodeHandler != null) {
			decodeHandler.quitSynchronously();
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();
		setScanning(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On a first resume the surface does not exist yet, so the camera is opened later in
		// surfaceCreated.
		if (surfaceReady) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;
		playBeep = true;

		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// No beep in silent or vibrate ringer modes. Vibration is still enabled below.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;

		System.out.println("onResume---" + autoStartScan);
		if (autoStartScan) {
			refreshDeviceList();
		}
	}

	@Override
	public void onStart() {
		// Initialises the camera manager before super.onStart, so it exists by the time onResume
		// or surfaceCreated opens the driver.
		CameraManager.init(getApplication());
		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice when onResume has already opened it for an
		// existing surface.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * Starting a scan also schedules a DeviceListRefreshTask 5000 ms later on a new Timer;
	 * stopping only turns the scan off.
	 */
	void setScanning(boolean value) {
		if (value) {
			app.bleService.setScanning(true);

			Timer scanTimeout = new Timer();
			scanTimeout.schedule(new DeviceListRefreshTask(this), 5000);
		} else {
			app.bleService.setScanning(false);
		}
	}

	private void registerStateReceiver() {
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, stateFilter);
	}

	/**
	 * Schedules a ScanTimeoutTask 2000 ms from now on a new Timer.
	 */
	final void scheduleRetry() {
		Timer checkTimer = new Timer();
		checkTimer.schedule(new ScanTimeoutTask(this), 2000);
	}

	/**
	 * Same set of cup actions as the firmware update screen, minus its two image-transfer actions.
	 */
	private void registerDeviceReceiver() {
		IntentFilter deviceFilter = new IntentFilter();
		deviceFilter.addAction("com.solrania.cuptime.device_found");
		deviceFilter.addAction("com.solrania.cuptime.connect");
		deviceFilter.addAction("com.solrania.cuptime.disconnect");
		deviceFilter.addAction("com.solrania.cuptime.communication");
		deviceFilter.addAction("com.solrania.cuptime.read_basic_info");
		deviceFilter.addAction("com.solrania.cuptime.read_data_record");
		deviceFilter.addAction("com.solrania.cuptime.read_data_end");

		deviceFilter.addAction("com.solrania.cuptime.delete_success");
		deviceFilter.addAction("com.solrania.cuptime.set_basic_info_success");
		deviceFilter.addAction("com.solrania.cuptime.reset_success");

		deviceFilter.addAction("com.solrania.cuptime.code_ok");
		deviceFilter.addAction("com.solrania.cuptime.code_err");

		deviceFilter.addAction("com.solrania.cuptime.read_sn");
		deviceFilter.addAction("com.solrania.cuptime.set_alias");

		registerReceiver(deviceReceiver, deviceFilter);
	}

	private void bindViews() {
		closeButton = (Button) findViewById(R.id.close_button);
		connectButton = (Button) findViewById(R.id.connect_button);
		scanModeButton = (Button) findViewById(R.id.scan_mode_button);
		bindModeButton = (Button) findViewById(R.id.bind_mode_button);

		bindModeButton.setOnClickListener(this);
		scanModeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);

		deviceListLayout = (LinearLayout) findViewById(R.id.device_layout);
		scanLayout = (FrameLayout) findViewById(R.id.pairing_scan_layout);

		statusText = (TextView) findViewById(R.id.scan_status);
		deviceCountText = (TextView) findViewById(R.id.device_count);
	}

	private void initBeep() {
		// Builds the player once; later resumes reuse it. Routing it to the music stream makes the
		// volume keys adjust that stream on this screen.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(completionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.bell);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.10F, 0.10F);
				beepPlayer.prepare();
			} catch (IOException ioe) {
				// Dropping the player on a load failure makes playBeepAndVibrate skip the sound
				// but still vibrate.
				beepPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * Replaces the list and adapter with empty ones, discarding earlier results, then stops and
	 * restarts the scan so a fresh 5 s refresh timer is scheduled.
	 */
	public void refreshDeviceList() {
		deviceList = new ArrayList<DeviceInfo>();
		deviceAdapter = new FoundDeviceListAdapter(this, this, deviceList);
		deviceListView = (ListView) findViewById(R.id.pairing_devices_list);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(itemClickListener);

		setScanning(false);
		setScanning(true);
	}

	public void handleDecodeResult(Result result, Bitmap barcode) {
		// Resets the zxing inactivity timer so it does not treat the screen as idle after a
		// successful decode.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String code = result.getText();
		if (code.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			this.scanResult = code;
			// Also stored in a static so the last scanned code outlives this instance.
			lastResult = this.scanResult;
			if (connectedDevice != null) {
				// Example: if the scanned text equals connectedDevice's name, the connection goes
				// straight to its address and no new scan is started.
				if (connectedDevice.getName().equals(scanResult)) {
					app.bleService.connect(connectedDevice.getAddress());
					return;
				}
			}
			setScanning(true);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new PairingItemClickListener(
			this);

	/**
	 * Camera tab: shows the preview frame, hides the list and connect button, and keeps the BLE
	 * scan running.
	 */
	public void showBindMode() {
		bindMode = true;

		app.bleService.setScanning(true);
		statusText.setText(getResources().getString(R.string.scan_status));

		connectButton.setVisibility(View.GONE);
		deviceListLayout.setVisibility(View.GONE);
		scanLayout.setVisibility(View.VISIBLE);

		scanModeButton.setBackgroundResource(R.drawable.tab_left);
		bindModeButton.setBackgroundResource(R.drawable.tab_right_pushed);
	}

	/**
	 * List tab: shows the device list and connect button, hides the camera frame, and rebuilds the
	 * list.
	 */
	public void showScanMode() {
		bindMode = false;
		statusText.setText(getResources().getString(R.string.find_devices));

		connectButton.setVisibility(View.VISIBLE);
		deviceListLayout.setVisibility(View.VISIBLE);
		scanLayout.setVisibility(View.GONE);
		scanModeButton
				.setBackgroundResource(R.drawable.tab_left_pushed);
		bindModeButton.setBackgroundResource(R.drawable.tab_right);

		refreshDeviceList();
	}

	private final MediaPlayer.OnCompletionListener completionListener = new RewindOnCompletionListener(
			this);

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return decodeHandler;
	}

	public void refreshViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			finish();
			break;
		case R.id.connect_button:
			// Clears the service's stored connected address and stops scanning before connecting,
			// then shows the spinner until a broadcast reports the outcome.
			if (connectedDevice != null) {
				app.bleService.connectedAddress = null;
				setScanning(false);
				app.bleService.connect(connectedDevice.getAddress());
				progressDialog.show();
			}
			break;
		case R.id.scan_mode_button:
			showScanMode();
			break;
		case R.id.bind_mode_button:
			showBindMode();
			break;
		default:
			break;
		}
	}
}
