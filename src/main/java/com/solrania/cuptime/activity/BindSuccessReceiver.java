/*
 * Sends the user onward after a bind-success broadcast, choosing the next screen from the
 * session's defaultFlag and starting it from the owning name-entry activity.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.storage.UserSession;

class BindSuccessReceiver extends BroadcastReceiver {
    final CupTimeGetName activity;

    BindSuccessReceiver(CupTimeGetName cupTimeGetName) {
        this.activity = cupTimeGetName;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent.getAction().equals("com.solrania.cuptime.bind_success")) {
            Intent localIntent = new Intent();
            // With defaultFlag "1", the progress dialog is dismissed, SetPairingInformation opens
            // and this screen finishes. Any other value opens CreatePersonal and leaves this
            // screen on the back stack.
            if (UserSession.defaultFlag.equals("1")) {
                this.activity.progressDialog.dismiss();
                localIntent.setClass(paramContext, SetPairingInformation.class);
                this.activity.startActivity(localIntent);
                this.activity.finish();
            } else {
                localIntent.setClass(paramContext, CreatePersonal.class);
                this.activity.startActivity(localIntent);
            }
        }
    }
}
