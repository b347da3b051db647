// Stand-in for the JPush SDK's PushMessage: a pushed message, with the fields NotificationHelper reads.
package cn.jpush.android.data;

import android.content.Context;

import cn.jpush.android.util.HttpUtils;

import java.io.Serializable;
import java.util.List;

public class PushMessage implements Serializable {
	public String msgId;
	public String notificationId;
	public String title;
	public String ticker;
	public String extra;
	public String extraUrl;
	public boolean extraLoaded;
	public String appPackage;
	public String msgType;
	public int iconType;
	public int notificationFlag;
	public int defaultsType;
	public boolean customStyleEnabled;
	public boolean showAsNotification;
	public List<String> actions;
	public String fileUrl;
	public int downloadType = -1;
	public String largeIconUrl;
	public String largeIconPath;
	public boolean largeIconDownloaded;
	public String smallIconUrl;
	public String smallIconPath;

	/** A plain message opens the app; a rich one opens its page. */
	public boolean isActivityIntent() {
		return false;
	}

	/** Fetches the message's extra from extraUrl; null when it cannot be had. */
	public static PushMessage loadExtra(Context context, PushMessage message) {
		byte[] bytes = HttpUtils.download(message.extraUrl, 5, 5000L, 4);
		if (bytes == null)
			return null;
		message.extra = new String(bytes);
		return message;
	}
}
