/*
 * Robolectric tests that drive the home cup and chart, the slide-out menu, the day histogram, the
 * summary and the habit-history share screen against data saved through CurrentDataDao and
 * WaterRecordStore. Before each test, signIn writes a signed-in user with a 1920 ml plan into the
 * static UserSession fields and saves it. Most tests then call storeRecords and build Main. The
 * helpers idle the main looper after each click, so posted work has run before a view is read. The
 * checks that a guide shows only once build a second activity, which proves that the dismissal
 * outlives the first screen.
 */
package com.solrania.cuptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrania.cuptime.activity.HomeHistogram;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.home.HomeFragment;
import com.solrania.cuptime.home.SettingsFragment;
import com.solrania.cuptime.home.SummaryFragment;
import com.solrania.cuptime.hosts.ShadowPngBitmap;
import com.solrania.cuptime.hosts.WeChat;
import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.ActivityStack;
import com.solrania.cuptime.util.DateUtils;
import com.solrania.cuptime.util.UserRecord;
import com.solrania.cuptime.view.BarChartView;
import com.solrania.cuptime.view.DrinkChartView;
import com.solrania.cuptime.view.WaterProgressView;
import com.solrania.cuptime.wxapi.WXEntryActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/**
	 * JUnit builds a new instance for each test, so this holds the date at the start of that test;
	 * the test seeds today's record and compares the history row against it.
	 */
	private final String today = DateUtils.todayDate();

	@Before
	public void signIn() {
		// These UserSession fields are static and shared by every test in the run, so each one is
		// set again here rather than inherited from an earlier test.
		UserSession.uid = "u7";
		UserSession.account = "ann";
		UserSession.weight = "70";
		UserSession.planValue = "1920";
		UserSession.bindList = "[]";
		UserSession.saveUser(RuntimeEnvironment.getApplication(), true);
		// Static flag: it is reset so that a value left by another test cannot stop the home
		// screen reloading.
		HomeFragment.suppressReload = false;
	}

	/**
	 * Builds one day in the shape the store takes: the score wrapped as a one-element array string
	 * such as "[85]", and the numbers as strings, all saved under serial "SN1". The band test
	 * saves the same date again and again and expects only the latest values, so a second save for
	 * a date replaces the first.
	 */
	private static void record(String date, int score, int sum, String drinks) throws Exception {
		JSONObject day = new JSONObject().put("date", date).put("score", "[" + score + "]")
				.put("score_average", score + "").put("water_drink", drinks).put("water_drink_sum", sum + "");
		WaterRecordStore.saveRecord(RuntimeEnvironment.getApplication(), day, "SN1");
	}

	/** Today 960 ml (50 % of 1920), score 85; two earlier days. */
	private void storeRecords() throws Exception {
		// Today's live data gives 960 ml drunk; against the 1920 plan the home cup expects 960 *
		// 100 / 1920 = 50 percent.
		CurrentDataDao.saveCurrentData(RuntimeEnvironment.getApplication(), new JSONObject().put("time", "10:00")
				.put("date", today).put("waterleft", "100").put("waterdrink", "960").put("current_score", "85")
				.put("temperature", "30").put("battery", "90"), "SN1");
		// With today's record this makes three days, oldest first: the histogram and the bar
		// lookup treat index 0 as 2024-03-01 and index 2 as today.
		record("2024-03-01", 72, 1440, "[0,240]");
		record("2024-03-02", 58, 480, "[0,480]");
		record(today, 85, 960, "[0,120,0,360]");
	}

	/**
	 * Runs every task queued on the paused main looper, such as fragment transactions and posted
	 * reloads.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the container's last child, so that if the screen adds a fresh view on reload, the
	 * newest one is the one checked.
	 */
	private static <T extends View> T child(Main main, int containerId, Class<T> type) {
		ViewGroup container = (ViewGroup) main.findViewById(containerId);
		return type.cast(container.getChildAt(container.getChildCount() - 1));
	}

	/**
	 * The fragment now in the main container, which tells which menu entry is active.
	 */
	private static Object content(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_layout_container);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Draws the view and counts the points of every path it drew. */
	private static int pathPoints(View view) {
		// The shadow canvas records each path drawn; summing their points lets two draws of the
		// same view be compared. A path that kept growing between draws would give a larger count
		// the second time.
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		int points = 0;
		for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++)
			points += ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(i))).getPoints().size();
		return points;
	}

	@Test
	public void homeShowsTodaysCupAndChartAndTheGuideOnce() throws Exception {
		storeRecords();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		WaterProgressView cup = child(main, R.id.cupImageLayout, WaterProgressView.class);
		assertEquals(960, cup.getDrink());
		assertEquals(85, cup.getScore());
		assertEquals(50, cup.getPerce());
		DrinkChartView chart = child(main, R.id.waterChartContainer, DrinkChartView.class);
		assertEquals(150f, chart.getDotted_text(), 0.01);
		assertEquals(pathPoints(chart), pathPoints(chart)); // a redraw draws the same fill

		// The guide takes three taps: it must still be visible before each one and be gone after
		// the third.
		View guide = main.findViewById(R.id.HomeGuideLayout);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, guide.getVisibility());
			guide.performClick();
		}
		assertEquals(View.GONE, guide.getVisibility());
		// A new Main starts with the guide hidden, so the dismissal was stored and not just kept
		// in the first activity.
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.HomeGuideLayout).getVisibility());
	}

	@Test
	public void menuSwitchesTheContent() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		// The menu starts closed. The remind tab opens it, and picking an entry swaps the fragment
		// and closes it again.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.remindHomeTab);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.summary_rank);
		assertTrue(content(main) instanceof SummaryFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.setting_rank);
		assertTrue(content(main) instanceof SettingsFragment);
		click(main, R.id.home_rank);
		assertTrue(content(main) instanceof HomeFragment);
	}

	/** Taps the histogram bar of the given record as a finger would, the screen drawn. */
	private static void tapBar(HomeHistogram histogram, int index) {
		// Drawing the whole window first runs the chart's onDraw, as the lookup test also does,
		// before the tap asks for a bar.
		View decor = histogram.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		ViewGroup container = (ViewGroup) histogram.findViewById(R.id.histogram_containerview);
		BarChartView chart = (BarChartView) container.getChildAt(0);
		float unit = histogram.getResources().getDimension(R.dimen.cm);
		float bar = histogram.getResources().getDimension(R.dimen.bar_width);
		float scrollX = ((View) container.getParent()).getScrollX();
		// Lands 2.4 cm units plus two bar widths into the slot of the given bar, slots being 6.3
		// units wide, less the parent's horizontal scroll. For index 2 that is 12.6u + 2.4u + 2
		// bar - scrollX.
		float x = unit * 6.3f * index + 2.4f * unit - scrollX + 2 * bar;
		// Half the height above the 1.5-unit label strip, plus 19.6 bar widths.
		float y = (chart.getHeight() - 1.5f * unit) / 2 + 19.6f * bar;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap, not a drag.
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void pickDay(ActivityController<Main> controller, int index) {
		Main main = controller.get();
		// The date button starts HomeHistogram for a result, and the request is captured so the
		// result can be routed back to it.
		click(main, R.id.historyHistory);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Main is stopped as it would be while covered. The result is delivered before restart and
		// resume, the same order the platform uses, so onActivityResult runs before onResume.
		controller.pause().stop();
		HomeHistogram histogram = Robolectric.buildActivity(HomeHistogram.class, request.intent).setup().get();
		tapBar(histogram, index);
		// A tap on a bar must finish the histogram at once; its result code and intent are then
		// handed to Main.
		assertTrue(histogram.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(histogram).getResultCode(),
				shadowOf(histogram).getResultIntent());
		controller.restart().resume();
		idle();
	}

	@Test
	public void historyTapShowsThatDayThenToday() throws Exception {
		storeRecords();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		idle();
		// Index 0 is 2024-03-01: 1440 ml against the 1920 plan gives 1440 * 100 / 1920 = 75
		// percent, and the score is 72.
		pickDay(controller, 0);
		assertEquals("2024-03-01", ((TextView) main.findViewById(R.id.historyHistory)).getText().toString());
		WaterProgressView cup = child(main, R.id.cupImageLayout, WaterProgressView.class);
		assertEquals(1440, cup.getDrink());
		assertEquals(72, cup.getScore());
		assertEquals(75, cup.getPerce());
		assertEquals(100f, child(main, R.id.waterChartContainer, DrinkChartView.class).getDotted_text(), 0.01);

		// Index 2 is today, so the date button shows the "today" string, not a date, and the cup
		// goes back to 960 ml.
		pickDay(controller, 2);
		assertEquals(main.getString(R.string.today), ((TextView) main.findViewById(R.id.historyHistory)).getText().toString());
		assertEquals(960, child(main, R.id.cupImageLayout, WaterProgressView.class).getDrink());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Switches to the summary directly through switchContent, without going through the menu.
	 */
	private static Main openSummary() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		main.switchContent(new SummaryFragment());
		idle();
		return main;
	}

	@Test
	public void summaryAveragesRatesAndRefreshes() throws Exception {
		storeRecords();
		Main main = openSummary();
		// Averages over the three stored days: (1440 + 480 + 960) / 3 = 960 ml, and (72 + 58 + 85)
		// / 3 = 71.67, shown as 71, so the fraction is dropped. A score of 71 gives three stars,
		// the good text and the not-good advice.
		assertEquals("960 ml", text(main, R.id.summaryVolume));
		assertEquals("71", text(main, R.id.summaryScore));
		assertEquals(3f, ((RatingBar) main.findViewById(R.id.summaryRating)).getRating(), 0);
		assertEquals(main.getString(R.string.ratingGood) + " " + main.getString(R.string.ratingFootnote),
				text(main, R.id.summaryRatingTxt));
		assertEquals(main.getString(R.string.QualityNotGood), text(main, R.id.summaryAdvice));

		// A fourth day of 1920 ml with score 97, picked up by refresh: 4800 / 4 = 1200 ml and 312
		// / 4 = 78.
		record("2024-03-03", 97, 1920, "[1920]");
		click(main, R.id.refresh);
		assertEquals("1200 ml", text(main, R.id.summaryVolume));
		assertEquals("78", text(main, R.id.summaryScore));
	}

	@Test
	public void ratingBandsAndAdviceFollowTheAverageScore() throws Exception {
		Main main = openSummary();
		// With no records the summary shows zeros, one star and the fail text rather than failing
		// on an empty list.
		assertEquals("0 ml", text(main, R.id.summaryVolume));
		assertEquals("0", text(main, R.id.summaryScore));
		assertEquals(1f, ((RatingBar) main.findViewById(R.id.summaryRating)).getRating(), 0);
		assertTrue(text(main, R.id.summaryRatingTxt).startsWith(main.getString(R.string.ratingFail) + " "));
		assertEquals(main.getString(R.string.QualityNotGood), text(main, R.id.summaryAdvice));

		// Each pair is a score and the stars it should give, testing both sides of the edges at
		// 60, 80 and 90. The advice switches to good from 80 on.
		int[][] bands = { { 59, 1 }, { 60, 2 }, { 79, 3 }, { 80, 4 }, { 89, 4 }, { 90, 5 } };
		int[] texts = { R.string.ratingFail, R.string.ratingPass, R.string.ratingGood, R.string.ratingNice,
				R.string.ratingNice, R.string.ratingExcellent };
		for (int i = 0; i < bands.length; i++) {
			// Rewrites the one stored day, so the average equals that day's score.
			record("2024-03-01", bands[i][0], 1000, "[1000]");
			click(main, R.id.refresh);
			assertEquals(bands[i][1], ((RatingBar) main.findViewById(R.id.summaryRating)).getRating(), 0);
			assertTrue(text(main, R.id.summaryRatingTxt).startsWith(main.getString(texts[i]) + " "));
			assertEquals(main.getString(bands[i][0] >= 80 ? R.string.QualityGood : R.string.QualityNotGood),
					text(main, R.id.summaryAdvice));
		}
	}

	@Test
	public void histogramLookupFindsTheBarUnderTheTap() throws Exception {
		storeRecords();
		List<UserRecord> records = WaterRecordStore.loadAllRecords(RuntimeEnvironment.getApplication());
		BarChartView chart = new BarChartView(RuntimeEnvironment.getApplication(), records);
		// A 200 by 100 chart. The bars sit above a 1.5-unit label strip whose top is base, and
		// each record owns a 6.3-unit slot starting at 0.
		chart.layout(0, 0, 200, 100);
		chart.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		float unit = chart.getResources().getDimension(R.dimen.cm);
		float base = 100 - 1.5f * unit;
		// itemAt returns the record object itself, found at the left edge of slot 0 on the base
		// line, near the right of slot 1 at the top, and inside slot 2 halfway up.
		assertSame(records.get(0), chart.itemAt(0, base));
		assertSame(records.get(1), chart.itemAt(6.3f * unit + 4.7f * unit, 0));
		assertSame(records.get(2), chart.itemAt(12.6f * unit + 2f * unit, base / 2));
		assertNull(chart.itemAt(5.5f * unit, base / 2)); // gap between bars
		assertNull(chart.itemAt(2f * unit, base + 0.5f * unit)); // below the bars, on the labels
		// The fourth slot, from 18.9 units, has no record when three are stored, so the lookup
		// gives null rather than an index out of range.
		assertNull(chart.itemAt(18.9f * unit + 2f * unit, base / 2)); // right of the last bar
	}

	private static ActivityController<WXEntryActivity> openHabitHistory() {
		Main main = openSummary();
		// The share tab on the summary starts WXEntryActivity, which is then built from that very
		// intent.
		click(main, R.id.summaryShareTab);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	@Test
	public void habitHistoryListsNewestFirstAndGuidesOnce() throws Exception {
		storeRecords();
		WXEntryActivity history = openHabitHistory().get();
		ListView list = (ListView) history.findViewById(R.id.habithistory_listview);
		// Three rows, newest first: row 0 is today with its 960 ml.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(today, ((TextView) first.findViewById(R.id.ItemTalent)).getText().toString());
		assertEquals("960 ml", ((TextView) first.findViewById(R.id.ItemAverly)).getText().toString());
		// Without WeChat.install and the zh qualifier used by the share test, the share button
		// stays hidden here.
		assertEquals(View.GONE, history.findViewById(R.id.share_layout).getVisibility());

		// Like the home guide: three taps hide the button and the dark top layer.
		View next = history.findViewById(R.id.habithistory_guide_button);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
		}
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.habithistory_guide_black_top).getVisibility());
		// Built with no intent, a second screen still hides the guide, so the dismissal was
		// persisted.
		WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.habithistory_guide_button).getVisibility());
	}

	private static PopupWindow openShareMenu(WXEntryActivity history) {
		click(history, R.id.share_layout);
		// The popup is taken from the application shadow, which keeps the most recent one shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	private static void assertSize(View screen, byte[] png) {
		Bitmap shared = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Compared as "WxH" strings, so a failure shows both dimensions at once.
		assertEquals(screen.getWidth() + "x" + screen.getHeight(), shared.getWidth() + "x" + shared.getHeight());
	}

	@Test
	@Config(qualifiers = "zh", shadows = ShadowPngBitmap.class)
	public void habitHistorySharesTheScreenshotToWeChatAndWeibo() throws Exception {
		storeRecords();
		// The screenshot file is deleted first, so its existence after the menu opens shows that
		// opening the menu wrote it to external storage, which is marked mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File screenShot = new File(UserSession.cupImageDir + "screenShot.png");
		screenShot.delete();
		WeChat.install();
		ActivityController<WXEntryActivity> controller = openHabitHistory();
		WXEntryActivity history = controller.get();
		assertEquals(View.VISIBLE, history.findViewById(R.id.share_layout).getVisibility());
		View screen = history.getWindow().getDecorView();

		PopupWindow menu = openShareMenu(history);
		assertTrue(screenShot.exists());
		// The WeChat tap must hand over a PNG the size of the window and close the menu. The reply
		// arrives as a new intent to this same activity and shows the success toast.
		menu.getContentView().findViewById(R.id.pop_share_to_weixin_btn).performClick();
		assertTrue(WeChat.answer());
		assertSize(screen, WeChat.sharedImage);
		assertFalse(menu.isShowing());
		Intent answer = shadowOf(history).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		controller.newIntent(answer);
		assertEquals(history.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		menu = openShareMenu(history);
		// Weibo follows the same path: the menu closes, a reply intent comes back to
		// WXEntryActivity, and the shared image matches the window size.
		menu.getContentView().findViewById(R.id.pop_share_to_weibo_btn).performClick();
		assertFalse(menu.isShowing());
		answer = shadowOf(history).getNextStartedActivity();
		assertNotNull(answer);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		controller.newIntent(answer);
		assertSize(screen, com.sina.weibo.sdk.api.share.IWeiboShareAPI.sharedImage);

		menu = openShareMenu(history);
		// Cancel and a tap on the popup's own content both close the menu, and neither starts an
		// activity.
		menu.getContentView().findViewById(R.id.pop_share_cacel_btn).performClick();
		assertFalse(menu.isShowing());
		menu = openShareMenu(history);
		menu.getContentView().performClick();
		assertFalse(menu.isShowing());
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void backClosesTheMenuThenTwiceExits() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Activity other = Robolectric.buildActivity(HomeHistogram.class).setup().get();
		// Two other screens are put on the app's activity stack: one stays alive, and one is
		// destroyed before the back presses.
		ActivityStack.getInstance(main).addActivity(other);
		ActivityController<HomeHistogram> closed = Robolectric.buildActivity(HomeHistogram.class).setup();
		ActivityStack.getInstance(main).addActivity(closed.get());
		closed.pause().stop().destroy(); // a destroyed screen leaves the stack
		idle();
		main.getSlidingMenu().showMenu();
		// With the menu open, the first back press only closes it and shows no toast.
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Back twice exits: the first press only shows the close tip, and the second finishes Main
		// and every screen still on the stack. The destroyed one is no longer there, so it is not
		// finished again.
		main.onBackPressed();
		assertEquals(main.getString(R.string.tip_closeapp), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(closed.get().isFinishing());
	}
}
