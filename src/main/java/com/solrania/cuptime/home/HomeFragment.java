/*
 * Drives the home screen. It shows a cup view built from stored current drink data and a chart of
 * the day's drink entries, and it manages the link to a saved cup device. On start it loads the
 * user and the saved device list, starts scanning when Bluetooth initialises, and registers the
 * device and Bluetooth-state receivers; onStop reverses these. connectSavedDevice matches
 * foundDevices by alias against the saved list and connects. While a connection is pending,
 * showLoadingView overlays a spinner with a 15 second timer. The history button returns a date
 * that onActivityResult uses to redraw the screen.
 */
package com.solrania.cuptime.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.HomeHistogram;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.BatteryLevelUtils;
import com.solrania.cuptime.util.DateUtils;
import com.solrania.cuptime.util.TripleHolder;
import com.solrania.cuptime.view.CupImageView;
import com.solrania.cuptime.view.DrinkChartView;
import com.solrania.cuptime.view.LoadingSpinner;
import com.solrania.cuptime.view.MaskAnimator;
import com.solrania.cuptime.view.WaterProgressView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnClickListener {
	private View rootView;
	/**
	 * When set, the next onStart keeps the cup and chart already shown instead of reloading
	 * today's data, and then clears the flag.
	 */
	public static boolean suppressReload = false; 
	private RelativeLayout waterChartContainer;
	private RelativeLayout drinkContainer;

	private DrinkChartView waterChart;
	WaterProgressView cupView;
	private CupImageView loadingView;
	private MaskAnimator cupRenderer;
	private Button historyButton;
	private RelativeLayout homeTab;
	LoadingSpinner loadingAnimator;
	MyApplication app;

	BluetoothDevice connectedDevice;
	JSONArray savedDevices;

	/**
	 * Raw list whose entries connectSavedDevice reads as DeviceInfo; it is recreated empty on each
	 * onStart.
	 */
	List foundDevices;

	private int deviceIndex;
	private SaveReceiver saveReceiver;

	SharedPreferences remindPrefs;
	TextView guideText;
	LinearLayout guideLayout;
	/**
	 * While true, connectSavedDevice records a match and stops scanning but starts no connection;
	 * onStop resets it.
	 */
	public static boolean pendingConnect = false;
	String nextRemindTime = "";
	String batteryText = "";
	
	/**
	 * Set in onStart from shouldAutoSync and cleared at the start of connectSavedDevice.
	 */
	boolean needsSync=false;
	private Timer loadTimer;
	private SharedPreferences checkTimePrefs;
	SharedPreferences.Editor checkTimeEditor;
	private long lastCheckTime;
	
	/**
	 * True only when the adapter is on and more than 30 minutes have passed since the stored
	 * checkTime. A missing value reads as 0, so with the adapter on a first run qualifies.
	 * checkTimePrefs comes from initPrefs in onCreateView, which runs before onStart calls this.
	 */
	private boolean shouldAutoSync(){
	    boolean shouldSync=false;
		 if(app.bluetoothAdapter.isEnabled()){
			lastCheckTime=checkTimePrefs.getLong("checkTime", 0);
			if(System.currentTimeMillis()-lastCheckTime>30*1000*60){  //30分钟
				shouldSync=true;
				System.out.println("超过时间，自动同步！");
		}
		}
		 return shouldSync;
	}
	
	/**
	 * Built with this fragment as owner so its callbacks can reach the fragment's fields. The same
	 * instance is registered in onStart and unregistered in onStop.
	 */
	private BluetoothCallback bluetoothStateReceiver = new BluetoothStateReceiver(this);

	private void registerBluetoothReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.getActivity().registerReceiver(bluetoothStateReceiver, filter);
	}

	/**
	 * Each call creates a new Timer that runs one StopScanTask after 2 seconds.
	 */
	final void scheduleSync() {
		Timer timer = new Timer();
		timer.schedule(new StopScanTask(this), 2000L);
	}

	/**
	 * Receives the custom actions listed in registerDeviceReceiver; it is registered in onStart
	 * and unregistered in onStop.
	 */
	private CupEventReceiver deviceReceiver = new ReceiverCallbacks(this);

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
		filter.addAction("com.solrania.cuptime.cup_oad");
		filter.addAction("com.solrania.cuptime.cup_get_image_info");

		this.getActivity().registerReceiver(deviceReceiver, filter);
	}

	/**
	 * Reads the stored bind list JSON into savedDevices, using an empty array when the text is
	 * null or empty. On a parse error the exception is printed and savedDevices is left as it was.
	 */
	private void loadDeviceList() {
		try {
			UserSession.bindList = UserSession.loadBindJson(this.getActivity());
			if (UserSession.bindList == null || UserSession.bindList.equals(""))
				savedDevices = new JSONArray();
			else
				savedDevices = new JSONArray(UserSession.bindList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ConnectHandler performs the connect when it gets message 111 carrying a device.
	 */
	Handler deviceHandler = new ConnectHandler(this);

	Handler uiHandler = new UiHandler(this);

	Handler timeoutHandler = new ConnectionTimeoutHandler(this);

	/**
	 * Goes through saved devices in order and, for each one, through the found devices. It
	 * connects to the first found device whose alias equals the saved entry's byname, so
	 * saved-list order sets the priority when several match. On a match it stores the saved hsn in
	 * UserSession and stops scanning before connecting.
	 */
	final void connectSavedDevice() { 
		try {
			needsSync = false;
			deviceIndex = 0;

			int matchCount = foundDevices.size();
			if (savedDevices.length() > 0) {

				for (int savedIndex = 0; savedIndex < savedDevices.length(); savedIndex++) {
					JSONObject savedDevice = savedDevices.getJSONObject(savedIndex);

					
					for (int foundIndex = 0; foundIndex < matchCount; foundIndex++) {
						if (savedDevice.getString("byname").equals(((DeviceInfo) foundDevices.get(foundIndex)).getAlias())) {
							UserSession.hsn = savedDevice.getString("hsn");
							connectedDevice = ((DeviceInfo) foundDevices.get(foundIndex)).getDevice();
							app.bleService.setScanning(false);
							  // If a connect is already pending, the match is recorded but no
							  // second connect starts.
							  if(!pendingConnect){
								app.bleService.connect(connectedDevice.getAddress());
								showLoadingView();
								return;
							}
							return;
						}
					}
				}
				// Reached when saved devices exist but none of them is among the found ones.
				Toast.makeText(this.getActivity(), getResources().getString(R.string.no_binded_device_nearby), Toast.LENGTH_SHORT).show();

					return;
			}

			// Reached when the saved list is empty.
			Toast.makeText(this.getActivity(), getResources().getString(R.string.no_saved_device), Toast.LENGTH_SHORT).show();
			return;
		} catch (JSONException e) {
				e.printStackTrace();
			}
		return;
	}

	/**
	 * Updates the existing cup view from stored current data. Nothing changes unless current_score
	 * exists, and if percent, current_score or waterdrink is missing or not numeric the view stays
	 * as it was, because all three parse before updateStats.
	 */
	final void updateScoreFromServer() {
		JSONObject scoreData = CurrentDataDao.loadCurrentData(this.getActivity());
		if (scoreData != null) {
			try {
				if (scoreData.has("current_score")) {
					int percent = Integer.parseInt(scoreData.getString("percent"));
					int score = Integer.parseInt(scoreData.getString("current_score"));
					int currentDrink = Integer.parseInt(scoreData.getString("waterdrink"));
					cupView.updateStats(BatteryLevelUtils.toPercent(score), percent, currentDrink);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new cup view from stored current data, using 0 for all three values when there is
	 * no data or no current_score. A parse failure partway through keeps the values read before
	 * it. For example, a bad current_score leaves percent set but score and drink at 0.
	 */
	private void showCupView() {
		JSONObject scoreData = CurrentDataDao.loadCurrentData(this.getActivity());
		int currentDrink = 0;
		int percentValue = 0;
		int scoreValue = 0;
		if (scoreData != null) {
			try {
				if (scoreData.has("current_score")) {
					percentValue = Integer.parseInt(scoreData.getString("percent"));
					scoreValue = Integer.parseInt(scoreData.getString("current_score"));
					currentDrink = Integer.parseInt(scoreData.getString("waterdrink"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		TripleHolder holder;
		holder = new TripleHolder();
		holder.setPercent(percentValue);
		holder.setDrink(currentDrink);
		holder.setScore(BatteryLevelUtils.toPercent(scoreValue));

		cupView = new WaterProgressView(this.getActivity(), holder);
		cupRenderer = new MaskAnimator(this.getActivity());
		cupRenderer.animate(cupView, BatteryLevelUtils.toPercent(scoreValue));
		cupView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		drinkContainer = (RelativeLayout) rootView.findViewById(R.id.cupImageLayout);
		// Clearing first leaves only one cup in the container. This also removes any loading view
		// shown in it.
		drinkContainer.removeAllViews();
		drinkContainer.addView(cupView);
		// Only this view for today gets MapTouchListener; the past-date cup built by showCup has
		// none.
		cupView.setOnTouchListener(new MapTouchListener(this));
	}

	/**
	 * Charts today's water_drink entries. A missing record or field gives an empty chart, and a
	 * parse error keeps the entries read before it.
	 */
	final void loadDrinkRecords() {
		 String today = DateUtils.todayDate();
	
		List entries = new ArrayList();
		JSONObject dayRecord = WaterRecordStore.loadRecordByDate(this.getActivity(), today);
		if (dayRecord != null && dayRecord.has("water_drink")) {
			try {
				JSONArray entries2 = new JSONArray(dayRecord.getString("water_drink"));
				for (int idx = 0; idx < entries2.length(); idx++) {
					entries.add((Integer) entries2.get(idx));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.showWaterChart(entries);
	}

	/**
	 * Builds the cup the same way as showCupView, but from values passed in; onActivityResult uses
	 * it for a past date.
	 */
	private void showCup(int percentDaily, int drinkTodayInt, int score) {
		TripleHolder triple = new TripleHolder();
		triple.setPercent(percentDaily);
		triple.setDrink(drinkTodayInt);
		triple.setScore(BatteryLevelUtils.toPercent(score));
		
		cupView = new WaterProgressView(this.getActivity(), triple);
		cupRenderer = new MaskAnimator(this.getActivity());
		cupRenderer.animate(cupView, BatteryLevelUtils.toPercent(score));
		cupView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		drinkContainer = (RelativeLayout) rootView.findViewById(R.id.cupImageLayout);
		drinkContainer.removeAllViews();
		drinkContainer.addView(cupView);
	}

	/**
	 * Parses the reported volume and score, and saves and redraws only when either differs from
	 * what the cup shows. The score is compared after toPercent because the cup holds the
	 * converted value. Non-numeric input is printed and ignored.
	 */
	final void saveDrinkRecord(String drinkVolumeStr, String scoreStr) {
		try {
			int drinkVolume = Integer.parseInt(drinkVolumeStr);
			int score = Integer.parseInt(scoreStr);
			int percent = WaterRecordStore.computePercent(this.getActivity(), drinkVolume + "");
			if ((drinkVolume != cupView.getDrink()) || (BatteryLevelUtils.toPercent(score)!= cupView.getScore())) {
				CurrentDataDao.saveDrinkRecord(this.getActivity(), UserSession.hsn, drinkVolume + "", score + "");
				cupView.updateStats(BatteryLevelUtils.toPercent(score), percent, drinkVolume);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any previous chart with a new one for the given entries.
	 */
	private void showWaterChart(List entries) {
		waterChartContainer = (RelativeLayout) rootView.findViewById(R.id.waterChartContainer);
		waterChartContainer.removeAllViews();
		waterChart = new DrinkChartView(this.getActivity(), entries);
		waterChartContainer.addView(waterChart);
	}

	private void initPrefs() {
		// These preferences hold the checkTime that shouldAutoSync reads.
		checkTimePrefs = this.getActivity().getSharedPreferences("checkTimePreference", Context.MODE_PRIVATE);
		checkTimeEditor=checkTimePrefs.edit();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and preferences are set up here, before onStart uses historyButton and
		// checkTimePrefs. saveReceiver is registered here and unregistered in onDestroyView, a
		// different lifetime from the receivers tied to onStart and onStop.
		rootView = inflater.inflate(R.layout.home, container, false);
		remindPrefs = this.getActivity().getSharedPreferences("remindPreference", Context.MODE_PRIVATE);
		initViews();
		initPrefs();
		loadingAnimator=new LoadingSpinner();
		saveReceiver = new SaveReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.save_current_data_success");
		this.getActivity().registerReceiver(saveReceiver, filter);
		return rootView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 123, the code used to open HomeHistogram, are handled; a result
		// without data is ignored.
		if (data != null) {
			if (requestCode == 123) {
				try {
					String selectedDate = data.getStringExtra("date");
					// A past date redraws the cup and chart from that day's stored record, while
					// today reloads the current data. If a field is missing or not numeric, the
					// exception is printed and the cup and chart stay as they were, though the
					// button already shows the date.
					if (!selectedDate.equals(DateUtils.todayDate())) {
						historyButton.setText(selectedDate);
						JSONObject dayRecord = WaterRecordStore.loadRecordByDate(this.getActivity(), selectedDate);
						int scoreAverage = Integer.parseInt(dayRecord.getString("score_average"));
						int waterDrinkSum = Integer.parseInt(dayRecord.getString("water_drink_sum"));
						int percent = Integer.parseInt(dayRecord.getString("percent"));
						JSONArray waterDrink = new JSONArray(dayRecord.getString("water_drink"));
						List entries2 = new ArrayList();
						for (int idx = 0; idx < waterDrink.length(); idx++) {
							entries2.add((Integer) waterDrink.get(idx));
						}
						showCup(percent, waterDrinkSum, scoreAverage);
						showWaterChart(entries2);

					} else {
						historyButton.setText(getResources().getString(R.string.today));
						showCupView();
						loadDrinkRecords();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The user and saved device list are loaded before scanning starts, so connectSavedDevice
		// has savedDevices to match against.
		UserSession.loadDefaultUser(this.getActivity());
		loadDeviceList();
		foundDevices = new ArrayList();
		
		// app is assigned here, and onResume and onStop rely on it.
		app = ((MyApplication) this.getActivity().getApplication());
		// Scanning starts and auto-sync is checked only when initBluetooth returns true.
		if(app.initBluetooth(this.getActivity())){
			app.bleService.setScanning(true);
			needsSync=shouldAutoSync();
			
		}
		if(!suppressReload){
			historyButton.setText(getResources().getString(R.string.today));
			showCupView();
			loadDrinkRecords();
		}else{
			suppressReload=false;
		}
		
		// Registered on every start and unregistered in onStop, keeping the two in pairs.
		registerDeviceReceiver();
		registerBluetoothReceiver();
	}
	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("MainScreen"); 
		// Scanning resumes only when an adapter exists and is turned on.
		if(app.bluetoothAdapter!=null){
			if(app.bluetoothAdapter.isEnabled()){
				app.bleService.setScanning(true);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("MainScreen"); 
	}
	@Override
	public void onStop() {
		super.onStop();
		// Stops the 15 second timer and removes the spinner before disconnecting.
		hideLoadingView();
		if(pendingConnect){
			pendingConnect=false;
		}
		app.bleService.setScanning(false);
		// Only connectSavedDevice sets connectedDevice, so it holds the last matched device, or
		// null if none has matched yet.
		app.bleService.disconnect(connectedDevice);
		this.getActivity().unregisterReceiver(deviceReceiver);
		this.getActivity().unregisterReceiver(bluetoothStateReceiver);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.getActivity().unregisterReceiver(saveReceiver);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.remindHomeTab: {
			// Opens the sliding menu held by the static Main instance.
			Main.instance.getSlidingMenu().showMenu();
			break;
		}
		case R.id.historyHistory: {
			intent.setClass(this.getActivity(), HomeHistogram.class);
			// onActivityResult checks for request code 123.
			this.startActivityForResult(intent, 123);

			break;
		}
		}
	}

	public void initViews() {
		guideText = (TextView) rootView.findViewById(R.id.home_guide_text);
		guideLayout = (LinearLayout) rootView.findViewById(R.id.HomeGuideLayout);
		// The guide overlay shows while the GUIDE flag reads true, which is its default when
		// unset; otherwise the overlay is hidden.
		if (DateUtils.getTempSmsFlag(this.getActivity(), "GUIDE", true)) {
			guideText.setBackgroundResource(R.drawable.guide_guide);
			guideLayout.setBackgroundResource(R.drawable.guide_background);
			guideLayout.setOnClickListener(new GuideClickListener(this));
		} else
			guideLayout.setVisibility(View.GONE);
		
			homeTab = (RelativeLayout) rootView.findViewById(R.id.remindHomeTab);
			historyButton = (Button) rootView.findViewById(R.id.historyHistory);
			homeTab.setOnClickListener(this);
			historyButton.setOnClickListener(this);
	}
	/**
	 * Hides any earlier spinner and timer first so only one of each exists. It then schedules a
	 * one-shot CheckTimerTask after 15 seconds and adds a spinning CupImageView to the cup
	 * container. drinkContainer must already be set, which showCupView or showCup does.
	 */
	public void showLoadingView(){
		this.hideLoadingView();
		loadTimer = new Timer();
		CheckTimerTask task=new CheckTimerTask(this);
		loadTimer.schedule(task, 15*1000);
		this.loadingView = new CupImageView(this.getActivity());
		drinkContainer.addView(loadingView);
		if (loadingView!= null) {		
			this.loadingView.clearAnimation();
		}
		loadingAnimator.start(loadingView);
	}
	/**
	 * Cancels the pending 15 second task and removes the spinner; with nothing shown it has no
	 * visible effect.
	 */
	public void hideLoadingView() {
		if (loadTimer != null) {
			loadTimer.cancel();		
		}
		if (loadingView!= null) {
			this.loadingView.clearAnimation();
			if (drinkContainer != null) {
				drinkContainer.removeView(loadingView);
			}
		}
	}
	


}
