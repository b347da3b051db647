// Stand-in for the Weibo SDK's IWeiboShareAPI and the Weibo client behind it (this stand-in is the
// installed client): a registered app's share request is accepted and answered by an intent back to
// the sending activity, which hands it to handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IWeiboShareAPI {
	private static final String ERR_CODE = "weibo_resp_err_code";
	/** The image of the last share Weibo took, as PNG bytes. */
	public static byte[] sharedImage;
	private final Context context;
	private final String appKey;
	private boolean registered;

	IWeiboShareAPI(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public boolean isWeiboAppInstalled() {
		// Always true here; the real SDK checks whether the Weibo client is installed.
		return true;
	}

	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
	}

	public boolean checkEnvironment(boolean showDownloadDialog) {
		return isWeiboAppInstalled();
	}

	public boolean registerApp() {
		registered = appKey != null && appKey.length() > 0;
		return registered;
	}

	/** Shares the message's image; 2 (failed) when it holds none. */
	public boolean sendRequest(SendMultiMessageToWeiboRequest req) {
		if (!registered)
			return false;
		int errCode = req.multiMessage != null && req.multiMessage.imageObject != null
				&& req.multiMessage.imageObject.hasImage() ? 0 : 2;
		Log.d("Weibo", "share " + req.transaction + " answered " + errCode);
		if (errCode == 0)
			sharedImage = req.multiMessage.imageObject.imageData;
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(ERR_CODE, errCode);
		context.startActivity(intent);
		return true;
	}

	/** Passes Weibo's answer to the handler. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(ERR_CODE))
			return false;
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(ERR_CODE, 0);
		handler.onResponse(resp);
		return true;
	}
}
