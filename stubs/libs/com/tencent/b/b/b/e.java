// Stand-in for the WeChat SDK's api (IWXAPI) and the WeChat client behind it: a registered app's
// share request is accepted and answered, as WeChat does, by an intent to the app's
// .wxapi.WXEntryActivity, which hands it to a(intent, handler).
package com.tencent.b.b.b;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class e {
	private static final String ERR_CODE = "wx_resp_err_code";
	/** The image of the last share WeChat took, as PNG bytes. */
	public static byte[] sharedImage;
	private final Context context;
	private final String appId;
	private boolean registered;

	e(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** registerApp */
	public boolean a(String appId) {
		registered = this.appId.equals(appId);
		return registered;
	}

	/** sendReq: shares the message's image; -5 (unsupported) when it holds none. */
	public boolean a(a req) {
		if (!registered)
			return false;
		q message = req instanceof j ? ((j) req).b : null;
		int errCode = message != null && message.e != null && message.e.a != null ? 0 : -5;
		Log.d("WeChat", "share " + req.a_3 + " answered " + errCode);
		if (errCode == 0)
			sharedImage = message.e.a;
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(ERR_CODE, errCode);
		context.startActivity(intent);
		return true;
	}

	/** handleIntent: passes WeChat's answer to the handler. */
	public boolean a(Intent intent, f handler) {
		if (intent == null || !intent.hasExtra(ERR_CODE))
			return false;
		b resp = new b();
		resp.a = intent.getIntExtra(ERR_CODE, 0);
		handler.a(resp);
		return true;
	}
}
