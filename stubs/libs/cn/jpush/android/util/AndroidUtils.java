// Stand-in for the JPush SDK's AndroidUtils.
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.PushMessage;

public class AndroidUtils {
	/** No silence time can be set through this stand-in. */
	public static boolean isQuietTime(Context context) {
		return false;
	}

	/** The intent a tapped message notification starts: the app's launcher. */
	public static Intent buildLaunchIntent(Context context, PushMessage message, boolean isBroadcast) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static boolean isComponentRegistered(Context context, String className) {
		try {
			context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
