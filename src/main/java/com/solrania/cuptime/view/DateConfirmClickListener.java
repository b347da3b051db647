/*
 * Confirms the date picker. It sends the chosen date to the popup's listener under the key "date",
 * in year-month-day form, and then closes the popup.
 */
package com.solrania.cuptime.view;

import android.view.View;

class DateConfirmClickListener implements View.OnClickListener {
    final PickerPopupWindow popup;

    DateConfirmClickListener(final PickerPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onClick(final View view) {
        // Month and day are already zero-padded, so year 1990 with "03" and "07" gives
        // "1990-03-07".
        this.popup.listener.onPicked("date", new StringBuilder(String.valueOf(this.popup.selectedYear)).append("-").append(this.popup.selectedMonth).append("-").append(this.popup.selectedDay).toString());
        this.popup.dismiss();
    }
}
