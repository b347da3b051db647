/*
 * Closes the activity it was built with when a broadcast arrives with the app's destroy-activity
 * action; broadcasts with any other action are ignored.
 */
package com.solrania.cuptime.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityFinishReceiver extends BroadcastReceiver {
    /**
     * The activity that finish is called on; it is held for as long as the receiver is alive.
     */
    private Activity activity;

    public ActivityFinishReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrania.cuptime.destroy_activity".equals(intent.getAction())) {
            this.activity.finish();
        } else if ("com.solrania.cuptime.destroy_activity".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
