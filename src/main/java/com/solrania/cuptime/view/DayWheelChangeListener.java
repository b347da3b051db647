/*
 * Keeps the popup's selectedDay in step with the day wheel, stored as a two-digit string.
 */
package com.solrania.cuptime.view;

class DayWheelChangeListener implements OnWheelChangedListener {
    final PickerPopupWindow popup;

    DayWheelChangeListener(final PickerPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onChanged(final WheelView wheelView, final int n, final int n2) {
    	// Wheel index 0 is day 1, so index 4 gives "05" and index 9 gives "10".
    	int nn = n2+1;
    	String s = "";
      if(nn<10){
      	s = "0";
      }
      
        this.popup.selectedDay = new StringBuilder(s).append(nn).toString();
    }
}
