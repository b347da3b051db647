/*
 * Closes the picker popup without reporting a value; wired to the date picker's cancel button.
 */
package com.solrania.cuptime.view;

import android.view.View;

class PopupDismissClickListener implements View.OnClickListener {
    final PickerPopupWindow popup;

    PopupDismissClickListener(final PickerPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onClick(final View view) {
        this.popup.dismiss();
    }
}
