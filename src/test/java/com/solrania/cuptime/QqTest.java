/*
 * Tests of QQ sign-in, QQ Health launches, QQ binding and the QQ Health report, run against
 * CupServer with the static AppMode fields that hold the open id, the token and the login mode.
 * setUp clears the signed-in user and every AppMode field, so each test starts signed out with no
 * platform login. Avatar downloads run on the AsyncTask serial executor, and the After method
 * waits for them so their results do not land in the next test.
 */
package com.solrania.cuptime;

import static com.solrania.cuptime.PairingTest.await;
import static com.solrania.cuptime.PairingTest.awaitStarted;
import static com.solrania.cuptime.PairingTest.startSignedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrania.cuptime.activity.Boot;
import com.solrania.cuptime.activity.CreateLogin;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.activity.Pairing;
import com.solrania.cuptime.activity.SetPlatformLogin;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.AppMode;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QQ: sign-in from CreateLogin, Boot from QQ Health, binding in SetPlatformLogin, the QQ Health report. */
@RunWith(RobolectricTestRunner.class)
public class QqTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		startSignedOut();
		UserSession.account = "";
		AppMode.openId = "";
		AppMode.sToken = "";
		AppMode.sendTime = "";
		AppMode.mode = 0;
	}

	/** Lets the avatar downloads this test started finish here, not in the next test. */
	@After
	public void finishAvatarDownloads() throws Exception {
		// A task queued on the serial executor runs only after those queued before it, so once the
		// latch is down the earlier downloads are done; idling then delivers their main-thread
		// results.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		await(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String signIn() {
		UserSession.uid = CupServer.addUser("amy@example.com", "pw", "Amy");
		UserSession.account = "amy@example.com";
		UserSession.bindList = "";
		UserSession.saveUser(context, true);
		return UserSession.uid;
	}

	@Test
	@Config(qualifiers = "zh")
	public void qqSignInOpensPairingForANewUserAndMainForAKnownOne() throws Exception {
		CreateLogin login = Robolectric.buildActivity(CreateLogin.class).setup().get();
		View qq = login.findViewById(R.id.create_login_qq);
		assertEquals(View.VISIBLE, qq.getVisibility());
		qq.performClick();
		awaitStarted(login, Pairing.class);
		// The QQ avatar is saved at headImagePath at the size CupServer sends. Mode 2 is what the
		// test expects after a QQ login.
		await(() -> BitmapFactory.decodeFile(UserSession.headImagePath).getWidth() == CupServer.qqAvatarSize);
		assertEquals(2, AppMode.mode);
		String uid = UserSession.uid;
		Map<String, String> bind = CupServer.snsBinds.get(uid);
		assertEquals(AppMode.getUserName(), CupServer.users.get(uid).get("uname"));
		// The id and token are cleared in memory and then reloaded, which proves they were stored,
		// and stored equal to the server's binding.
		AppMode.openId = "";
		AppMode.sToken = "";
		LocalDataStore.loadPlatformInfo(context);
		assertEquals(bind.get("sns_openid"), AppMode.openId);
		assertEquals(bind.get("sns_token"), AppMode.sToken);
		assertFalse(AppMode.openId.isEmpty() || AppMode.sToken.isEmpty() || AppMode.getUserName().isEmpty());
		assertTrue(UserSession.loadDefaultUser(context));
		assertEquals(context.getString(R.string.qq), UserSession.account);

		// the same QQ user again: the server knows the openid and answers the profile
		login = Robolectric.buildActivity(CreateLogin.class).setup().get();
		login.findViewById(R.id.create_login_qq).performClick();
		awaitStarted(login, Main.class);
		assertEquals(uid, UserSession.uid);
		assertEquals(context.getString(R.string.setting_Paris), UserSession.location);
		assertEquals(1, CupServer.snsBinds.size());
	}

	/**
	 * Boot launched with a QQ Health open id and token must forward to CreateLogin with the
	 * expected scene number, and the screen is then built from that forwarded intent.
	 */
	private CreateLogin bootFromQqHealth(String openid, int scene) {
		Intent intent = new Intent(context, Boot.class).putExtra("openid", openid)
				.putExtra("accesstoken", "T").putExtra("from", "qqhealth");
		Boot boot = Robolectric.buildActivity(Boot.class, intent).setup().get();
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(CreateLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(scene, next.getIntExtra("scene", 0));
		return Robolectric.buildActivity(CreateLogin.class, next).setup().get();
	}

	private static void assertDialogWith(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(viewId));
	}

	@Test
	public void bootFromQqHealthPicksTheLoginScene() throws Exception {
		// 1: no local user -> the QQ login runs
		awaitStarted(bootFromQqHealth("ANY", 1), Pairing.class);
		// 4: the same QQ user as the local one -> Main
		awaitStarted(bootFromQqHealth(AppMode.openId, 4), Main.class);
		// 3: another QQ user -> the second dialog
		bootFromQqHealth("OTHER", 3);
		assertDialogWith(R.id.hw_bind_yes2);
		// 2: the default user has no QQ -> the first dialog
		LocalDataStore.clearPlatformInfo(context);
		bootFromQqHealth("OTHER", 2);
		assertDialogWith(R.id.hw_bind_yes);
	}

	@Test
	public void setPlatformLoginBindsAndUnbindsQq() throws Exception {
		String uid = signIn();
		SetPlatformLogin set = Robolectric.buildActivity(SetPlatformLogin.class).setup().get();
		TextView button = set.findViewById(R.id.mybound_button);
		assertEquals(set.getString(R.string.bind), button.getText().toString());

		button.performClick();
		// Binding completes asynchronously, so the test waits for the button to read unbind. The
		// request carries stype "1".
		await(() -> set.getString(R.string.unbind).equals(button.getText().toString()));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AppMode.openId, CupServer.snsBinds.get(uid).get("sns_openid"));
		assertEquals("1", CupServer.lastParams.get("/api/snsapi/bound").get("stype"));

		// Unbinding updates the button and toast without a wait and clears the stored open id.
		button.performClick();
		assertEquals(set.getString(R.string.bind), button.getText().toString());
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		LocalDataStore.loadPlatformInfo(set);
		assertEquals("", AppMode.openId);
	}

	@Test
	public void syncReportsEachNewDayToQqHealth() throws Exception {
		signIn();
		UserSession.hsn = "SN1";
		UserSession.byName = "MyCup";
		UserSession.saveBindLocal(context);
		AppMode.openId = "OPENID1";
		AppMode.sToken = "TOKEN1";
		LocalDataStore.savePlatformInfo(context, "1700000000");
		Cup cup = new Cup("C0:FF:EE:00:00:09", "MyCup");
		// The cup's today broadcast is turned off, so today's numbers come only from its stored
		// records: one for yesterday and one for today, each reported once.
		cup.broadcastsToday = false;
		int today = DateUtils.daysSinceStart();
		cup.addRecord(today - 1, 70, 90, 200, 80, 50, 300);
		cup.addRecord(today, 65, 65, 150);
		cup.inRange();
		// A last sync 31 minutes ago means opening Main syncs with the cup.
		context.getSharedPreferences("checkTimePreference", 0).edit()
				.putLong("checkTime", System.currentTimeMillis() - 31 * 60 * 1000).commit();

		Robolectric.buildActivity(Main.class).setup();
		await(() -> CupServer.reports.size() == 2);
		Map<String, Map<String, String>> byTime = new HashMap<>();
		for (Map<String, String> report : CupServer.reports)
			byTime.put(report.get("time"), report);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Reports are keyed by their time value, the day's midnight in the default time zone in
		// seconds. Yesterday's must carry the saved token and open id, a total of 500 ml and the
		// user's plan as the goal.
		Map<String, String> yesterday = byTime.get(day.parse(DateUtils.dayToDate(today - 1)).getTime() / 1000 + "");
		assertEquals("TOKEN1", yesterday.get("access_token"));
		assertEquals("OPENID1", yesterday.get("openid"));
		assertEquals("500", yesterday.get("total_water"));
		assertEquals(UserSession.planValue, yesterday.get("water_goal"));
		assertNotNull(byTime.get(day.parse(DateUtils.todayDate()).getTime() / 1000 + ""));
	}
}
