/*
 * Posts a notification titled Cuptime with the need_sync text whenever the notify_action broadcast
 * arrives. Tapping it opens Main and dismisses it.
 */
package com.solrania.cuptime.broadcastReceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;

public class NotifyBroadcastReceiver extends BroadcastReceiver{

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.solrania.cuptime.notify_action")){
			String title = "Cuptime";
			String text = context.getString(R.string.need_sync);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notifyIntent = new Intent(context,Main.class);
			// NEW_TASK is needed because a receiver's context has no activity task to start Main
			// in.
			notifyIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
			// each post.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification notify = new Notification.Builder(context)       
	                .setContentTitle(title)       
	                .setContentText(text)       
	                .setSmallIcon(R.drawable.notify)       
	                .setAutoCancel(true)       
	                .setDefaults(Notification.DEFAULT_SOUND)       
	                .setContentIntent(contentIntent)       
	                .build();       
	        // The fixed id 0 makes each broadcast replace the earlier notification rather than add
	        // another.
	        nm.notify(0, notify);       
		}
	}

}
