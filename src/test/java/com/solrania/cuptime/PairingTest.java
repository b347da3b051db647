/*
 * Tests of pairing a cup: from the welcome screen to Pairing, by list or by QR name, and on to
 * naming the cup or the paired-elsewhere screen. A Cup object records each frame it receives, and
 * CupServer answers the app. Scanning and connecting run off the main thread, so await alternates
 * idling the main looper with short sleeps until a condition holds. PushTest and QqTest reuse the
 * static helpers here, and setUp clears the static Pairing and UserSession state each test reads.
 */
package com.solrania.cuptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrania.cuptime.activity.CreateAccount;
import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.activity.CupTimeFindThePaired;
import com.solrania.cuptime.activity.CupTimeGetName;
import com.solrania.cuptime.activity.Pairing;
import com.solrania.cuptime.bluetooth.DeviceInfo;
import com.solrania.cuptime.hosts.CameraFeed;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.UserSession;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	/**
	 * Created fresh for each test; it is visible to a scan only after inRange is called.
	 */
	private Cup cup;

	@Before
	public void setUp() {
		cup = new Cup("C0:FF:EE:00:00:01", "MyCup");
		startSignedOut();
		// No serial bound, so the pairing really writes one.
		UserSession.hsn = "";
		Pairing.lastResult = null;
		Pairing.connectedDevice = null;
	}

	/** The server stand-in started and emptied, and no user signed in. */
	static void startSignedOut() {
		CupServer.start();
		CupServer.reset();
		UserSession.uid = "";
		UserSession.defaultFlag = "0";
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart, about ten seconds in all. The looper is idled before
		// each check, so callbacks posted from other threads have run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static Intent awaitStarted(Activity from, Class<?> expected) throws InterruptedException {
		// getNextStartedActivity consumes what it returns, so the one non-null intent is kept in
		// this holder, which the lambda can write to.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** CreateWelcome -> Pairing, as the user taps "pair". */
	private static Pairing openPairing() throws InterruptedException {
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_btn_paircuptime).performClick();
		Intent next = awaitStarted(welcome, Pairing.class);
		return Robolectric.buildActivity(Pairing.class, next).setup().get();
	}

	/** Picks the cup in the list and connects: the cup gets A5, A0, BA, B1 and CupTimeGetName opens. */
	private static Pairing pairFromList(Pairing pairing) throws InterruptedException {
		ListView list = pairing.findViewById(R.id.pairing_devices_list);
		// Waits for exactly one entry, since the scan fills the list asynchronously.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("MyCup", ((DeviceInfo) list.getAdapter().getItem(0)).getAlias());
		shadowOf(list).performItemClick(0);
		pairing.findViewById(R.id.connect_button).performClick();
		awaitStarted(pairing, CupTimeGetName.class);
		return pairing;
	}

	private void assertPairingFrames() {
		int[] commands = new int[cup.frames.size()];
		for (int i = 0; i < commands.length; i++)
			commands[i] = cup.frames.get(i)[1] & 0xFF;
		// Exactly these four commands, in this order, and no others.
		assertArrayEquals(new int[]{0xA5, 0xA0, 0xBA, 0xB1}, commands);
		assertEquals(cup.sn, UserSession.hsn);
		// After pairing, the bound serial is the cup's, and the cup holds the app's user name as
		// its code.
		assertEquals(MyApplication.getInstance().getUserName(), cup.code);
	}

	@Test
	public void pairFromListShowsCupsThenPairsTheOnePicked() throws Exception {
		Pairing pairing = openPairing();
		// no cup in range: after the scan the empty-list notice shows
		View none = pairing.findViewById(R.id.device_count);
		// With no cup in range, the scan ends with the empty-list notice shown.
		await(() -> none.getVisibility() == View.VISIBLE);

		cup.inRange();
		ListView list = pairing.findViewById(R.id.pairing_devices_list);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, none.getVisibility());

		pairFromList(pairing);
		assertPairingFrames();
	}

	@Test
	public void pairByQrCodeConnectsTheCupOfThatName() throws Exception {
		// Two cups advertise, so the connection must go to the one whose name the QR code carried.
		new Cup("C0:FF:EE:00:00:02", "OtherCup").inRange();
		cup.inRange();
		Pairing pairing = openPairing();
		pairing.findViewById(R.id.bind_mode_button).performClick();
		assertEquals(View.VISIBLE, pairing.findViewById(R.id.pairing_scan_layout).getVisibility());

		CameraFeed.show(pairing, "MyCup");
		// The camera result is stored as the scanned name before any cup is matched.
		await(() -> "MyCup".equals(Pairing.lastResult));
		Cup.advertiseAll();
		awaitStarted(pairing, CupTimeGetName.class);
		assertPairingFrames();
		assertEquals(cup.address, Pairing.connectedDevice.getAddress());
	}

	@Test
	public void cupPairedToAnotherPhoneOpensFindThePaired() throws Exception {
		// A code that is not the app's user name marks the cup as bound to another phone, which
		// sends the flow to CupTimeFindThePaired.
		cup.code = "0123456789ab";
		cup.inRange();
		Pairing pairing = openPairing();
		ListView list = pairing.findViewById(R.id.pairing_devices_list);
		await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		pairing.findViewById(R.id.connect_button).performClick();

		Intent next = awaitStarted(pairing, CupTimeFindThePaired.class);
		CupTimeFindThePaired paired = Robolectric.buildActivity(CupTimeFindThePaired.class, next).setup().get();
		paired.findViewById(R.id.findded_btn_done).performClick();
		assertTrue(paired.isFinishing());
	}

	@Test
	public void nameTheCupCountsUtf8BytesAndWritesIt() throws Exception {
		cup.inRange();
		Pairing pairing = pairFromList(openPairing());
		CupTimeGetName name = Robolectric.buildActivity(CupTimeGetName.class).setup().get();
		EditText edit = name.findViewById(R.id.gtdp_name);
		View ok = name.findViewById(R.id.gtdp_okbtn);
		int sent = cup.frames.size();

		// A name of only spaces counts as empty.
		edit.setText("  ");
		ok.performClick();
		assertEquals(name.getString(R.string.tip_enter_name), ShadowToast.getTextOfLatestToast());
		// five characters, but 15 bytes in UTF-8: too long for the cup
		edit.setText("水杯水杯水");
		ok.performClick();
		assertEquals(name.getString(R.string.tip_name_rule), ShadowToast.getTextOfLatestToast());
		// A rejected name sends no frame to the cup.
		assertEquals(sent, cup.frames.size());

		// 12 bytes exactly are taken
		edit.setText("水杯水杯");
		ok.performClick();
		awaitStarted(pairing, CreateAccount.class);
		assertEquals("水杯水杯", cup.alias);
		// The write frame is 14 bytes, two more than the 12 bytes of the name.
		assertEquals(14, cup.frames.get(sent).length);
		assertEquals("水杯水杯", UserSession.byName);
	}
}
