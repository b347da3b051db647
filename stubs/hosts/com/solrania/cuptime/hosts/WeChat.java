// Stand-in for the WeChat client app (package com.tencent.mm) on the phone, for the real WeChat SDK:
// install() puts the app and its entry activity in Robolectric's package manager; answer() takes the share
// request the SDK started towards that activity and answers it as WeChat does, through the SDK's own channel
// (MMessageActV2), with an intent to the sending app's .wxapi.WXEntryActivity that the SDK's handleIntent reads.
package com.solrania.cuptime.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.robolectric.RuntimeEnvironment;

public class WeChat {

	/** The image of the last share WeChat took, as the SDK sent it. */
	public static byte[] sharedImage;

	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME));
	}

	/**
	 * Answers the next request started towards WeChat: a shared image is taken (ERR_OK), a message without one
	 * is refused (ERR_UNSUPPORT). False when no request was started.
	 */
	public static boolean answer() {
		Application app = RuntimeEnvironment.getApplication();
		Intent request = shadowOf(app).getNextStartedActivity();
		if (request == null || request.getComponent() == null
				|| !ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME.equals(request.getComponent().getClassName()))
			return false;
		SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.transaction = req.transaction;
		resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
		if (req.message != null && req.message.mediaObject instanceof WXImageObject) {
			sharedImage = ((WXImageObject) req.message.mediaObject).imageData;
			resp.errCode = BaseResp.ErrCode.ERR_OK;
		}
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
		args.content = request.getStringExtra(ConstantsAPI.CONTENT);
		args.bundle = bundle;
		return MMessageActV2.send(app, args);
	}
}
