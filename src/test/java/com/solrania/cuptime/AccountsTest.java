package com.solrania.cuptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.cuptime.activity.CreateAccount;
import com.solrania.cuptime.activity.CreateLogin;
import com.solrania.cuptime.activity.CreatePersonal;
import com.solrania.cuptime.activity.CreateWaterproject;
import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.activity.CupTimeGetName;
import com.solrania.cuptime.activity.HomeHistogram;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.DateUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CupServer.start();
		CupServer.reset();
		UserSession.uid = "";
		UserSession.defaultFlag = "0";
		UserSession.planValue = "2000";
		UserSession.hsn = "SN-0001";
		UserSession.byName = "Blue";
		UserSession.cup.level = 4;
	}

	/** Idles the main looper until the condition holds (loopj answers on its own threads). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next started activity and checks its class. */
	private static Intent awaitStarted(Activity from, Class<?> expected) throws InterruptedException {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger dragging the view's content to the right, far enough to release to refresh. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		try { java.lang.reflect.Method m = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredMethod("getHeaderSize"); m.setAccessible(true); System.out.println("DBG header " + m.invoke(view)); } catch (Exception e) { e.printStackTrace(); }
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (float x : new float[] { 60, 300, 600, 2000 }) {
			boolean r = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
			System.out.println("DBG move " + x + " " + r + " " + ((com.handmark.pulltorefresh.library.PullToRefreshBase) view).getState());
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 600, 50, 0));
	}

	private String seedUser(String account, String password, String hsn) {
		String uid = CupServer.addUser(account, password, "Amy");
		Map<String, String> bind = new LinkedHashMap<>();
		bind.put("hsn", hsn);
		bind.put("byname", "Red");
		bind.put("ver", "4");
		CupServer.binds.put(uid, new java.util.ArrayList<>(java.util.List.of(bind)));
		return uid;
	}

	private static JSONObject record(String date, int sum) throws Exception {
		return new JSONObject().put("date", date).put("score", new JSONArray().put(80).put(90))
				.put("score_average", 85).put("water_drink", new JSONArray().put(sum)).put("water_drink_sum", sum);
	}

	@Test
	public void registerAfterPairingSavesAccountBindAndOpensPersonal() throws Exception {
		UserSession.bindJson = new JSONObject().put("time", "600").put("date", DateUtils.todayDate())
				.put("waterleft", "200").put("waterdrink", "500").put("current_score", "80")
				.put("temperature", "25").put("battery", "90");
		Robolectric.buildActivity(CupTimeGetName.class).setup();
		CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
		type(account, R.id.create_account_username, "bob@example.com");
		type(account, R.id.create_account_password, "Bob");
		type(account, R.id.create_account_confirm, "secret");
		account.findViewById(R.id.create_register_button).performClick();

		awaitStarted(account, CreatePersonal.class);
		Map<String, String> user = CupServer.users.get(UserSession.uid);
		assertEquals(CupServer.md5("secret"), user.get("upwd"));
		assertEquals("SN-0001", CupServer.binds.get(UserSession.uid).get(0).get("hsn"));
		assertTrue(UserSession.loadBindJson(context).contains("SN-0001"));
		assertEquals("500", CurrentDataDao.loadCurrentData(context).getString("waterdrink"));
		assertFalse(UserSession.loadDefaultUser(context));

		// finishing the water plan saves the profile on the server and makes the user the default one
		CreateWaterproject plan = Robolectric.buildActivity(CreateWaterproject.class).setup().get();
		plan.findViewById(R.id.pro_btn_finish).performClick();
		awaitStarted(plan, Main.class);
		assertTrue(UserSession.loadDefaultUser(context));
		assertEquals("Bob", UserSession.userName);
	}

	@Test
	public void loginFromWelcomeSavesDefaultUserAndOpensMain() throws Exception {
		seedUser("amy@example.com", "pw", "SN-0002");
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_txt_loginaccount).performClick();
		Intent toLogin = awaitStarted(welcome, CreateLogin.class);

		CreateLogin login = Robolectric.buildActivity(CreateLogin.class, toLogin).setup().get();
		type(login, R.id.create_login_username, "amy@example.com");
		type(login, R.id.create_login_password, "pw");
		login.findViewById(R.id.create_login_button).performClick();

		awaitStarted(login, Main.class);
		assertTrue(UserSession.loadDefaultUser(context));
		assertEquals("Amy", UserSession.userName);
		assertEquals("amy@example.com", UserSession.account);
		assertTrue(UserSession.bindList.contains("SN-0002"));
		assertTrue(new File(UserSession.headImagePath).exists());
	}

	@Test
	public void loginFromPairingBindsThePairedCupAndOpensPersonal() throws Exception {
		String uid = seedUser("amy@example.com", "pw", "SN-0002");
		UserSession.bindJson = new JSONObject();
		CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
		account.findViewById(R.id.create_to_login_button).performClick();
		Intent toLogin = awaitStarted(account, CreateLogin.class);
		assertFalse(toLogin.getBooleanExtra("not_have_cuptime_to_login", true));

		CreateLogin login = Robolectric.buildActivity(CreateLogin.class, toLogin).setup().get();
		type(login, R.id.create_login_username, "amy@example.com");
		type(login, R.id.create_login_password, "pw");
		login.findViewById(R.id.create_login_button).performClick();

		awaitStarted(login, CreatePersonal.class);
		await(() -> CupServer.binds.get(uid).size() == 2);
		assertEquals("SN-0001", CupServer.binds.get(uid).get(1).get("hsn"));
		String local = UserSession.loadBindJson(context);
		assertTrue(local.contains("SN-0001") && local.contains("SN-0002"));
	}

	@Test
	public void recordsAreUploadedAfterSyncAndMarked() throws Exception {
		UserSession.uid = seedUser("amy@example.com", "pw", "SN-0002");
		UserSession.saveUser(context, true);
		WaterRecordStore.saveRecord(context, record("2024-05-01", 1500), "SN-0002");
		WaterRecordStore.saveRecord(context, record("2024-05-02", 1800), "SN-0002");

		JSONArray pending = WaterRecordStore.getUnuploadedRecords(context);
		assertEquals(2, pending.length());
		WaterRecordStore.uploadRecords(context, pending);

		await(() -> WaterRecordStore.getUnuploadedRecords(context).length() == 0);
		TreeMap<String, Map<String, String>> kept = CupServer.records.get(UserSession.uid);
		assertEquals("1800", kept.get("2024-05-02").get("totalwater"));
		assertEquals("85", kept.get("2024-05-01").get("score"));
	}

	@Test
	public void pullToRefreshDownloadsRecordsIntoTheChart() throws Exception {
		UserSession.uid = seedUser("amy@example.com", "pw", "SN-0002");
		UserSession.saveUser(context, true);
		TreeMap<String, Map<String, String>> days = new TreeMap<>();
		for (String date : new String[] { "2023-12-30", "2023-12-31" }) {
			Map<String, String> r = new LinkedHashMap<>();
			r.put("cdate", date);
			r.put("cdata", "[700]");
			r.put("score", "75");
			r.put("totalwater", "700");
			days.put(date, r);
		}
		CupServer.records.put(UserSession.uid, days);

		HomeHistogram histogram = Robolectric.buildActivity(HomeHistogram.class).setup().get();
		assertEquals(View.VISIBLE, histogram.findViewById(R.id.histogram_bottom_empty_top).getVisibility());
		pull(HomeHistogram.refreshView); System.out.println("DBG " + HomeHistogram.refreshView.getState() + " " + HomeHistogram.refreshView.getMode() + " w=" + HomeHistogram.refreshView.getWidth() + " " + HomeHistogram.refreshView.isPullToRefreshEnabled() + " sx=" + HomeHistogram.refreshView.getRefreshableView().getScrollX());

		await(() -> WaterRecordStore.countRecords(context) == 2);
		assertEquals("0", CupServer.lastParams.get("/app/cdata/show").get("startpos"));
		await(() -> histogram.findViewById(R.id.histogram_bottom_empty_top).getVisibility() == View.GONE);
		assertEquals("2023", ((TextView) histogram.findViewById(R.id.history_txt_date)).getText().toString());
		assertEquals("35", WaterRecordStore.loadRecordByDate(context, "2023-12-31").getString("percent"));
	}

	@Test
	public void percentRoundsAndCapsAndSaveRecordUpdatesItsDate() throws Exception {
		UserSession.uid = "7";
		assertEquals(50, WaterRecordStore.computePercent(context, "999"));   // 49.95 rounds up
		assertEquals(49, WaterRecordStore.computePercent(context, "989"));   // 49.45 rounds down
		assertEquals(100, WaterRecordStore.computePercent(context, "2500")); // capped

		WaterRecordStore.saveRecord(context, record("2024-05-01", 1000), "SN-0001");
		WaterRecordStore.saveRecord(context, record("2024-05-01", 1200), "SN-0001");
		assertEquals(1, WaterRecordStore.countRecords(context));
		JSONObject saved = WaterRecordStore.loadRecordByDate(context, "2024-05-01");
		assertEquals("1200", saved.getString("water_drink_sum"));
		assertEquals("60", saved.getString("percent"));
	}

	@Test
	public void bindListReplacesByHsnAppendsAndRemoves() throws Exception {
		UserSession.uid = "7";
		UserSession.bindList = "";
		UserSession.saveUser(context, true);
		UserSession.saveBindLocal(context);
		UserSession.byName = "Renamed";
		UserSession.saveBindLocal(context);
		UserSession.hsn = "SN-0002";
		UserSession.saveBindLocal(context);

		JSONArray binds = new JSONArray(UserSession.loadBindJson(context));
		assertEquals(2, binds.length());
		assertEquals("Renamed", binds.getJSONObject(0).getString("byname"));
		assertEquals("SN-0002", binds.getJSONObject(1).getString("hsn"));

		UserSession.removeBindLocal(context, "SN-0001");
		binds = new JSONArray(UserSession.loadBindJson(context));
		assertEquals(1, binds.length());
		assertEquals("SN-0002", binds.getJSONObject(0).getString("hsn"));
	}

	@Test
	public void errorAnswersShowTheirMessageAndSaveNothing() throws Exception {
		seedUser("amy@example.com", "pw", "SN-0002");
		CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
		type(account, R.id.create_account_username, "amy@example.com");
		type(account, R.id.create_account_password, "");
		type(account, R.id.create_account_confirm, "x");
		account.findViewById(R.id.create_register_button).performClick();
		assertEquals(context.getString(R.string.tip_enter_name), ShadowToast.getTextOfLatestToast());

		type(account, R.id.create_account_password, "Amy2");
		account.findViewById(R.id.create_register_button).performClick();
		awaitToast("The account is already registered");
		assertNull(shadowOf(account).getNextStartedActivity());
		assertEquals(1, CupServer.users.size());

		CreateLogin login = Robolectric.buildActivity(CreateLogin.class).setup().get();
		login.findViewById(R.id.create_login_button).performClick();
		assertEquals(context.getString(R.string.tip_enter_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.create_login_username, "amy@example.com");
		type(login, R.id.create_login_password, "wrong");
		login.findViewById(R.id.create_login_button).performClick();
		awaitToast("Wrong account or password");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(UserSession.loadDefaultUser(context));

		UserSession.uid = "404";
		UserSession.uploadUserInfo(login);
		awaitToast("Unknown user");
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
