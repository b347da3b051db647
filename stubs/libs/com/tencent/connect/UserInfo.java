// Stand-in for the Tencent QQ SDK's user info request, UserInfo: answers the signed-in user's nickname
// and avatar address, made from the session's openid (the avatar under AppConstants.qqOpenServer).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrania.cuptime.util.AppConstants;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final JSONObject token;

	public UserInfo(Context context, JSONObject token) {
		this.token = token;
	}

	/** answers ret, nickname and figureurl_qq_2 on the main thread */
	public void getUserInfo(final IUiListener listener) {
		// Built locally; the real SDK fetches this over the network.
		final JSONObject answer = new JSONObject();
		try {
			String openid = token.getString("openid");
			answer.put("ret", 0);
			answer.put("nickname", "QQ" + openid.substring(0, 6).toLowerCase());
			answer.put("figureurl_qq_2", AppConstants.qqOpenServer + "/avatar/" + openid + ".png");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(answer);
			}
		});
	}
}
