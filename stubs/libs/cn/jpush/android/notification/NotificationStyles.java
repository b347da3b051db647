// Stand-in for the JPush SDK's NotificationStyles: the style for a message's content type.
package cn.jpush.android.notification;

public class NotificationStyles {
	public static NotificationStyle create(String contentType) {
		return new NotificationStyle(contentType);
	}

	/** The stand-in's styles all sound. */
	public static boolean isNoSound(String contentType) {
		return false;
	}
}
