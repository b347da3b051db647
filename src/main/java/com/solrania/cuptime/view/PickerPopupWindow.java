/*
 * Full-screen popup shown at the bottom of the screen that hosts one of three pickers: a
 * year-month-day wheel picker, a whole-plus-half-unit height or weight picker, or a tappable list
 * of scene or physical items. Callers set the layout with setLayoutId, call show to inflate it,
 * then call the matching init method, which looks up views in the inflated content. The
 * package-private selection fields are shared state: the wheel and list listeners write them as
 * the user moves, and the confirm listeners read them, hand the result to the PickerListener and
 * dismiss.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PickerPopupWindow extends PopupWindow
{
    /**
     * Months with 31 days, held as unpadded strings because lookups use String.valueOf of the
     * month number.
     */
    private String[] longMonths;
    /**
     * Lowest selectable year; YearWheelChangeListener also reads it to turn a wheel index back
     * into a year.
     */
    int minYear;
    /**
     * Months with 30 days; February is in neither array, so it falls through to the leap-year
     * test.
     */
    private String[] shortMonths;
    final List longMonthList;
    final List shortMonthList;
    private Context appContext;
    private View anchorView;
    private int maxValue;
    private int layoutId;
    int minValue;
    private int maxYear;
    private View contentView;
    private Context context;
    /**
     * Receives the confirmed value; set through setSelectionListener before any confirm button is
     * pressed.
     */
    PickerListener listener;
    /**
     * Fractional part of the height picker, as text such as ".0" or ".5".
     */
    String decimalText;
    int selectedYear;
    /**
     * Month and day are kept as two-digit strings such as "03", so the confirm listener can join
     * them directly.
     */
    String selectedMonth;
    String selectedDay;
    String selectedScene;
    String selectedPhysical;
    String[] physicalItems;
    String[] sceneItems;
    /**
     * Whole-number part of the height or weight value.
     */
    int integerPart;

    public PickerPopupWindow(final Context context, final View anchorView) {
        super();
        this.longMonths = new String[] { "1", "3", "5", "7", "8", "10", "12" };
        this.shortMonths = new String[] { "4", "6", "9", "11" };
        this.longMonthList = Arrays.asList(this.longMonths);
        this.shortMonthList = Arrays.asList(this.shortMonths);
        this.decimalText = "";
        this.selectedYear = 0;
        this.selectedMonth = "";
        this.selectedDay = "";
        this.selectedScene = "";
        this.selectedPhysical = "";
        this.listener = null;
        this.appContext = MyApplication.getAppContext();
        // Both item arrays are read once here; the list rows and PickerItemClickListener index
        // them by position.
        this.physicalItems = this.appContext.getResources().getStringArray(R.array.physical_items);
        this.sceneItems = this.appContext.getResources().getStringArray(R.array.scene_items);
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        // Inflates whatever layoutId holds, so setLayoutId must be called first; every init method
        // reads contentView, so show must run before them.
        this.contentView = View.inflate(this.context, this.layoutId, null);
        this.contentView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.picker_fade_in));
        this.contentView.findViewById(R.id.ll_popup).startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.picker_push_up_in));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the content, or the back key, close the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(this.contentView);
        // Anchored at the bottom of the window that holds anchorView; with MATCH_PARENT in both
        // directions it covers the whole screen.
        this.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
        this.update();
    }

    public void setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
    }

    public void setSelectionListener(final PickerListener listener) {
        this.listener = listener;
    }

    public void initDatePicker(String date) {
        final Button cancelButton = (Button)this.contentView.findViewById(R.id.popupwindow_menu_date_cancel);
        final Button confirmButton = (Button)this.contentView.findViewById(R.id.popupwindow_menu_date_confirm);
        cancelButton.setOnClickListener(new PopupDismissClickListener(this));
        confirmButton.setOnClickListener(new DateConfirmClickListener(this));
        // The year wheel runs from the current year minus 70 up to the current year, which is 71
        // entries.
        this.minYear = Calendar.getInstance().get(Calendar.YEAR) - 70;
        this.maxYear = Calendar.getInstance().get(Calendar.YEAR);
        int year;
        int month;
        int day;
        if (date != null && !date.equals(""))
        {
            if (AppUtils.isValidDate(date))
            {
                year = Integer.parseInt(date.substring(0, date.indexOf("-")));
                month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
            }
            else
            {
                // An invalid date falls back to January 1 of minYear, the same as a null or empty
                // one.
                year = this.minYear;
                day = 1;
                month = 1;
            }
        }
        else {
            year = this.minYear;
            day = 1;
            month = 1;
        }
        // Adds a leading zero for a month or day below 10, so month 3 becomes "03" while day 12
        // gets no prefix.
        String s = "";
        if (month < 10) {
            s = "0";
        }
        String s2 = "";
        if (day < 10) {
            s2 = "0";
        }
        final WheelView yearWheel = (WheelView)this.contentView.findViewById(R.id.years);
        yearWheel.setAdapter(new NumericWheelAdapter(this.minYear, this.maxYear));
        yearWheel.setCyclic(true);
        // Wheel indexes are offsets from the first value: a year 35 above minYear sits at index
        // 35, and month 3 sits at index 2.
        yearWheel.setCurrentItem(year - this.minYear);
        this.selectedYear = year;
        final WheelView monthWheel = (WheelView)this.contentView.findViewById(R.id.month);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(month - 1);
        this.selectedMonth = new StringBuilder(String.valueOf(s)).append(month).toString();
        final WheelView dayWheel = (WheelView)this.contentView.findViewById(R.id.day);
        // number of days of the selected month, February depends on the leap year
        if (this.longMonthList.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        }
        else if (this.shortMonthList.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        }
        else if ((year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        else {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
        }
        dayWheel.setCyclic(true);
        dayWheel.setCurrentItem(day - 1);
        this.selectedDay = new StringBuilder(String.valueOf(s2)).append(day).toString();
        // Listeners are attached only after the initial items and fields are set, so the setup
        // calls fire none of them. The year and month listeners get the other wheels so they can
        // rebuild the day wheel.
        final YearWheelChangeListener yearListener = new YearWheelChangeListener(this, monthWheel, dayWheel);
        final MonthWheelChangeListener monthListener = new MonthWheelChangeListener(this, dayWheel, yearWheel);
        final DayWheelChangeListener dayListener = new DayWheelChangeListener(this);
        yearWheel.addChangingListener(yearListener);
        monthWheel.addChangingListener(monthListener);
        dayWheel.addChangingListener(dayListener);
    }

    public void initHeightPicker(final String unit, final String value) {
        final Button button = (Button)this.contentView.findViewById(R.id.popupwindow_menu_height_cancel);
        final Button button2 = (Button)this.contentView.findViewById(R.id.popupwindow_menu_height_confirm);
        final TextView textView = (TextView)this.contentView.findViewById(R.id.popupwindow_menu_height_text);
        button.setOnClickListener(new PickerCancelClickListener(this));
        button2.setOnClickListener(new HeightConfirmClickListener(this, unit));
        // Any unit other than "cm" is treated as kilograms, with a range of 40 to 120 instead of
        // 130 to 200.
        if (unit.equals("cm")) {
            textView.setText(this.context.getString(R.string.height_cm));
            this.minValue = 130;
            this.maxValue = 200;
        }
        else {
            textView.setText(this.context.getString(R.string.weight_kg));
            this.minValue = 40;
            this.maxValue = 120;
        }
        int integerValue;
        int decimalValue;
        if (value != null && !value.equals("")) {
            // A value that passes this AppUtils check is split at its first dot, so "170.5" gives
            // 170 and 5; otherwise the whole part starts at minValue with ".0".
            if (AppUtils.isValidDate(value)) {
                integerValue = Integer.parseInt(value.substring(0, value.indexOf(".")));
                decimalValue = Integer.parseInt(value.substring(value.indexOf(".") + 1, value.length()));
            }
            else {
                integerValue = this.minValue;
                decimalValue = 0;
            }
        }
        else {
            integerValue = this.minValue;
            decimalValue = 0;
        }
        this.integerPart = integerValue;
        this.decimalText = "." + decimalValue;
        final WheelView view = (WheelView)this.contentView.findViewById(R.id.height);
        view.setAdapter(new NumericWheelAdapter(this.minValue, this.maxValue));
        // The index is the offset from minValue, so 170 with a minValue of 130 is item 40.
        view.setCurrentItem(integerValue - this.minValue);
        view.setCyclic(true);
        final WheelView view2 = (WheelView)this.contentView.findViewById(R.id.cm);
        view2.setLabel(unit);
        final String[] decimals = new String[] { ".0", ".5" };
        view2.setAdapter(new ArrayWheelAdapter(decimals));
        // Only the decimals 0 and 5 map to a wheel item (".0" at index 0, ".5" at index 1); any
        // other value leaves the wheel where it starts.
        if (decimalValue == 0) {
            view2.setCurrentItem(0);
        }
        if (decimalValue == 5) {
            view2.setCurrentItem(1);
        }
        final HeightIntegerChangeListener integerChangeListener = new HeightIntegerChangeListener(this);
        // The decimal listener gets the same array, so it can map a wheel index back to its ".0"
        // or ".5" text.
        final HeightDecimalChangeListener decimalChangeListener = new HeightDecimalChangeListener(this, decimals);
        view.addChangingListener(integerChangeListener);
        view2.addChangingListener(decimalChangeListener);
    }

    public void initScenePicker(final String category, final String value) {
        final ListView listView = (ListView)this.contentView.findViewById(R.id.listview);
        final Button button = (Button)this.contentView.findViewById(R.id.popupwindow_menu_city_cancel);
        final Button button2 = (Button)this.contentView.findViewById(R.id.popupwindow_menu_city_confirm);
        final TextView textView = (TextView)this.contentView.findViewById(R.id.popupwindow_menu_city_text);
        // One map per item under the key "Text", built in array order so that each row's position
        // matches its index in the array.
        final List list = new ArrayList();
        final TextListAdapter adapter = new TextListAdapter(this, this.context, list);
        HashMap<String, String> hashMap;
        if (category.equals("scene")) {
            for (int i = 0; i < this.sceneItems.length; ++i) {
                hashMap = new HashMap<String, String>();
                hashMap.put("Text", "" + this.sceneItems[i]);
                list.add(hashMap);
            }
        }
        else {
            for (int j = 0; j < this.physicalItems.length; ++j) {
                hashMap = new HashMap<String, String>();
                hashMap.put("Text", "" + this.physicalItems[j]);
                list.add(hashMap);
            }
        }
        if (category.equals("scene")) {
            textView.setText(this.context.getString(R.string.mydatainfo_scene));
        }
        else {
            textView.setText(this.context.getString(R.string.mydatainfo_physical));
        }
        // A preset value is stored in both fields; only the field that matches the category is
        // sent on confirm.
        if (value != null && !value.equals("")) {
            this.selectedScene = value;
            this.selectedPhysical = value;
        }
        else if (category.equals("scene")) {
            // With no preset, the first item of the category's array is preselected and the other
            // field is cleared.
            this.selectedScene = this.sceneItems[0];
            this.selectedPhysical = "";
        }
        else {
            this.selectedScene = "";
            this.selectedPhysical = this.physicalItems[0];
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PickerItemClickListener(this, category, textView));
        button.setOnClickListener(new PickerCancelClickListener(this));
        button2.setOnClickListener(new ScenePhysicalConfirmListener(this, category));
    }
}
