/*
 * Reacts to the month wheel by giving the day wheel as many days as the new month has, then stores
 * the month, zero-padded, in the popup's selectedMonth.
 */
package com.solrania.cuptime.view;

class MonthWheelChangeListener implements OnWheelChangedListener
{
    final PickerPopupWindow popup;
    private final WheelView dayWheel;
    private final WheelView yearWheel;

    MonthWheelChangeListener(final PickerPopupWindow popup, final WheelView dayWheel, final WheelView yearWheel) {
        super();
        this.popup = popup;
        this.dayWheel = dayWheel;
        this.yearWheel = yearWheel;
    }

    @Override
    public void onChanged(final WheelView wheelView, final int n, final int n2) {
        // Wheel indexes start at 0, so index 1 is month 2.
        final int n3 = n2 + 1;
        if (this.popup.longMonthList.contains(String.valueOf(n3))) {
            // WheelView.setAdapter pulls the current day back inside a shorter list, so day 31
            // (index 30) becomes day 30.
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        }
        else if (this.popup.shortMonthList.contains(String.valueOf(n3))) {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        }
        else if ((this.yearWheel.getCurrentItem() + this.popup.minYear) % 4 == 0 && (this.yearWheel.getCurrentItem() + this.popup.minYear) % 100 != 0
                || (this.yearWheel.getCurrentItem() + this.popup.minYear) % 400 == 0) {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
        }
        else {
            this.dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }

        String s = "";
        if(n3<10){
        	s = "0";
        }
        
        // Index 2 gives "03"; index 11 gives "12".
        this.popup.selectedMonth = new StringBuilder(s).append(n3).toString();
    }
}
