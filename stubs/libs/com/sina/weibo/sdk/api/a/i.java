// Stand-in for the Weibo SDK's IWeiboShareAPI and the Weibo client behind it (this stand-in is the
// installed client): a registered app's share request is accepted and answered by an intent back to
// the sending activity, which hands it to a(intent, handler).
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class i {
	private static final String ERR_CODE = "weibo_resp_err_code";
	/** The image of the last share Weibo took, as PNG bytes. */
	public static byte[] sharedImage;
	private final Context context;
	private final String appKey;
	private boolean registered;

	i(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/** isWeiboAppInstalled */
	public boolean a() {
		return true;
	}

	/** registerWeiboDownloadListener */
	public void a(f listener) {
	}

	/** checkEnvironment */
	public boolean a(boolean showDownloadDialog) {
		return a();
	}

	/** registerApp */
	public boolean b() {
		registered = appKey != null && appKey.length() > 0;
		return registered;
	}

	/** sendRequest: shares the message's image; 2 (failed) when it holds none. */
	public boolean a(k req) {
		if (!registered)
			return false;
		int errCode = req.b != null && req.b.b != null && req.b.b.hasImage() ? 0 : 2;
		Log.d("Weibo", "share " + req.a + " answered " + errCode);
		if (errCode == 0)
			sharedImage = req.b.b.imageData;
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(ERR_CODE, errCode);
		context.startActivity(intent);
		return true;
	}

	/** handleWeiboResponse: passes Weibo's answer to the handler. */
	public boolean a(Intent intent, h handler) {
		if (intent == null || !intent.hasExtra(ERR_CODE))
			return false;
		e resp = new e();
		resp.a = intent.getIntExtra(ERR_CODE, 0);
		handler.a(resp);
		return true;
	}
}
