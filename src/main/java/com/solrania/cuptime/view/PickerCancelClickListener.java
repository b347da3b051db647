/*
 * Closes the picker popup without reporting anything; used by the cancel buttons of the height
 * picker and the list picker.
 */
package com.solrania.cuptime.view;

import android.view.View;

class PickerCancelClickListener implements View.OnClickListener {
    final PickerPopupWindow listener;

    PickerCancelClickListener(final PickerPopupWindow listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        this.listener.dismiss();
    }
}
