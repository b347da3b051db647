/*
 * Robolectric tests that open Main, choose the settings entry of its sliding menu and drive each
 * screen reached from there: profile, water plan, reminder, paired cups, firmware update, about
 * and log-out. Each test starts from setUp's state. That state is a reset CupServer with one
 * registered user, mounted external storage, and that user filled into UserSession and saved.
 * Simulated Cup objects answer the app's Bluetooth frames; tests put them in range, then read back
 * what the app wrote to them, to CupServer's maps and request log, to SharedPreferences and to the
 * local user and bind stores. Each screen is built from the intent the previous click started, so
 * every step also checks which activity the click opened.
 */
package com.solrania.cuptime;

import static com.solrania.cuptime.PairingTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.*;

import com.solrania.cuptime.activity.*;
import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.hosts.Cup;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.AppMode;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The id CupServer.addUser hands back; tests use it as the key into CupServer.users, binds and
	 * avatars.
	 */
	private String uid;
	/**
	 * Set by openSettings; the helper open clicks its views and reads the activities it starts.
	 */
	private Main main;

	@Before
	public void setUp() throws Exception {
		CupServer.start();
		CupServer.reset();
		// Mounted so the screens open normally; firmwareScreenWithoutStorageWarnsAndCloses sets
		// removed storage itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		uid = CupServer.addUser("ann@example.com", "pw", "Ann");
		// The session takes the server's uid, so the app's requests name a user the server knows.
		UserSession.uid = uid;
		UserSession.account = "ann@example.com";
		UserSession.userName = "Ann";
		UserSession.sex = "1";
		UserSession.birthday = "1990-05-12";
		UserSession.height = "165.0";
		UserSession.weight = "56.0";
		UserSession.bindList = "[]";
		// Saved with true; tests later read this user back through loadDefaultUser to see what the
		// screens stored.
		UserSession.saveUser(context, true);
	}

	/** Binds a cup to the user, locally and on the server; it pairs with this phone. */
	private Cup boundCup(String address, String alias, String sn) throws Exception {
		UserSession.hsn = sn;
		UserSession.byName = alias;
		UserSession.saveBindLocal(context);
		// The server list for this uid is created on the first bind, so a second call adds to it;
		// the unbinding tests count its entries.
		CupServer.binds.computeIfAbsent(uid, k -> new ArrayList<>()).add(Map.of("hsn", sn, "byname", alias));
		Cup cup = new Cup(address, alias);
		cup.sn = sn;
		// The Cup stub keeps this as its pairing code and answers an A5 frame with 1 only when the
		// hex of bytes 2 to 7 matches it, ignoring case, otherwise 0.
		cup.code = MyApplication.getInstance().getUserName();
		return cup;
	}

	/** Main with the settings entry of the sliding menu chosen. */
	private void openSettings() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.setting_rank).performClick();
		// Idling runs what the click posted before the queue of started activities is drained.
		shadowOf(Looper.getMainLooper()).idle();
		// Empties every activity started so far, so open() afterwards sees only the one the next
		// click starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
	}

	/** Clicks a view of Main and returns the controller of the activity it started. */
	private <T extends Activity> ActivityController<T> open(int id, Class<T> expected) {
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The screen is built from the very intent Main started, so it gets any extras Main put
		// in.
		return Robolectric.buildActivity(expected, next).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String cell(ListView list, int position, int id) {
		// A fresh row view is asked of the adapter with no view to reuse, so the text comes from
		// the adapter's data, not from a row on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void profileEditedThroughPickersIsSavedWithTheGalleryAvatar() throws Exception {
		openSettings();
		ActivityController<SetUserSettings> controller = open(R.id.my_head_item, SetUserSettings.class);
		SetUserSettings screen = controller.get();
		assertEquals("Ann", text(screen, R.id.set_user_nickname));

		// Nickname, sex, height and scene are changed through the screen's own controls after the
		// edit button.
		screen.findViewById(R.id.loginregiest_edit).performClick();
		((EditText) screen.findViewById(R.id.set_user_nickname)).setText("Anna");
		screen.findViewById(R.id.male_button).performClick();
		screen.findViewById(R.id.set_user_height_button).performClick();
		// The height wheel is set to index 172 - 130 = 42; the assertion below expects 172.0, so
		// index 0 of this wheel is 130.
		View picker = latestPopup().getContentView();
		((WheelView) picker.findViewById(R.id.height)).setCurrentItem(172 - 130);
		picker.findViewById(R.id.popupwindow_menu_height_confirm).performClick();
		screen.findViewById(R.id.set_user_scene_button).performClick();
		// Item 1 of the scene list is clicked; set_user_scene must then show entry 1 of
		// scene_items.
		picker = latestPopup().getContentView();
		((ListView) picker.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.popupwindow_menu_city_confirm).performClick();
		assertEquals("172.0", text(screen, R.id.set_user_height));
		assertEquals(context.getResources().getStringArray(R.array.scene_items)[1], text(screen, R.id.set_user_scene));

		// the avatar: gallery, then the crop's result
		screen.findViewById(R.id.loginregiest_userphoto).performClick();
		// The latest dialog is the avatar chooser; its photo entry starts an ACTION_PICK intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.useravatar_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		controller.pause().stop(); // the gallery in front keeps the edits
		// The pick result is delivered while the screen is stopped, then restart and resume
		// follow, as when the gallery closes.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		controller.restart().resume();
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The gallery result makes the screen start one more activity; it gets back a 150 x 150
		// bitmap in the "data" extra.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		screen.findViewById(R.id.user_button).performClick();
		await(() -> ShadowToast.showedToast(context.getString(R.string.user_info_store_success)));
		Map<String, String> saved = CupServer.users.get(uid);
		assertEquals("Anna", saved.get("uname"));
		// setUp stored sex "1"; after male_button the server holds "0".
		assertEquals("0", saved.get("sex"));
		assertEquals("172.0", saved.get("height"));
		assertTrue(CupServer.avatars.get(uid).length > 0);
		assertTrue(screen.isFinishing());
		// The name is cleared first so the "Anna" checked next can only come from the stored
		// default user.
		UserSession.userName = "";
		UserSession.loadDefaultUser(context);
		assertEquals("Anna", UserSession.userName);
		assertTrue(shadowOf((android.app.Application) context).getBroadcastIntents().stream()
				.anyMatch(i -> "com.solrania.cuptime.save_head_icon_success".equals(i.getAction())));
	}

	@Test
	public void profileSaveRefusedShowsTheServersMessageAndReloads() throws Exception {
		openSettings();
		SetUserSettings screen = open(R.id.my_head_item, SetUserSettings.class).get();
		((EditText) screen.findViewById(R.id.set_user_nickname)).setText("Anna");
		// With the user gone from the server, the save request is refused.
		CupServer.users.remove(uid);
		screen.findViewById(R.id.user_button).performClick();
		// Waits for both the server's message as a toast and the session name going back to the
		// stored "Ann".
		await(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()) && "Ann".equals(UserSession.userName));
	}

	@Test
	public void waterPlanTakesTheCustomAmountAndSavesItOnLeaving() throws Exception {
		UserSession.uid = "other";
		// Stores a second user row, saved with false where setUp passed true; the end of the test
		// checks that only the default user's plan is written.
		UserSession.saveUser(context, false);
		openSettings();
		ActivityController<SetWaterproject> controller = open(R.id.rl_journey_setting, SetWaterproject.class);
		SetWaterproject plan = controller.get();
		plan.findViewById(R.id.plan_toggle).performClick();
		// The toggle reveals the plan layout that holds the amount chooser.
		assertEquals(View.VISIBLE, plan.findViewById(R.id.plan_layout).getVisibility());

		plan.findViewById(R.id.choosewater_under).performClick();
		Intent choose = shadowOf(plan).getNextStartedActivity();
		ChoosewaterQuantity ruler = Robolectric.buildActivity(ChoosewaterQuantity.class, choose).setup().get();
		// The amount is read from the ruler's own text, so the test does not depend on how a
		// scroll of 649 maps to millilitres.
		ruler.onScrollEnd(649f);
		String amount = text(ruler, R.id.choose_water_amount);
		ruler.findViewById(R.id.button_quantity_finish).performClick();
		// The ruler's result code and intent are handed to the plan as the result of the intent it
		// started.
		shadowOf(plan).receiveResult(choose, shadowOf(ruler).getResultCode(), shadowOf(ruler).getResultIntent());
		assertEquals(amount + context.getString(R.string.ml), text(plan, R.id.water_amount));

		// Destroying the screen is what triggers the save checked below.
		controller.pause().stop().destroy();
		// Cleared so the "1" asserted next must come from storage.
		UserSession.plan = "";
		UserSession.loadDefaultUser(context);
		assertEquals("1", UserSession.plan);
		assertEquals(amount, UserSession.planValue);
		try (Cursor other = new DatabaseHelper(context).getReadableDatabase()
				.rawQuery("select plan_value from user_table where uid = 'other'", null)) {
			other.moveToFirst();
			assertNull(other.getString(0)); // only this user's plan is saved
		}

		// off and on again: the amount shown is the one saved
		controller = Robolectric.buildActivity(SetWaterproject.class).setup();
		plan = controller.get();
		plan.findViewById(R.id.plan_toggle).performClick();
		plan.findViewById(R.id.plan_toggle).performClick();
		String shown = text(plan, R.id.water_amount);
		controller.pause().stop().destroy();
		UserSession.loadDefaultUser(context);
		assertEquals(shown, UserSession.planValue + context.getString(R.string.ml));
	}

	@Test
	public void reminderSwitchesBetweenOnAndOffAndTheNextSyncWritesIt() throws Exception {
		Cup cup = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		openSettings();
		SetDrinkRemind remind = open(R.id.rl_remind_setting, SetDrinkRemind.class).get();
		android.content.SharedPreferences prefs = context.getSharedPreferences("remindPreference", Context.MODE_PRIVATE);
		remind.findViewById(R.id.confirm_button).performClick();
		// -1 marks a missing key; the first click stores 0.
		assertEquals(0, prefs.getInt("remind", -1));
		cup.inRange();
		// checkTime is zeroed before a new Main is built; the wait then expects the cup to hold
		// remind 0, which the Cup stub takes from byte 14 of an A0 frame, and to be disconnected.
		context.getSharedPreferences("checkTimePreference", 0).edit().putLong("checkTime", 0).commit();
		Robolectric.buildActivity(Main.class).setup();
		await(() -> cup.remind == 0 && !cup.connected);
		remind.findViewById(R.id.confirm_button).performClick();
		// A second click stores 3 again.
		assertEquals(3, prefs.getInt("remind", -1));
	}

	@Test
	public void unbindingACupResetsItRemovesTheBindAndRefreshesTheList() throws Exception {
		Cup blue = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		boundCup("C0:FF:EE:00:00:0B", "Green", "SN-B");
		openSettings();
		SetPairingInformation pairs = open(R.id.rl_pairing_information, SetPairingInformation.class).get();
		ListView list = pairs.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Blue SN-A", cell(list, 0, R.id.Item_name) + " " + cell(list, 0, R.id.Item_sn));

		// Only a cup in range can be reached over Bluetooth for the reset frame.
		blue.inRange();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.Item_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unbind_no).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		// Byte 1 of each frame is the command; 0xBE makes the Cup stub forget its pairing code.
		assertTrue(blue.frames.stream().anyMatch(f -> (f[1] & 0xFF) == 0xBE));
		assertEquals(context.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, CupServer.binds.get(uid).size());
		// The local bind JSON keeps only the Green cup, SN-B.
		JSONArray local = new JSONArray(UserSession.loadBindJson(context));
		assertEquals(1, local.length());
		assertEquals("SN-B", local.getJSONObject(0).getString("hsn"));
	}

	@Test
	public void unbindingRefusedByTheServerKeepsTheBind() throws Exception {
		Cup blue = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		openSettings();
		SetPairingInformation pairs = open(R.id.rl_pairing_information, SetPairingInformation.class).get();
		ListView list = pairs.findViewById(R.id.device_list);
		// Removing the user makes the server refuse the unbind request.
		CupServer.users.remove(uid);
		blue.inRange();
		list.getAdapter().getView(0, null, list).findViewById(R.id.Item_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unbind_no).performClick();
		await(() -> CupServer.requests.contains("/cuptime/binds/remove-hard"));
		// The pause lets the reply to that request arrive, and idling then runs what the app
		// posted in response before the asserts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new JSONArray(UserSession.loadBindJson(context)).length());
	}

	@Test
	public void addingAnotherCupPairsNamesAndBindsItThenListsBoth() throws Exception {
		boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		Cup red = new Cup("C0:FF:EE:00:00:0C", "NewCup");
		red.sn = "SN-C";
		// Red is in range before Main starts; Blue never is, so Pairing finds exactly one cup.
		red.inRange();
		openSettings();
		ActivityController<SetPairingInformation> controller = open(R.id.rl_pairing_information, SetPairingInformation.class);
		SetPairingInformation pairs = controller.get();
		pairs.findViewById(R.id.pairing_over).performClick();
		Intent next = shadowOf(pairs).getNextStartedActivity();
		assertEquals(Pairing.class.getName(), next.getComponent().getClassName());
		// The list screen is stopped as it is when Pairing comes to the front.
		controller.pause().stop();
		Pairing pairing = Robolectric.buildActivity(Pairing.class, next).setup().get();
		ListView cups = pairing.findViewById(R.id.pairing_devices_list);
		// Scan results are posted to the main looper, so the list fills only after waiting.
		await(() -> cups.getAdapter() != null && cups.getAdapter().getCount() == 1);
		shadowOf(cups).performItemClick(0);
		pairing.findViewById(R.id.connect_button).performClick();
		await(() -> shadowOf(pairing).peekNextStartedActivity() != null);
		CupTimeGetName name = Robolectric.buildActivity(CupTimeGetName.class, shadowOf(pairing).getNextStartedActivity()).setup().get();
		((EditText) name.findViewById(R.id.gtdp_name)).setText("Red");
		name.findViewById(R.id.gtdp_okbtn).performClick();
		await(() -> shadowOf(name).peekNextStartedActivity() != null);
		next = shadowOf(name).getNextStartedActivity();
		assertEquals(SetPairingInformation.class.getName(), next.getComponent().getClassName());
		// The Cup stub takes a new alias from an A2 frame; "Red" shows that the app sent one.
		assertEquals("Red", red.alias);
		assertEquals(2, CupServer.binds.get(uid).size());

		SetPairingInformation back = Robolectric.buildActivity(SetPairingInformation.class, next).setup().get();
		ListView list = back.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());
		// The new cup is listed second, after the one bound before.
		assertEquals("SN-C", cell(list, 1, R.id.Item_sn));
	}

	/** Runs a firmware update on the cup from SetFirmwareUpdate; returns every status text shown. */
	private List<String> updateFirmware(Cup cup, String until) throws Exception {
		openSettings();
		SetFirmwareUpdate screen = open(R.id.rl_other_information, SetFirmwareUpdate.class).get();
		// advertiseAll only reaches LE scans already running, so the cup comes into range after
		// the screen is set up.
		cup.inRange();
		ListView list = screen.findViewById(R.id.firmware_list_view);
		await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		TextView status = row.findViewById(R.id.connection_status);
		List<String> shown = new ArrayList<>();
		// Each text set on the status view is recorded, so progress values such as "100%" can be
		// checked after the run.
		status.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) { shown.add(s.toString()); }
			public void afterTextChanged(Editable s) {}
		});
		// The row passed to the click is the same view the watcher and the wait below read.
		list.performItemClick(row, 0, 0);
		await(() -> status.getText().toString().equals(until));
		return shown;
	}

	@Test
	public void newerFirmwareIsDownloadedAndSentBlockByBlock() throws Exception {
		Cup cup = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		cup.imageVersion = 2; // version 1, image A running: it takes image B
		CupServer.firmwareVersion = 2;
		CupServer.firmwareBlocks = 16;
		List<String> shown = updateFirmware(cup, context.getString(R.string.oad_done));
		// The test only checks that both image files were requested from the server.
		assertTrue(CupServer.requests.contains("/firmware/BIN-A-2.bin"));
		assertTrue(CupServer.requests.contains("/firmware/BIN-B-1.bin"));
		assertTrue(shown.contains("100%"));
		// 16 blocks of 16 bytes each reach the cup: 256 bytes, 64 four-byte words.
		assertEquals(16 * 16, cup.image.size());
		// Version 2 with low bit 1 gives 5; the cup takes the new header once block index 15
		// arrives, since 15 + 1 == 64 / 4.
		assertEquals(2 * 2 + 1, cup.imageVersion);
	}

	@Test
	public void firmwareNotNewerLeavesTheCupAsItIs() throws Exception {
		Cup cup = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		cup.imageVersion = 4; // version 2 on the cup, the server has 2
		CupServer.firmwareVersion = 2;
		updateFirmware(cup, context.getString(R.string.no_new_firmware));
		assertFalse(CupServer.requests.contains("/firmware/BIN-A-2.bin"));
		// No block was written, so the image stream stays empty.
		assertEquals(0, cup.image.size());
	}

	@Test
	public void firmwareImageFollowsTheCupsLowBitAndTheBlockCountTheHeaderLength() throws Exception {
		Cup cup = boundCup("C0:FF:EE:00:00:0A", "Blue", "SN-A");
		cup.imageVersion = 3; // version 1, image B running: it takes image A
		CupServer.firmwareVersion = 3;
		CupServer.firmwareBlocks = 24;
		updateFirmware(cup, context.getString(R.string.oad_done));
		// Version 3 with low bit 0 gives 6.
		assertEquals(3 * 2, cup.imageVersion);
		// 24 blocks give 384 bytes, a header length of 96 words, so block index 23 makes the new
		// header current.
		assertEquals(24 * 16, cup.image.size());
	}

	@Test
	public void firmwareScreenWithoutStorageWarnsAndCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openSettings();
		ActivityController<SetFirmwareUpdate> screen = open(R.id.rl_other_information, SetFirmwareUpdate.class);
		// The warning is the latest toast as soon as the screen is set up.
		assertEquals(context.getString(R.string.no_sdcard_warning), ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();
	}

	@Test
	public void aboutShowsTheVersionAndOpensWebsiteAndShop() {
		openSettings();
		SetAbout about = open(R.id.rl_rank_setting, SetAbout.class).get();
		assertEquals("1.0", text(about, R.id.version));
		about.findViewById(R.id.about_website).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		// The website click starts ACTION_VIEW on the vendor's site address.
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example/", web.getAction() + " " + web.getDataString());
		about.findViewById(R.id.about_shop).performClick();
		assertEquals("http://shop.vendor.example/", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void logOutClearsTheUserAndQqAndOpensWelcomeWhileCancelOnlyCloses() {
		AppMode.openId = "OPENID";
		AppMode.sToken = "TOKEN";
		// Stores the platform info that the log-out must clear.
		LocalDataStore.savePlatformInfo(context, "1000");
		openSettings();

		main.findViewById(R.id.register_btn).performClick();
		PopupWindow popup = latestPopup();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// The first popup's btn_pick_photo only dismisses it; no activity starts.
		assertFalse(popup.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.register_btn).performClick();
		latestPopup().getContentView().findViewById(R.id.button_ok).performClick();
		assertEquals(CreateWelcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Confirming the log-out opens CreateWelcome and finishes Main.
		assertTrue(main.isFinishing());
		// No default user remains after the log-out.
		assertFalse(UserSession.loadDefaultUser(context));
		// openId is dirtied first, so the "" checked next must be the cleared stored value.
		AppMode.openId = "x";
		LocalDataStore.loadPlatformInfo(context);
		assertEquals("", AppMode.openId);
	}
}
