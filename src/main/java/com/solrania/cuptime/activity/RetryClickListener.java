/*
 * Restarts the search for the chosen cup. It clears the Bluetooth service's connected address,
 * turns scanning back on, closes the dialog and shows the progress dialog.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final SetPairingInformation activity;
    private final Dialog dialog;

    RetryClickListener(SetPairingInformation setPairingInformation, Dialog dialog) {
        this.activity = setPairingInformation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.app.bleService.connectedAddress = null;
        this.activity.app.bleService.setScanning(true);
        this.dialog.dismiss();
        this.activity.progressDialog.show();
    }
}
