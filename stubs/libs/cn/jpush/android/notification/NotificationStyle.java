// Stand-in for the JPush SDK's NotificationStyle: builds a custom-style message notification
// (the ticker as its text); its tag is the message's content type.
package cn.jpush.android.notification;

import android.app.Notification;

import cn.jpush.android.AppHolder;

import java.util.Map;

public class NotificationStyle {
	private final String tag;

	NotificationStyle(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public Notification build(String ticker, Map<String, String> extras) {
		return new Notification.Builder(AppHolder.appContext)
				.setSmallIcon(android.R.drawable.sym_action_email)
				.setTicker(ticker)
				.setContentText(ticker)
				.build();
	}
}
