// Stand-in for the JPush SDK's PreferenceUtils: the push client's settings.
package cn.jpush.android.util;

import android.content.Context;

public class PreferenceUtils {
	public static int getInt(Context context, String key, int defaultValue) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getInt(key, defaultValue);
	}
}
