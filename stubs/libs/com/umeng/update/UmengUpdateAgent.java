// Stand-in for Umeng's UmengUpdateAgent: logs the update check it is asked for.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		// Never offers updates.
		Log.d("UmengUpdateAgent", "update check for " + context.getPackageName());
	}
}
