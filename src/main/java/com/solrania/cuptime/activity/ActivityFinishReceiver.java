package com.solrania.cuptime.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityFinishReceiver extends BroadcastReceiver {
    private Activity activity;

    public ActivityFinishReceiver(Activity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if ("com.solrania.cuptime.destroy_activity".equals(paramIntent.getAction())) {
            this.activity.finish();
        } else if ("com.solrania.cuptime.destroy_activity".equals(paramIntent.getAction())) {
            this.activity.finish();
        }
    }
}
