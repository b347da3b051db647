/*
 * Keeps the popup's decimal text in step with the decimal wheel.
 */
package com.solrania.cuptime.view;

class HeightDecimalChangeListener implements OnWheelChangedListener {
    final PickerPopupWindow popup;
    private final String[] decimals;

    HeightDecimalChangeListener(final PickerPopupWindow popup, final String[] decimals) {
        super();
        this.popup = popup;
        this.decimals = decimals;
    }

    @Override
    public void onChanged(final WheelView wheelView, final int n, final int n2) {
        // n2 is the new item index, so the wheel's items must line up with the decimals array.
        this.popup.decimalText = this.decimals[n2];
    }
}
