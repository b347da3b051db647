// Stand-in for the Tencent QQ SDK's entry point, Tencent: a plain sign-in that lets the app's QQ code run.
// The QQ user is the one of this device: the openid comes from the app id and the activity's package,
// the access token from the openid and the scope asked for; the session lasts expires_in seconds.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private final String appId;
	private JSONObject session;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** true while a signed-in session has not expired */
	public boolean isSessionValid() {
		return session != null && System.currentTimeMillis() < expiresAt;
	}

	/** signs in and answers openid, access_token and expires_in on the main thread */
	public void login(Activity activity, String scope, final IUiListener listener) {
		// Signs in with no QQ app or authorization screen, unlike the real SDK, and never calls
		// onError or onCancel.
		String openid = md5(appId + "/" + activity.getPackageName());
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", openid);
			answer.put("access_token", md5(appId + "/" + openid + "/" + scope));
			answer.put("expires_in", String.valueOf(EXPIRES_IN));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		session = answer;
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(answer);
			}
		});
	}

	/** the SDK notes the activity that reuses a valid session; nothing to keep here */
	public void a(Activity activity) {
	}

	public void logout(Context context) {
		session = null;
	}

	/** the session's token (openid, access_token, expires_in) for com.tencent.connect.UserInfo */
	public JSONObject getQQToken() {
		return session;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
