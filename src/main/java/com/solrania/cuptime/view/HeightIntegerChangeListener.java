/*
 * Turns the integer wheel's position into the popup's whole-number value.
 */
package com.solrania.cuptime.view;

class HeightIntegerChangeListener implements OnWheelChangedListener {
    final PickerPopupWindow popup;

    HeightIntegerChangeListener(final PickerPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onChanged(final WheelView wheelView, final int n, final int n2) {
        // Index 0 is minValue; for example, minValue 100 and index 70 give 170.
        this.popup.integerPart = this.popup.minValue + n2;
    }
}
