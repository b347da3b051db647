/*
 * Tests of notifications and push: the sync reminder alarm, push registration when Main opens, the
 * registration id sent at login, notifications for pushed messages, and the id and flag rules in
 * NotificationHelper. Pushes arrive as the "cn.jpush.android.intent.PUSH" broadcast with title,
 * message and msg_id extras. signIn makes a CupServer user and saves both the user and a bound
 * cup. lastSync sets the stored time of the last sync, which Main reads.
 */
package com.solrania.cuptime;

import static com.solrania.cuptime.PairingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.notification.NotificationHelper;

import com.solrania.cuptime.activity.Boot;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.jpush.PushManager;
import com.solrania.cuptime.storage.UserSession;

import java.util.List;
import java.util.zip.Adler32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Idles the main looper until the notification with that id shows text (pushes post from their own thread). */
	private Notification awaitNotification(int id, String text) throws InterruptedException {
		// Checks the text as well as the id, so when a push replaces a notification the wait lasts
		// until the new text shows.
		await(() -> notifications().getNotification(id) != null
				&& text.equals(shadowOf(notifications().getNotification(id)).getContentText().toString()));
		return notifications().getNotification(id);
	}

	private void push(String title, String text, String id) {
		context.sendBroadcast(new Intent("cn.jpush.android.intent.PUSH")
				.putExtra("title", title).putExtra("message", text).putExtra("msg_id", id));
	}

	private String signIn(String cupAlias) throws Exception {
		CupServer.start();
		CupServer.reset();
		// addUser returns the new uid, which becomes the saved user.
		UserSession.uid = CupServer.addUser("ann@example.com", "secret", "Ann");
		UserSession.account = "ann@example.com";
		UserSession.bindList = "";
		UserSession.saveUser(context, true);
		UserSession.hsn = "SN1";
		UserSession.byName = cupAlias;
		// Saves serial SN1 and the cup alias as the local binding, so Main can look for that cup.
		UserSession.saveBindLocal(context);
		return UserSession.uid;
	}

	private void lastSync(long time) {
		// commit writes at once, so the time is stored before Main reads it.
		context.getSharedPreferences("checkTimePreference", 0).edit().putLong("checkTime", time).commit();
	}

	@Test
	public void syncSetsTheReminderWhichPostsNeedSyncOpeningMain() throws Exception {
		signIn("MyCup");
		new Cup("C0:FF:EE:00:00:09", "MyCup").inRange();
		// The last sync is set 31 minutes before now; with the cup in range, opening Main
		// schedules the alarm fired below.
		lastSync(System.currentTimeMillis() - 31 * 60 * 1000);

		Robolectric.buildActivity(Main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		// The reminder is notification 0, titled "Cuptime" with the need-sync text, and sending
		// its content intent opens Main.
		Notification n = notifications().getNotification(0);
		assertEquals("Cuptime", shadowOf(n).getContentTitle().toString());
		assertEquals(context.getString(R.string.need_sync), shadowOf(n).getContentText().toString());
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Main.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingMainRegistersBindsTheUserAndLoginSendsTheRegistrationId() throws Exception {
		assertEquals("", JPushInterface.getRegistrationID(context));
		String uid = signIn("MyCup");
		// The user is cleared only in memory. The alias stored once Main opens still equals the
		// uid saved by signIn.
		UserSession.uid = "";
		// A sync just now, so Main's start does not sync.
		lastSync(System.currentTimeMillis());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		String registrationId = JPushInterface.getRegistrationID(context);
		assertFalse(registrationId.equals(""));
		assertEquals(uid, context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		UserSession.login(main, "ann@example.com", "secret");
		await(() -> CupServer.lastParams.get("/cuptime/users/login") != null);
		// Login sends the registration id as the ptoken parameter.
		assertEquals(registrationId, CupServer.lastParams.get("/cuptime/users/login").get("ptoken"));
	}

	@Test
	public void pushedMessageIsShownAndTheSameIdReplacesIt() throws Exception {
		// Constructed so pushed broadcasts reach the app; the object itself is not used after
		// this.
		new PushManager(context);

		push("CupTime", "Time to drink", "m-1");
		// "m-1" is not a number, so its id comes from the hash rule tested below.
		int id = NotificationHelper.getNotificationId(messageWithId("m-1"), 0);
		Notification n = awaitNotification(id, "Time to drink");
		assertEquals("CupTime", shadowOf(n).getContentTitle().toString());
		assertEquals(Boot.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		push("CupTime", "Drink again", "m-1");
		awaitNotification(id, "Drink again");
		// A second push with the same msg_id updates the one notification rather than adding
		// another.
		assertEquals(1, notifications().size());

		push("News", "Other", "17");
		// A numeric msg_id is used as the id itself, here 17, giving a second notification.
		awaitNotification(17, "Other");
		assertEquals(2, notifications().size());
	}

	@Test
	public void downloadMessageIsBroadcastWithinTheAppOnly() {
		PushMessage message = messageWithId("9");
		message.downloadType = 0;
		NotificationHelper.dispatchMessage(context, message);
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		// The broadcast for a download message is limited to this app's package.
		assertEquals(context.getPackageName(), sent.get(sent.size() - 1).getPackage());
	}

	private static PushMessage messageWithId(String msgId) {
		PushMessage message = new PushMessage();
		message.msgId = msgId;
		return message;
	}

	@Test
	public void notificationIdIsTheNumericIdElseItsAdler32Hash() {
		assertEquals(1234, NotificationHelper.getNotificationId(messageWithId("1234"), 0));

		Adler32 adler32 = new Adler32();
		adler32.update("msg-abc".getBytes());
		// The Adler32 checksum of the id's bytes, cast to int, is the id when msg_id is not a
		// number.
		int hash = (int) adler32.getValue();
		assertEquals(hash, NotificationHelper.getNotificationId(messageWithId("msg-abc"), 0));
		// Passing 1 instead of 0 adds a fixed offset to the hash.
		assertEquals(hash + 13889152, NotificationHelper.getNotificationId(messageWithId("msg-abc"), 1));

		PushMessage message = messageWithId("msg-abc");
		message.notificationId = "77";
		// A set notificationId wins over msg_id; an empty msg_id gives 0.
		assertEquals(77, NotificationHelper.getNotificationId(message, 0));
		assertEquals(0, NotificationHelper.getNotificationId(messageWithId(""), 0));
	}

	@Test
	public void notificationFlagsFollowTheMessage() {
		// notificationFlag 0, 1 and 2 map to these flags in order; exact equality shows that no
		// other flag is set.
		int[] expected = { Notification.FLAG_SHOW_LIGHTS, Notification.FLAG_AUTO_CANCEL, Notification.FLAG_NO_CLEAR };
		for (int flag = 0; flag < expected.length; flag++) {
			PushMessage message = messageWithId("5");
			message.title = "t";
			message.ticker = "x";
			message.notificationFlag = flag;
			Notification n = NotificationHelper.buildNotification(context, 5, new Intent(), message, false, false);
			assertNotNull(n);
			assertEquals(expected[flag], n.flags);
		}
	}
}
