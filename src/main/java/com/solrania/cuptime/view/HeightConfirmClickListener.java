/*
 * Confirms the height picker, sending the chosen whole and decimal parts to the listener under its
 * unit.
 */
package com.solrania.cuptime.view;

import android.view.View;

class HeightConfirmClickListener implements View.OnClickListener {
    final PickerPopupWindow popup;
    private final String unit;

    HeightConfirmClickListener(final PickerPopupWindow popup, final String unit) {
        super();
        this.popup = popup;
        this.unit = unit;
    }

    @Override
    public void onClick(final View view) {
        // The two parts are joined with nothing between them; for example, 170 and ".5" give
        // "170.5".
        this.popup.listener.onPicked(this.unit, new StringBuilder(String.valueOf(this.popup.integerPart)).append(this.popup.decimalText).toString());
        this.popup.dismiss();
    }
}
