/*
 * Dismisses the dialog it was built with when clicked and leaves the pairing screen's scan and
 * connection state unchanged.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SetPairingInformation activity;
    private final Dialog dialog;

    DismissClickListener(SetPairingInformation setPairingInformation, Dialog dialog) {
        this.activity = setPairingInformation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View paramView) {
        this.dialog.dismiss();
    }
}
