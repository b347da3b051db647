// Stand-in for the JPush SDK's PostNotificationTask: posts a message's notification off the main thread.
package cn.jpush.android.notification;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

public class PostNotificationTask implements Runnable {
	private final Context context;
	private final PushMessage message;

	public PostNotificationTask(Context context, PushMessage message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		NotificationHelper.dispatchMessage(context, message);
	}
}
