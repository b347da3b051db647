/*
 * Closes the firmware update screen whichever dialog button is pressed, because the button index
 * is never checked.
 */
package com.solrania.cuptime.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final SetFirmwareUpdate activity;

    ExitDialogListener(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        this.activity.finish();
    }
}
