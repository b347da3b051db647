// Stand-in for the JPush SDK's NotificationHandler: shows a notification once its picture is downloaded
// (msg.what is the notification id, msg.obj the picture's path or null).
package cn.jpush.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NotificationHandler extends Handler {
	private final Notification notification;
	private final NotificationManager manager;

	public NotificationHandler(Looper looper, Notification notification, NotificationManager manager) {
		super(looper);
		this.notification = notification;
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null)
			notification.largeIcon = BitmapFactory.decodeFile((String) msg.obj);
		manager.notify(msg.what, notification);
	}
}
