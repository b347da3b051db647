// Stand-in for the Weibo SDK's WeiboShareSDK: makes the share api for an app key.
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class q {
	public static i a(Context context, String appKey) {
		return new i(context, appKey);
	}
}
