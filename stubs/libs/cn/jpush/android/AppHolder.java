// Stand-in for the JPush SDK's AppHolder: the application context the push client runs in.
package cn.jpush.android;

import android.content.Context;

public class AppHolder {
	public static Context appContext;
}
