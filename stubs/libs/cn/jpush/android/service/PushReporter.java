// Stand-in for the JPush SDK's PushReporter: reports what became of a message (logged here).
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public class PushReporter {
	public static void report(String msgId, int code, Context context) {
		Log.i("PushReporter", msgId + ": " + code);
	}
}
