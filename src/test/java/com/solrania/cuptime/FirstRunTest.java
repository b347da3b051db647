/*
 * Robolectric tests walk the first-run screens: intro pages and welcome, personal data pickers,
 * the water plan and the amount ruler. setUp resets UserSession fields, so each test starts with
 * weight 70, sex 0 and plan 1920 and no user id. Helpers send touch drags, open popup pickers and
 * set WheelView items before pressing confirm. awaitStarted, from PairingTest, returns the next
 * started intent, and the test builds the next activity from that intent by hand.
 */
package com.solrania.cuptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrania.cuptime.PairingTest.awaitStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solrania.cuptime.activity.ChoosewaterQuantity;
import com.solrania.cuptime.activity.CreateIntroduce;
import com.solrania.cuptime.activity.CreateIntroduceActivity;
import com.solrania.cuptime.activity.CreatePersonal;
import com.solrania.cuptime.activity.CreateWaterproject;
import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.hosts.CupServer;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.view.WheelView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Before
	public void setUp() {
		// Weight 70 and plan 1920 are the base for the plan scaling checked after saving personal
		// data.
		UserSession.uid = "";
		UserSession.defaultFlag = "0";
		UserSession.weight = "70";
		UserSession.sex = "0";
		UserSession.planValue = "1920";
	}

	/** Drags the finger on the view from x to x - dx. */
	private static void drag(View view, float x, float dx) {
		// Down, move and up come 100 ms apart at y = 10; a positive dx moves the finger left.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - dx, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker a CreatePersonal button opens (its content view). */
	private static View openPicker(CreatePersonal personal, int button) {
		// The click shows a popup window, and idling lets it appear before the latest popup is
		// read.
		personal.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Date picker (opens on 2013-10-10): year (0 keeps it), the 31st, month index, then yearAfter (0: none). */
	private static String pickDate(CreatePersonal personal, int year, int month, int yearAfter) {
		// Index 0 of the years wheel is the current year minus 70, so a year's index is year -
		// minYear.
		int minYear = Calendar.getInstance().get(Calendar.YEAR) - 70;
		View picker = openPicker(personal, R.id.new_date_boton);
		if (year > 0)
			wheel(picker, R.id.years).setCurrentItem(year - minYear);
		// Index 30 is the 31st, and it is set before the month, so any month shorter than 31 days
		// makes the picker clamp the day.
		wheel(picker, R.id.day).setCurrentItem(30);
		wheel(picker, R.id.month).setCurrentItem(month);
		// Setting the year after the month checks that a later year change clamps the day again.
		if (yearAfter > 0)
			wheel(picker, R.id.years).setCurrentItem(yearAfter - minYear);
		picker.findViewById(R.id.popupwindow_menu_date_confirm).performClick();
		return text(personal, R.id.new_date_text);
	}

	private static WheelView wheel(View picker, int id) {
		return (WheelView) picker.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void introductionPagesWithDotsAndEntersWelcome() throws Exception {
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_txt_aboutcuptime).performClick();
		Intent intro = awaitStarted(welcome, CreateIntroduceActivity.class);
		CreateIntroduceActivity start = Robolectric.buildActivity(CreateIntroduceActivity.class, intro).setup().get();
		CreateIntroduce pages = Robolectric.buildActivity(CreateIntroduce.class, awaitStarted(start, CreateIntroduce.class)).setup().get();

		// The current page's dot is the disabled one: dot 0 on the first page, then dot 1 after a
		// 200-pixel drag to the left.
		ViewGroup dots = pages.findViewById(R.id.ll);
		assertFalse(dots.getChildAt(0).isEnabled());
		drag(pages.findViewById(R.id.SlidingLayout), 250, 200);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		pages.findViewById(R.id.btn_enter).performClick();
		awaitStarted(pages, CreateWelcome.class);
	}

	@Test
	public void personalDataPickersSetTextsAndSaveOpensWaterPlan() throws Exception {
		CreatePersonal personal = Robolectric.buildActivity(CreatePersonal.class).setup().get();
		// Month index 9 is October, which has 31 days, so the 31st stays.
		assertEquals("1990-10-31", pickDate(personal, 1990, 9, 0));

		View picker = openPicker(personal, R.id.new_weight_boton);
		wheel(picker, R.id.height).setCurrentItem(17);
		picker.findViewById(R.id.popupwindow_menu_height_confirm).performClick();
		assertEquals("57.5", text(personal, R.id.new_weight_text));

		picker = openPicker(personal, R.id.new_scene_boton);
		((ListView) picker.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.popupwindow_menu_city_confirm).performClick();
		assertEquals("Outdoors", text(personal, R.id.new_scene_text));

		personal.findViewById(R.id.new_metric_boton).performClick();
		assertEquals("1", UserSession.sex);
		personal.findViewById(R.id.new_imperial_boton).performClick();
		assertEquals("0", UserSession.sex);

		personal.findViewById(R.id.user_btn_saveuser).performClick();
		assertEquals("57.5", UserSession.weight);
		// The plan scales with weight: 57.5 * 1920 / 70 = 1577.14, truncated to 1577.
		assertEquals(String.valueOf((int) (57.5f * 1920 / 70)), UserSession.planValue);
		awaitStarted(personal, CreateWaterproject.class);
	}

	@Test
	public void waterPlanTogglesCustomAmountTakesRulerAmountAndFinishOpensMain() throws Exception {
		CupServer.start();
		UserSession.uid = CupServer.addUser("amy@example.com", "pw", "Amy");
		CreateWaterproject plan = Robolectric.buildActivity(CreateWaterproject.class).setup().get();
		View custom = plan.findViewById(R.id.pro_lay_setquantity);
		assertEquals("1920", text(plan, R.id.pro_txt_totalamount));
		plan.findViewById(R.id.pro_btn_justwatertarget).performClick();
		assertEquals(View.VISIBLE, custom.getVisibility());
		// One press of the target button shows the custom amount section and sets plan to "1"; a
		// second press hides it again.
		assertEquals("1", UserSession.plan);
		plan.findViewById(R.id.pro_btn_justwatertarget).performClick();
		assertEquals(View.GONE, custom.getVisibility());
		((Switch) plan.findViewById(R.id.pro_btn_customreminders)).setChecked(true);
		assertEquals(View.VISIBLE, custom.getVisibility());

		plan.findViewById(R.id.pro_btn_setquantity).performClick();
		Intent toRuler = awaitStarted(plan, ChoosewaterQuantity.class);
		assertEquals(1920, toRuler.getIntExtra("watertAmount", 0));
		ChoosewaterQuantity ruler = Robolectric.buildActivity(ChoosewaterQuantity.class, toRuler).setup().get();
		drag(ruler.findViewById(R.id.calibration), 400, 349);
		assertEquals("2400", text(ruler, R.id.choose_water_amount));
		ruler.findViewById(R.id.button_quantity_finish).performClick();
		// Robolectric does not pass the ruler's result back on its own, so the test hands it to
		// the plan activity.
		shadowOf(plan).receiveResult(toRuler, shadowOf(ruler).getResultCode(), shadowOf(ruler).getResultIntent());
		assertEquals("2400" + plan.getString(R.string.text_ml), text(plan, R.id.pro_txt_quantity));
		assertEquals("2400", UserSession.planValue);

		plan.findViewById(R.id.pro_btn_finish).performClick();
		awaitStarted(plan, Main.class);
		// Weight "70" is the value from setUp, since this test never changes it.
		assertEquals("70", CupServer.users.get(UserSession.uid).get("weight"));
	}

	@Test
	public void datePickerKeepsTheDayWithinMonthLengthAndLeapYears() {
		CreatePersonal personal = Robolectric.buildActivity(CreatePersonal.class).setup().get();
		// Opens on 2013, which is not a leap year, so 31 February becomes the 28th; 2012 and 2000
		// are leap years and give the 29th.
		assertEquals("2013-02-28", pickDate(personal, 0, 1, 0));
		assertEquals("2012-02-29", pickDate(personal, 2012, 1, 0));
		assertEquals("2000-02-29", pickDate(personal, 2000, 1, 0));
		assertEquals("2013-04-30", pickDate(personal, 0, 3, 0));
		// the year changed after the month: 29 February 2012 becomes the 28th in 2013
		assertEquals("2013-02-28", pickDate(personal, 2012, 1, 2013));
	}

	@Test
	public void heightPickerStepsByOneAndByHalf() {
		CreatePersonal personal = Robolectric.buildActivity(CreatePersonal.class).setup().get();
		// opens on 180.5 cm: one step up on the integers, the decimals back to .0
		View picker = openPicker(personal, R.id.new_height_boton);
		WheelView integers = wheel(picker, R.id.height);
		integers.setCurrentItem(integers.getCurrentItem() + 1);
		wheel(picker, R.id.cm).setCurrentItem(0);
		picker.findViewById(R.id.popupwindow_menu_height_confirm).performClick();
		assertEquals("181.0", text(personal, R.id.new_height_text));
		// the integers run 130..200, below 130 comes 200
		picker = openPicker(personal, R.id.new_height_boton);
		// The cm wheel is left as the picker opens it, and the resulting text ends in .5.
		wheel(picker, R.id.height).setCurrentItem(-1);
		picker.findViewById(R.id.popupwindow_menu_height_confirm).performClick();
		assertEquals("200.5", text(personal, R.id.new_height_text));
	}

	@Test
	public void rulerStepsTwentyMlPerTenDp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosewaterQuantity.class).putExtra("watertAmount", 1200);
		ChoosewaterQuantity ruler = Robolectric.buildActivity(ChoosewaterQuantity.class, intent).setup().get();
		// At density 1, pixels dragged equal dp, which the formula below relies on.
		assertEquals(1f, ruler.getResources().getDisplayMetrics().density, 0f);
		View scale = ruler.findViewById(R.id.calibration);
		// 1200 ml starts at offset 227; the amount is (dp + 1) / 10 * 20 + 1200
		drag(scale, 300, 71);
		// Offset 227 + 71 = 298, and (298 + 1) / 10 = 29 with integer division, so 29 * 20 + 1200
		// = 1780.
		assertEquals("1780", text(ruler, R.id.choose_water_amount));
		drag(scale, 300, 1);
		// One more dp gives offset 299, (299 + 1) / 10 = 30, so 30 * 20 + 1200 = 1800.
		assertEquals("1800", text(ruler, R.id.choose_water_amount));
		ruler.findViewById(R.id.button_quantity_finish).performClick();
		// Finish returns the amount under the same "watertAmount" key that the ruler was started
		// with.
		assertEquals(1800, shadowOf(ruler).getResultIntent().getIntExtra("watertAmount", 0));
	}
}
