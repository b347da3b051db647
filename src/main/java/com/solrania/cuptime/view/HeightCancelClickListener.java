package com.solrania.cuptime.view;

import android.view.View;

class HeightCancelClickListener implements View.OnClickListener {
    final PickerPopupWindow popup;

    HeightCancelClickListener(final PickerPopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onClick(final View view) {
        this.popup.dismiss();
    }
}
