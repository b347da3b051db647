package com.solrania.cuptime.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.broadcastReceiver.NotifyBroadcastReceiver;

/** The sync reminder: one alarm that tells NotifyBroadcastReceiver to post the need_sync notification. */
public class AlarmUtils {

	/** Sets the reminder to go off after delayMillis, replacing the one set before. */
	public static void scheduleAlarm(Context context, long delayMillis) {
		Intent intent = new Intent(context, NotifyBroadcastReceiver.class);
		intent.setAction("com.solrania.cuptime.notify_action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
	}
}
