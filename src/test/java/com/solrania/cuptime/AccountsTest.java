/*
 * Robolectric tests that drive the account flows through the real screens: registering or logging
 * in after pairing a cup, logging in from the welcome screen, uploading and downloading water
 * records, the local bind list, error answers, and the database upgrade. Each test seeds
 * CupServer's users, binds and records maps, clicks views, and then checks what the server maps,
 * the local stores and UserSession hold. Answers come after the click returns, so results are
 * polled with await and awaitStarted from PairingTest instead of being asserted at once.
 */
package com.solrania.cuptime;

import static com.solrania.cuptime.PairingTest.await;
import static com.solrania.cuptime.PairingTest.awaitStarted;
import static com.solrania.cuptime.PairingTest.startSignedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.cuptime.activity.CreateAccount;
import com.solrania.cuptime.activity.CreateLogin;
import com.solrania.cuptime.activity.CreatePersonal;
import com.solrania.cuptime.activity.CreateWaterproject;
import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.activity.CupTimeGetName;
import com.solrania.cuptime.activity.HomeHistogram;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.activity.Pairing;
import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.AppConstants;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The application context that the stores and the getString calls read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * After PairingTest.startSignedOut, this sets a 2000 ml plan and the paired cup's hsn, name
	 * and level, which the percent math and the bind saves read. bindJson is set to null so that
	 * pairAndOpenAccount can wait for it to be filled again.
	 */
	@Before
	public void setUp() throws Exception {
		startSignedOut();
		UserSession.planValue = "2000";
		UserSession.hsn = "SN-0001";
		UserSession.byName = "Blue";
		UserSession.cup.level = 4;
		UserSession.bindJson = null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the latest toast has this text, because a toast shown by an answer appears after
	 * the click returns and a direct assert would see the older one.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger dragging the view's content to the right, far enough to release to refresh. */
	private static void pull(View view) {
		// All events share one timestamp; x goes from 10 to 300 at a fixed y of 50, a 290-pixel
		// drag that the refresh view is expected to take as a release to refresh.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (float x : new float[] { 60, 100, 300 })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 50, 0));
	}

	/**
	 * Adds a user named Amy to CupServer with one bound cup (the given hsn, name Red, ver 4) and
	 * returns the new uid. The list is an ArrayList so that a later bind can be appended to it.
	 */
	private String seedUser(String account, String password, String hsn) {
		String uid = CupServer.addUser(account, password, "Amy");
		Map<String, String> bind = new LinkedHashMap<>();
		bind.put("hsn", hsn);
		bind.put("byname", "Red");
		bind.put("ver", "4");
		CupServer.binds.put(uid, new ArrayList<>(List.of(bind)));
		return uid;
	}

	/**
	 * One day's record in the form saveRecord takes: two scores with an average of 85, and a
	 * single drink entry equal to the day's sum.
	 */
	private static JSONObject record(String date, int sum) throws Exception {
		return new JSONObject().put("date", date).put("score", new JSONArray().put(80).put(90))
				.put("score_average", 85).put("water_drink", new JSONArray().put(sum)).put("water_drink_sum", sum);
	}

	/** Pairs the cup as the user does (CreateWelcome, Pairing, CupTimeGetName) and opens CreateAccount. */
	private CreateAccount pairAndOpenAccount() throws InterruptedException {
		// One cup in range with 500 ml drunk, so the pairing list finds exactly one device and the
		// drink reaches the current data.
		Cup cup = new Cup("C0:FF:EE:00:00:01", "MyCup");
		cup.drink = 500;
		cup.inRange();
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_btn_paircuptime).performClick();
		Pairing pairing = Robolectric.buildActivity(Pairing.class, awaitStarted(welcome, Pairing.class)).setup().get();
		ListView list = pairing.findViewById(R.id.pairing_devices_list);
		// The scan fills the list after the screen is set up, hence the wait.
		await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		pairing.findViewById(R.id.connect_button).performClick();
		awaitStarted(pairing, CupTimeGetName.class);
		CupTimeGetName name = Robolectric.buildActivity(CupTimeGetName.class).setup().get();
		type(name, R.id.gtdp_name, "Blue");
		name.findViewById(R.id.gtdp_okbtn).performClick();
		// After the name is confirmed, it is Pairing, not CupTimeGetName, that starts
		// CreateAccount.
		awaitStarted(pairing, CreateAccount.class);
		CreateAccount account = Robolectric.buildActivity(CreateAccount.class).setup().get();
		await(() -> UserSession.bindJson != null); // the cup's basic info
		return account;
	}

	/**
	 * A missing field gives a local toast. An account already on the server is refused, with
	 * nothing started and no user added. A new account stores the MD5 of its password, binds the
	 * paired cup under its name, and opens CreatePersonal; the user becomes the default one only
	 * once the water plan is finished.
	 */
	@Test
	public void registerAfterPairingSavesAccountBindAndOpensPersonal() throws Exception {
		seedUser("amy@example.com", "pw", "SN-0002");
		CreateAccount account = pairAndOpenAccount();
		type(account, R.id.create_account_username, "amy@example.com");
		type(account, R.id.create_account_confirm, "secret");
		account.findViewById(R.id.create_register_button).performClick();
		// Only two fields are filled here, and the toast asks for a name, so the check fails
		// before any request is sent.
		assertEquals(context.getString(R.string.tip_enter_name), ShadowToast.getTextOfLatestToast());
		// The name goes into the field with id create_account_password; the asserts below show
		// that "Bob" becomes the user name and "secret" the password.
		type(account, R.id.create_account_password, "Bob");
		account.findViewById(R.id.create_register_button).performClick();
		awaitToast("The account is already registered");
		assertNull(shadowOf(account).getNextStartedActivity());
		// Still only Amy, the user seeded above.
		assertEquals(1, CupServer.users.size());

		type(account, R.id.create_account_username, "bob@example.com");
		account.findViewById(R.id.create_register_button).performClick();
		Intent toPersonal = awaitStarted(account, CreatePersonal.class);
		// The server keeps CupServer.md5 of the password, not the text itself.
		assertEquals(CupServer.md5("secret"), CupServer.users.get(UserSession.uid).get("upwd"));
		assertEquals("Blue", CupServer.binds.get(UserSession.uid).get(0).get("byname"));
		assertTrue(UserSession.loadBindJson(context).contains(UserSession.hsn));
		// The 500 ml drunk on the cup while pairing is in the current data after registering.
		assertEquals("500", CurrentDataDao.loadCurrentData(context).getString("waterdrink"));
		// Not the default user yet; that happens only after the water plan below.
		assertFalse(UserSession.loadDefaultUser(context));

		// saving the profile, then finishing the water plan, saves it on the server and makes the user the default one
		CreatePersonal personal = Robolectric.buildActivity(CreatePersonal.class, toPersonal).setup().get();
		personal.findViewById(R.id.user_btn_saveuser).performClick();
		Intent toPlan = awaitStarted(personal, CreateWaterproject.class);
		CreateWaterproject plan = Robolectric.buildActivity(CreateWaterproject.class, toPlan).setup().get();
		plan.findViewById(R.id.pro_btn_finish).performClick();
		awaitStarted(plan, Main.class);
		assertTrue(UserSession.loadDefaultUser(context));
		assertEquals("Bob", UserSession.userName);
		// The height the profile screen saved is the one the server holds.
		assertEquals(UserSession.height, CupServer.users.get(UserSession.uid).get("height"));
	}

	/**
	 * Logs in from the welcome screen with the seeded account. The test expects Main to open and
	 * the user to be saved as default, with the name, account and bind list from the server and an
	 * avatar file at headImagePath.
	 */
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

	/**
	 * Logs in from CreateAccount after pairing. On this path the extra not_have_cuptime_to_login
	 * is false, and after login the paired cup is appended on the server as a second bind while
	 * the local bind JSON holds both hsn values.
	 */
	@Test
	public void loginFromPairingBindsThePairedCupAndOpensPersonal() throws Exception {
		String uid = seedUser("amy@example.com", "pw", "SN-0002");
		CreateAccount account = pairAndOpenAccount();
		account.findViewById(R.id.create_to_login_button).performClick();
		Intent toLogin = awaitStarted(account, CreateLogin.class);
		// The default here is true, so the assert also fails when the extra is missing.
		assertFalse(toLogin.getBooleanExtra("not_have_cuptime_to_login", true));

		CreateLogin login = Robolectric.buildActivity(CreateLogin.class, toLogin).setup().get();
		type(login, R.id.create_login_username, "amy@example.com");
		type(login, R.id.create_login_password, "pw");
		login.findViewById(R.id.create_login_button).performClick();

		awaitStarted(login, CreatePersonal.class);
		// The bind is sent after CreatePersonal starts, so its arrival is awaited.
		await(() -> CupServer.binds.get(uid).size() == 2);
		assertEquals(UserSession.hsn, CupServer.binds.get(uid).get(1).get("hsn"));
		String local = UserSession.loadBindJson(context);
		assertTrue(local.contains(UserSession.hsn) && local.contains("SN-0002"));
	}

	/**
	 * Two saved records start out unsent. An upload while the uid is unknown to the server leaves
	 * both unsent; a second upload with the user back marks both and stores totalwater and score
	 * for each date on the server.
	 */
	@Test
	public void recordsAreUploadedAfterSyncAndMarked() throws Exception {
		UserSession.uid = seedUser("amy@example.com", "pw", "SN-0002");
		UserSession.saveUser(context, true);
		WaterRecordStore.saveRecord(context, record("2024-05-01", 1500), "SN-0002");
		WaterRecordStore.saveRecord(context, record("2024-05-02", 1800), "SN-0002");

		JSONArray pending = WaterRecordStore.getUnuploadedRecords(context);
		assertEquals(2, pending.length());
		// Taking the user out of the map makes the server refuse the upload.
		Map<String, String> amy = CupServer.users.remove(UserSession.uid);
		WaterRecordStore.uploadRecords(context, pending);
		await(() -> CupServer.requests.contains("/app/cdata/up-data"));
		// The request is seen before its answer is handled; the sleep and the main looper idle let
		// the refusal be processed before the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, WaterRecordStore.getUnuploadedRecords(context).length()); // refused: kept to resend
		CupServer.users.put(UserSession.uid, amy);
		WaterRecordStore.uploadRecords(context, pending);

		await(() -> WaterRecordStore.getUnuploadedRecords(context).length() == 0);
		TreeMap<String, Map<String, String>> kept = CupServer.records.get(UserSession.uid);
		assertEquals("1800", kept.get("2024-05-02").get("totalwater"));
		// The score kept is the record's score_average, 85.
		assertEquals("85", kept.get("2024-05-01").get("score"));
	}

	/**
	 * HomeHistogram starts with its empty view. A pull makes it download the server's two days
	 * from startpos 0, after which the chart shows them under the year 2023 and each day's percent
	 * is computed against the plan.
	 */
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
		pull(HomeHistogram.refreshView);

		await(() -> WaterRecordStore.countRecords(context) == 2);
		assertEquals("0", CupServer.lastParams.get("/app/cdata/show").get("startpos"));
		await(() -> histogram.findViewById(R.id.histogram_bottom_empty_top).getVisibility() == View.GONE);
		assertEquals("2023", ((TextView) histogram.findViewById(R.id.history_txt_date)).getText().toString());
		// 700 ml of the 2000 ml plan is 35 percent.
		assertEquals("35", WaterRecordStore.loadRecordByDate(context, "2023-12-31").getString("percent"));
	}

	/**
	 * Percent is the day's sum against the 2000 ml plan, rounded half up and capped at 100. Saving
	 * a second record for the same date replaces the first one.
	 */
	@Test
	public void percentRoundsAndCapsAndSaveRecordUpdatesItsDate() throws Exception {
		UserSession.uid = "7";
		assertEquals(50, WaterRecordStore.computePercent(context, "999"));   // 49.95 rounds up
		assertEquals(49, WaterRecordStore.computePercent(context, "989"));   // 49.45 rounds down
		assertEquals(100, WaterRecordStore.computePercent(context, "2500")); // capped

		WaterRecordStore.saveRecord(context, record("2024-05-01", 1000), "SN-0001");
		// The same date again: the count stays at one, and the later sum of 1200 gives 60 percent.
		WaterRecordStore.saveRecord(context, record("2024-05-01", 1200), "SN-0001");
		assertEquals(1, WaterRecordStore.countRecords(context));
		JSONObject saved = WaterRecordStore.loadRecordByDate(context, "2024-05-01");
		assertEquals("1200", saved.getString("water_drink_sum"));
		assertEquals("60", saved.getString("percent"));
	}

	/**
	 * saveBindLocal keys the bind list by hsn. Saving the same hsn with a new name replaces the
	 * entry in place, a new hsn is appended after it, and removeBindLocal drops only the given
	 * hsn.
	 */
	@Test
	public void bindListReplacesByHsnAppendsAndRemoves() throws Exception {
		UserSession.uid = "7";
		UserSession.bindList = "";
		UserSession.saveUser(context, true);
		// The first save adds SN-0001 with the name Blue from setUp.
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

	/**
	 * An empty login gives the local toast asking for an account. A wrong password shows the
	 * server's message, with nothing started and no default user. An upload for uid 404 shows
	 * "Unknown user", and an unreachable server shows the network toast with the progress dialog
	 * dismissed.
	 */
	@Test
	public void errorAnswersShowTheirMessageAndSaveNothing() throws Exception {
		seedUser("amy@example.com", "pw", "SN-0002");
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

		// logging in from pairing with the server out of reach
		ServerSocket closed = new ServerSocket(0);
		// A port that was bound and then closed has nothing listening on it, so the connection is
		// refused at once.
		closed.close();
		AppConstants.apiServer = "http://127.0.0.1:" + closed.getLocalPort();
		login = Robolectric.buildActivity(CreateLogin.class, new Intent().putExtra("not_have_cuptime_to_login", false)).setup().get();
		type(login, R.id.create_login_username, "amy@example.com");
		type(login, R.id.create_login_password, "pw");
		login.findViewById(R.id.create_login_button).performClick();
		awaitToast(context.getString(R.string.Toast_cancel_network));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens, through DatabaseHelper, a cuptime.db left at version 2 with only a downloadlog table,
	 * and expects downloadlog to still be queryable. It then loads a default user whose physical
	 * column was never set and checks that saveUserFull and a reload keep the name.
	 */
	@Test
	public void upgradeKeepsTheTablesAndFullSaveTakesAUserWithoutPhysical() throws Exception {
		// A bare helper at version 2 creates the old file first, so DatabaseHelper opens an
		// existing version-2 database rather than a new one.
		new SQLiteOpenHelper(context, "cuptime.db", null, 2) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table downloadlog(id integer)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase().close();
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.rawQuery("select * from downloadlog", null).close();
		db.close();

		UserSession.uid = "7";
		UserSession.saveUser(context, true);
		UserSession.loadDefaultUser(context); // its physical column was never set
		UserSession.userName = "Zoe";
		UserSession.saveUserFull(context);
		// The name is cleared here so that the assert can pass only if the reload reads it back.
		UserSession.userName = "";
		UserSession.loadDefaultUser(context);
		assertEquals("Zoe", UserSession.userName);
	}
}
