// Stand-in for the JPush SDK's Logger2; the calls without text carry nothing to log.
package cn.jpush.android.util;

import android.util.Log;

public class Logger2 {
	public static void verbose() {}
	public static void debug() {}
	public static void info() {}
	public static void warn() {}
	public static void error() {}
	public static void exception() {}
	public static void failure() {}

	public static void debug(String tag, String text) {
		Log.d(tag, text);
	}

	public static void warn(String tag, String text) {
		Log.w(tag, text);
	}
}
