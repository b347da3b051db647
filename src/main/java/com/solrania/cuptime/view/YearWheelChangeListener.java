/*
 * Reacts to the year wheel. It records the new year and rebuilds the day wheel's range, because
 * the length of February depends on the year.
 */
package com.solrania.cuptime.view;

class YearWheelChangeListener implements OnWheelChangedListener
{
    final PickerPopupWindow popup;
    private final WheelView dayWheel;
    private final WheelView monthWheel;

    YearWheelChangeListener(final PickerPopupWindow popup, final WheelView monthWheel, final WheelView dayWheel) {
        super();
        this.popup = popup;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
    }

    @Override
    public void onChanged(final WheelView wheelView, final int n, final int n2) {
        // The new index is an offset from minYear, so index 35 gives minYear plus 35.
        final int n3 = this.popup.minYear + n2;
        // The month index plus one gives the unpadded month number the lists hold, so index 1 is
        // "2", which falls through to the leap-year test. Only the day adapter is replaced;
        // selectedDay keeps its earlier value.
        if (this.popup.longMonthList.contains(String.valueOf(this.monthWheel.getCurrentItem() + 1))) {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        }
        else if (this.popup.shortMonthList.contains(String.valueOf(this.monthWheel.getCurrentItem() + 1))) {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        }
        else if ((n3 % 4 != 0 || n3 % 100 == 0) && n3 % 400 != 0) {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        else {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
        }
        this.popup.selectedYear = n3;
    }
}
