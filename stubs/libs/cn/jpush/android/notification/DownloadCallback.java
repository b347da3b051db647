// Stand-in for the JPush SDK's DownloadCallback: hands a finished download to the NotificationHandler.
package cn.jpush.android.notification;

import android.os.Handler;

import cn.jpush.android.data.PushMessage;

public class DownloadCallback {
	private final Handler handler;
	private final int notificationId;

	public DownloadCallback(Handler handler, int notificationId, PushMessage message) {
		this.handler = handler;
		this.notificationId = notificationId;
	}

	/** path is the saved file, null when the download failed. */
	public void onDownloaded(String path) {
		handler.obtainMessage(notificationId, path).sendToTarget();
	}
}
