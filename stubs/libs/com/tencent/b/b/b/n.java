// Stand-in for the WeChat SDK's factory (WXAPIFactory): makes the api for an app id.
package com.tencent.b.b.b;

import android.content.Context;

public class n {
	public static e a(Context context, String appId, boolean checkSignature) {
		return new e(context, appId);
	}
}
