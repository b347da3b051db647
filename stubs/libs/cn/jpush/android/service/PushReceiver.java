// Stand-in for the JPush SDK's PushReceiver: a pushed message (extras title, message, msg_id)
// becomes a PushMessage handed to NotificationHelper.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.notification.NotificationHelper;

public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH = "cn.jpush.android.intent.PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMessage message = new PushMessage();
		message.title = intent.getStringExtra("title");
		message.ticker = intent.getStringExtra("message");
		message.msgId = intent.getStringExtra("msg_id");
		NotificationHelper.postNotification(context, message);
	}
}
