/*
 * Robolectric tests drive the Main activity and the app's bleService against a simulated Cup and a
 * local CupServer, then check what reaches stored current data, stored day records, the alarm
 * manager, toasts, the home cup view and broadcast intents. setUp registers one server user, and
 * each test signs that user in through UserSession before launching Main. lastSync sets the stored
 * time of the last sync: 31 minutes back gives a full sync, and the current time gives only an
 * advertisement update. Idling the main looper after each launch or service call lets posted work
 * and broadcasts run before the asserts.
 */
package com.solrania.cuptime;

import static com.solrania.cuptime.PairingTest.await;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.DateUtils;
import com.solrania.cuptime.view.WaterProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cup link: Home's sync and advertisement update with the cup stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CupLinkTest {

	private MyApplication app;
	/**
	 * Server id of the user added in setUp; signIn and the server-side record check both use it.
	 */
	private String uid;
	/**
	 * Intents caught by the receivers that listen registers, in arrival order; tests read them by
	 * index, so that order matters.
	 */
	private final List<Intent> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		CupServer.start();
		// reset follows start so each test begins from the server's reset state before its user is
		// added.
		CupServer.reset();
		uid = CupServer.addUser("ann@example.com", "secret", "Ann");
	}

	/**
	 * Saves the signed-in user, then saves a binding with serial SN1 under the given alias; tests
	 * pass "MyCup", the same name the in-range Cup uses, so Main treats it as the saved cup.
	 */
	private void signIn(String cupAlias) {
		UserSession.uid = uid;
		UserSession.account = "ann@example.com";
		UserSession.userName = "Ann";
		UserSession.bindList = "";
		UserSession.saveUser(app, true);
		UserSession.hsn = "SN1";
		UserSession.byName = cupAlias;
		UserSession.saveBindLocal(app);
	}

	private void lastSync(long time) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is in place before
		// Main reads it at launch.
		app.getSharedPreferences("checkTimePreference", 0).edit().putLong("checkTime", time).commit();
	}

	private static void idle() {
		// Runs everything queued on the main looper, including delayed broadcasts and UI updates
		// posted by the service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Main launchMain() {
		// setup() takes the activity through create, start and resume.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	private static WaterProgressView cupView(Main main) {
		// The cup drawing is the first child of cupImageLayout; the cast fails if the layout
		// changes that.
		return (WaterProgressView) ((ViewGroup) main.findViewById(R.id.cupImageLayout)).getChildAt(0);
	}

	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		// Actions are given without the package prefix, so listen("communication") matches
		// com.solrania.cuptime.communication.
		for (String action : actions)
			filter.addAction("com.solrania.cuptime." + action);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, filter);
	}

	@Test
	public void homeSyncsTheSavedCup() throws Exception {
		signIn("MyCup");
		Cup cup = new Cup("C0:FF:EE:00:00:01", "MyCup");
		cup.broadcastsToday = false;
		cup.drink = 850;
		cup.score = 82;
		cup.battery = 77;
		cup.nextRemind = 45;
		// Day numbers index the cup's records; dayNumbersRoundTripToDates checks that they map
		// back to calendar dates.
		int today = DateUtils.daysSinceStart();
		cup.addRecord(today - 1, 70, 90, 200, 80, 50, 300);
		cup.addRecord(today, 65, 65, 150);
		cup.inRange();
		// 31 minutes back counts as overdue, so launching Main runs a full sync rather than only
		// reading the advertisement.
		lastSync(System.currentTimeMillis() - 31 * 60 * 1000);

		Main main = launchMain();

		JSONObject current = CurrentDataDao.loadCurrentData(main);
		assertEquals("850", current.getString("waterdrink"));
		assertEquals("82", current.getString("current_score"));
		assertEquals("77", current.getString("battery"));
		long remindAt = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
		// Both sides read the wall clock at different moments, so a 10-second tolerance absorbs
		// the gap; 45 is cup.nextRemind in minutes.
		assertEquals(System.currentTimeMillis() + 45 * 60 * 1000, remindAt, 10000);
		// Each addRecord entry is a triple whose third value is the amount drunk, so yesterday
		// sums 200 + 300 = 500 and today has only 150.
		assertEquals("500", WaterRecordStore.loadRecordByDate(main, DateUtils.dayToDate(today - 1)).getString("water_drink_sum"));
		assertEquals("150", WaterRecordStore.loadRecordByDate(main, DateUtils.todayDate()).getString("water_drink_sum"));
		// After the sync, every one of the cup's seven record slots is null.
		assertArrayEquals(new byte[7][], cup.records);
		// The cup's remind value changes from its default to 3 during the sync.
		assertEquals(3, cup.remind);
		assertFalse(cup.connected);
		assertEquals(850, cupView(main).getDrink());
		assertEquals(82, cupView(main).getScore());
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(main.getString(R.string.sync_message_prefix) + " "));
		assertTrue(toast, toast.endsWith(main.getString(R.string.sync_message_suffix) + " 77%"));
		// await waits for the server to hold two records for this user, one for each day added
		// above, instead of asserting at once.
		await(() -> CupServer.records.containsKey(uid) && CupServer.records.get(uid).size() == 2);
	}

	@Test
	public void tappingTheCupWithoutTheSavedCupNearbyToasts() {
		signIn("MyCup");
		new Cup("C0:FF:EE:00:00:02", "Other").inRange();
		// The binding exists but only a cup named "Other" is in range, so the tap gets the
		// not-nearby toast.
		tapCup(launchMain());
		assertEquals(app.getString(R.string.no_binded_device_nearby), ShadowToast.getTextOfLatestToast());

		// With the binding removed the same tap gives the no-saved-device toast instead.
		UserSession.removeBindLocal(app, "SN1");
		tapCup(launchMain());
		assertEquals(app.getString(R.string.no_saved_device), ShadowToast.getTextOfLatestToast());
	}

	private void tapCup(Main main) {
		float density = main.getResources().getDimension(R.dimen.app_middle_layout_margins);
		float unit = main.getResources().getDimension(R.dimen.drink_score_layout_height);
		WaterProgressView view = cupView(main);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP with no preceding DOWN is enough for the view to react, as the toasts
		// asserted above show.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, 15 * density + 8 * unit, 0));
		idle();
	}

	@Test
	public void advertisementAloneUpdatesHomeCup() throws Exception {
		signIn("MyCup");
		// A last sync of now means no sync is due, so only the advertised drink and score can
		// reach Home.
		lastSync(System.currentTimeMillis());
		Cup cup = new Cup("C0:FF:EE:00:00:03", "MyCup");
		cup.drink = 640;
		cup.score = 75;
		cup.inRange();

		Main main = launchMain();

		assertEquals(640, cupView(main).getDrink());
		assertEquals(75, cupView(main).getScore());
		assertEquals("640", CurrentDataDao.loadCurrentData(main).getString("waterdrink"));
		// No frames reached the cup, which shows that the values came from the advertisement
		// alone.
		assertTrue(cup.frames.isEmpty());
	}

	@Test
	public void basicInfoAndMultiChunkRecordsAreParsed() throws Exception {
		UserSession.uid = uid;
		Cup cup = new Cup("C0:FF:EE:00:00:04", "MyCup");
		cup.drink = 420;
		cup.score = 66;
		cup.battery = 55;
		cup.nextRemind = 90;
		cup.waterLeft = 180;
		cup.temperature = 37;
		cup.day = 0;
		cup.remind = 0;
		int today = DateUtils.daysSinceStart();
		// 9 entries: 40 bytes, sent as B6 + B7 + B8; scores above 60 count (61..100), the rest do not
		cup.addRecord(today - 2, 61, 60, 100, 100, 20, 110, 99, 0, 120, 70, 70, 130, 0, 0, 140, 80, 61, 150, 60, 60, 160, 90, 62, 170, 100, 100, 180);
		cup.addRecord(today - 1, 60, 10, 300, 0, 59, 2);
		cup.inRange();
		listen("communication", "read_basic_info", "read_data_record", "read_data_end");
		app.bleService.connect(cup.address);
		idle();
		// The first intent is the communication broadcast sent on connect; the ones below follow
		// in request order.
		assertEquals("com.solrania.cuptime.communication", heard.get(0).getAction());

		app.bleService.sendSetting(cup.device(), (byte) 3);
		app.bleService.requestBasicInfo(cup.device());
		app.bleService.requestHistory(cup.device());
		idle();

		JSONObject info = new JSONObject(heard.get(1).getStringExtra("basic_info"));
		assertEquals(DateUtils.todayDate(), info.getString("date"));
		assertEquals(cup.minute, info.getInt("time"));
		assertEquals(180, info.getInt("waterleft"));
		assertEquals(420, info.getInt("waterdrink"));
		assertEquals(66, info.getInt("current_score"));
		assertEquals(37, info.getInt("temperature"));
		assertEquals(55, info.getInt("battery"));
		// The cup's remind was 0, so the 3 here comes from the sendSetting call.
		assertEquals(3, info.getInt("remind"));
		assertEquals(90, info.getInt("next_remind_time_minutes"));
		assertEquals(DateUtils.formatTimeAfter(90), info.getString("next_remind_time"));
		JSONObject first = new JSONObject(heard.get(2).getStringExtra("score_and_drink"));
		assertEquals(DateUtils.dayToDate(today - 2), first.getString("date"));
		assertEquals("[100,110,120,130,140,150,160,170,180]", first.getJSONArray("water_drink").toString());
		// The nine drink values 100 to 180 in steps of 10 sum to 1260.
		assertEquals(1260, first.getInt("water_drink_sum"));
		// Only the eleven scores above 60 count: their sum is 893, and 893 / 11 truncates to 81.
		assertEquals((61 + 100 + 99 + 70 + 70 + 80 + 61 + 90 + 62 + 100 + 100) / 11, first.getInt("score_average"));
		JSONObject second = new JSONObject(heard.get(3).getStringExtra("score_and_drink"));
		assertEquals(60, second.getInt("score_average"));
		// 300 + 2 = 302.
		assertEquals(302, second.getInt("water_drink_sum"));
		assertEquals("com.solrania.cuptime.read_data_end", heard.get(4).getAction());
		// Five intents arrive: communication, basic info, two day records and the end marker.
		assertEquals(5, heard.size());
	}

	@Test
	public void advertisementsAreReadByMarkerAndNameField() {
		listen("device_found");
		app.bleService.setScanning(true);
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		Cup cup = new Cup("C0:FF:EE:00:00:05", "x");
		scan.onLeScan(cup.device(), -50, Cup.scanRecord("杯子Cup", 300, 88, true));
		scan.onLeScan(cup.device(), -50, Cup.scanRecord("OldCup12345678", 0, 0, false));
		byte[] foreign = Cup.scanRecord("Speaker", 0, 0, true);
		foreign[30] = 0;
		// With byte 30 zeroed, the otherwise new-style record produces no device_found intent.
		scan.onLeScan(cup.device(), -50, foreign);
		idle();

		assertEquals(2, heard.size());
		Bundle fresh = heard.get(0).getExtras();
		assertEquals("杯子Cup", fresh.getString("alias"));
		assertEquals("is_new_cuptime", fresh.getString("old_or_new"));
		assertEquals("300", fresh.getString("broadcast_current_drink"));
		assertEquals("88", fresh.getString("broadcast_current_score"));
		Bundle old = heard.get(1).getExtras();
		// The old-style name of fourteen characters arrives cut to its first twelve, and the
		// old-style intent has no broadcast drink extra.
		assertEquals("OldCup123456", old.getString("alias"));
		assertEquals("is_old_cuptime", old.getString("old_or_new"));
		assertNull(old.getString("broadcast_current_drink"));
	}

	@Test
	public void dayNumbersRoundTripToDates() {
		Calendar day = Calendar.getInstance();
		int today = DateUtils.daysSinceStart();
		// A day number between 1 and 65535 fits in an unsigned 16-bit value.
		assertTrue(today > 0 && today < 65536);
		// Compares 400 consecutive days, going back from today, with SimpleDateFormat output, so
		// month and year boundaries are included.
		for (int back = 0; back < 400; back++, day.add(Calendar.DAY_OF_MONTH, -1))
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), DateUtils.dayToDate(today - back));
	}
}
