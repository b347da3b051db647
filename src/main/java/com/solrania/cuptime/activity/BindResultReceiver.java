/*
 * Reacts to the bind-result broadcast by marking the owning login-setup screen as bound,
 * refreshing its button and showing a toast.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.util.AppUtils;

class BindResultReceiver extends BroadcastReceiver {
    final SetPlatformLogin activity;

    BindResultReceiver(SetPlatformLogin setPlatformLogin) {
        this.activity = setPlatformLogin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.solrania.get_bind")) {
            // Set before updateButton runs, so the refresh reads the new bind state of 2.
            this.activity.bindState = 2;
            this.activity.updateButton();
            AppUtils.showToast("绑定成功", this.activity);
        }
    }
}
