/*
 * Updates cup firmware over Bluetooth LE (an OAD image transfer). onCreate loads the bound-device
 * list from UserSession JSON, starts scanning, and registers the state and cup-event receivers
 * only when external storage is mounted. Tapping a row captures that row's status and progress
 * views and connects to the device. startOad writes a 12-byte header built from the loaded image
 * through writeCharacteristic and starts a 20 ms fixed-rate TickTimerTask; writeNextBlock sends
 * 18-byte blocks through notifyCharacteristic and advances a TransferState; stopOad cancels the
 * timer, reports whether every chunk was sent, and resumes scanning.
 */
package com.solrania.cuptime.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.bluetooth.CupService;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.CupStatus;
import com.solrania.cuptime.storage.DeviceRecord;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.AppConstants;
import com.solrania.cuptime.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SetFirmwareUpdate extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout closeLayout;
	private AlertDialog confirmDialog;
	FirmwareListAdapter firmwareAdapter;
	ListView firmwareListView;
	private String firmwareJson = "";
	MyApplication app;
	TextView statusText;
	ProgressBar itemStatusBar;
	ProgressBar itemProgressBar;
	BluetoothDevice selectedDevice;
	List<DeviceInfo> deviceList;

	/**
	 * Static application context, set in onCreate and used by showToast.
	 */
	public static Context appContext;

	/**
	 * Static flag reset to 0 in onDestroy, so the value does not carry over to the next time the
	 * screen is opened.
	 */
	public static int updateState = 0;

	/**
	 * Updates the tapped row's status views and disables the list until the transfer flow enables
	 * it again.
	 */
	private void connectDevice(BluetoothDevice device) {
		statusText.setText(getResString(R.string.connectting));
		itemStatusBar.setVisibility(View.GONE);
		itemProgressBar.setVisibility(View.GONE);

		app.bleService.connect(device.getAddress());
		firmwareListView.setEnabled(false);
	}

	final String getResString(int resId) {
		return getResources().getString(resId);
	}

	void showToast(String msg) {
		Toast.makeText(appContext, msg, 1000).show();
	}

	private File updateDir;
	private FirmwareDownloadThread fileTask;

	/**
	 * Calls run() directly rather than start(), so the download runs on the calling thread and
	 * finishes before this method returns.
	 */
	void downloadFirmware(String firmwareUrl, String targetFile) {
		File file = new File(updateDir, targetFile);
		fileTask = new FirmwareDownloadThread(this, file, firmwareUrl,
				targetFile);
		fileTask.run();
	}

	private BluetoothCallback stateReceiver = new FirmwareUpdateConnectionListener(
			this);

	private CupEventReceiver deviceReceiver = new FirmwareUpdateDeviceListener(
			this);

	Handler handler = new FirmwareUpdateHandler(this);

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

		deviceFilter.addAction("com.solrania.cuptime.cup_oad");
		deviceFilter.addAction("com.solrania.cuptime.cup_get_image_info");

		registerReceiver(deviceReceiver, deviceFilter);
	}

	private void registerStateReceiver() {
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, stateFilter);
	}

	final void scheduleCheck() {
		Timer checkTimer = new Timer();
		checkTimer.schedule(new PollTimerTask(this), 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_firmware);

		app = (MyApplication) getApplication();
		if (app.initBluetooth(this)) {
			app.bleService.setScanning(true);
		}

		appContext = getApplicationContext();

		deviceList = new ArrayList();
		// The bound-device JSON becomes firmwareItems through parseFirmwareList.
		firmwareJson = UserSession.loadBindJson(appContext);
		firmwareAdapter = new FirmwareListAdapter(this);
		firmwareItems = parseFirmwareList();

		// Relaxes the thread policy so network and disk work on the main thread do not trigger
		// StrictMode.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String confirmMsg = getResString(R.string.exit_confirm);

		confirmDialog = new AlertDialog.Builder(this)
				.setTitle(getResString(R.string.confirm_title)).setMessage(confirmMsg)
				.setPositiveButton(getResString(R.string.confirm_label),	new ExitDialogListener(this))
				.setCancelable(false).create();

		// Clears chunk and packet counters before any transfer can begin.
		transferState.reset();
		bindViews();
		setListeners();

		// Receivers are registered only when storage is mounted; updateDir being non-null records
		// this, and onDestroy relies on it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			updateDir = new File(updateDirPath);
			if (!updateDir.exists())
				updateDir.mkdir();

			registerStateReceiver();
			registerDeviceReceiver();
		} else {
			Toast.makeText(getApplicationContext(),	getResString(R.string.no_sdcard_warning), Toast.LENGTH_SHORT).show();
			
		}
			
	}

	@Override
	protected void onDestroy() {
		// updateDir is non-null only when onCreate registered the receivers, so this avoids
		// unregistering receivers that were never registered.
		if (updateDir != null) {
			unregisterReceiver(stateReceiver);
			unregisterReceiver(deviceReceiver);
		}
		// stopOad cancels the timer started by startOad; this guard is needed because both fields
		// are null when no transfer has run.
		if (transferring)
			stopOad();

		app.bleService.setScanning(false);

		if (selectedDevice != null)
			app.bleService.disconnect(selectedDevice);
		updateState = 0;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_layout:
			finish();
			break;
		}
	}

	public void bindViews() {
		closeLayout = (RelativeLayout) findViewById(R.id.close_layout);

		firmwareListView = (ListView) findViewById(R.id.firmware_list_view);
		firmwareListView.setAdapter(firmwareAdapter);
	}

	/**
	 * Posts the app token and the version, as a string, to the firmware server with a 5 s timeout;
	 * VersionResponseHandler handles the reply.
	 */
	public void requestFirmwareUpdate(int version) {
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("token", AppConstants.appKey);
		params.put("version", version + "");

		httpClient.setTimeout(5000);
		String url = AppConstants.firmwareServer + "/device/firmware/update";
		httpClient.post(url, params, new VersionResponseHandler(this));
	}

	/**
	 * Field initialisers run before onCreate, so updateDirPath is ready when onCreate creates the
	 * directory.
	 */
	public String sdCardPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public String updateDirPath = sdCardPath + "/cuptimeOad";

	/**
	 * Builds one DeviceRecord per JSON object: the trimmed "byname" goes to value, "hsn" goes to
	 * name, and code is 0. An empty or invalid string gives an empty list, and a bad element stops
	 * parsing while keeping the records already added.
	 */
	private List parseFirmwareList() {
		List result = new ArrayList();
		try {
			JSONArray items = new JSONArray(firmwareJson);
			JSONObject item;
			DeviceRecord record;

			for (int i = 0; i < items.length(); i++) {
				item = items.getJSONObject(i);
				record = new DeviceRecord();
				record.value = item.getString("byname").trim();
				record.name = item.getString("hsn");
				record.code = 0;

				result.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setListeners() {
		closeLayout.setOnClickListener(this);
		firmwareListView.setOnItemClickListener(this);
	}

	/**
	 * Reads the image into imageBuffer from assets or from a file path, using one read call from
	 * offset 0. The header fields are parsed afterwards even if the open or read failed, from
	 * whatever the buffer holds.
	 */
	void loadImageInfo(String fileName, boolean fromAssets) {
		InputStream inputStream = null;
		try {
			if (fromAssets) {
				inputStream = getAssets().open(fileName);
			} else {
				File imageFile = new File(fileName);
				inputStream = new FileInputStream(imageFile);
			}
			inputStream.read(imageBuffer, 0, imageBuffer.length);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each field is built from a pair of header bytes: level from bytes 5 and 4, volume from
		// bytes 7 and 6.
		imageInfo.level = ByteUtils.toShort(imageBuffer[5], imageBuffer[4]);
		imageInfo.volume = ByteUtils.toShort(imageBuffer[7], imageBuffer[6]);

		// Example: an odd level such as 7 gives 'B'; an even level such as 6 gives 'A'.
		imageInfo.colorCode = (imageInfo.level & 1) == 1 ? 'B' : 'A';

		// Bytes 8 through 11 of the header are copied into rawData.
		System.arraycopy(imageBuffer, 8, imageInfo.rawData, 0, 4);
	}

	CupStatus imageInfo = new CupStatus();
	/**
	 * A fixed 256 KiB buffer; any image bytes beyond that length are never read.
	 */
	private final byte[] imageBuffer = new byte[256 * 1024];
	List<DeviceRecord> firmwareItems = null;
	short updateVersion = 0x00;

	boolean transferring = false;

	/**
	 * Each block is 2 index bytes followed by 16 image bytes.
	 */
	private final byte[] blockBuffer = new byte[18];
	private BluetoothGattCharacteristic characteristic = null;

	/**
	 * Tracks chunkIndex, chunkSize, packetIndex and bytesSent for the block loop.
	 */
	TransferState transferState = new TransferState(this);

	private Timer scheduleTimer = null;
	private TimerTask progressTask = null;

	String lastPath = "";
	String lastName = "";

	/**
	 * Static so the progress runnable can read the latest percentage.
	 */
	static int progressPercent;

	private boolean autoDownload = true;

	final void startOad() {
		transferring = true;
		showToast(getResString(R.string.starting_transfer));

		// Payload layout: bytes 0-1 hold level, bytes 2-3 hold volume (low byte first), bytes 4-7
		// hold rawData, and bytes 8-11 stay zero from array initialisation.
		byte[] payload = new byte[12];
		payload[0] = ByteUtils.lowByte(imageInfo.level);
		payload[1] = ByteUtils.highByte(imageInfo.level);
		payload[2] = ByteUtils.lowByte(imageInfo.volume);
		payload[3] = ByteUtils.highByte(imageInfo.volume);

		System.arraycopy(imageInfo.rawData, 0, payload, 4, 4);

		CupService.writeCharacteristic.setValue(payload);
		app.bleService.writeCharacteristicSafely(CupService.writeCharacteristic);

		transferState.reset();
		scheduleTimer = null;
		scheduleTimer = new Timer();

		progressTask = new TickTimerTask(this);
		// Starts immediately and then runs every 20 ms until stopOad cancels it.
		scheduleTimer.scheduleAtFixedRate(progressTask, 0, 20);
	}

	/**
	 * Must follow startOad, because it dereferences scheduleTimer and progressTask, which start
	 * out null.
	 */
	final void stopOad() {
		scheduleTimer.cancel();
		scheduleTimer.purge();

		progressTask.cancel();
		progressTask = null;
		transferring = false;

		// Success means every chunk was written; any shortfall is reported as an incomplete
		// transfer in both a toast and the row status.
		if (transferState.chunkIndex == transferState.chunkSize) {
			statusText.setText(R.string.oad_done);
		} else {
			showToast(getResString(R.string.oad_transfer_incomplete));
			statusText.setText(getResString(R.string.oad_transfer_incomplete));
		}

		firmwareListView.setEnabled(true);
		itemProgressBar.setProgress(0);
		itemProgressBar.setVisibility(View.GONE);

		app.bleService.setScanning(true);
	}

	/**
	 * Sends the block at chunkIndex. A write that returns false leaves both indices unchanged, so
	 * the next call resends the same block, unless the GATT connection is gone, in which case the
	 * transfer ends.
	 */
	final void writeNextBlock() {
		if (transferState.chunkIndex < transferState.chunkSize) {
			transferring = true;

			// Next block: index followed by 16 image bytes
			blockBuffer[0] = ByteUtils.lowByte(transferState.chunkIndex);
			blockBuffer[1] = ByteUtils.highByte(transferState.chunkIndex);

			System.arraycopy(imageBuffer, transferState.packetIndex,
					blockBuffer, 2, 16);
			CupService.notifyCharacteristic.setValue(blockBuffer);
			if (app.bleService.writeCharacteristicSafely(CupService.notifyCharacteristic)) {
				transferState.chunkIndex++;
				// Example: with chunkSize 200, after the 50th successful write chunkIndex is 50,
				// packetIndex is 800, and the percentage is 50*100/200 = 25. The multiplication
				// comes first so integer division does not round to zero.
				transferState.packetIndex = transferState.packetIndex + 16;
				progressPercent = transferState.chunkIndex * 100
						/ transferState.chunkSize;

				runOnUiThread(new ProgressUpdateRunnable(this));
			} else if (CupService.getGatt() == null) {
				transferring = false;
			}
		} else {
			transferring = false;
		}

		// Counted on every call, including failed writes and calls after the last chunk.
		transferState.bytesSent = transferState.bytesSent + 20;
		// Once no block is pending or the connection is lost, InitRunnable is posted to the UI
		// thread.
		if (transferring == false)
			runOnUiThread(new InitRunnable(this));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes deviceList, not the adapter that is set on the list view.
		DeviceInfo deviceInfo = this.deviceList.get(position);

		// Keeps the tapped row's views in fields so that connectDevice and stopOad update the
		// status and progress shown in that row.
		statusText = (TextView) view.findViewById(R.id.connection_status);
		itemStatusBar = (ProgressBar) view
				.findViewById(R.id.connect_label_progress_bar);
		itemProgressBar = (ProgressBar) view
				.findViewById(R.id.update_label_progress_bar);

		if (app.bleService != null) {
			selectedDevice = deviceInfo.getDevice();
			connectDevice(selectedDevice);
		}
	}
}
