/*
 * Runs QQ login as a chain: login starts SDK authorization with AuthorizeCallback, or, if the
 * session is still valid, goes straight to requestUserInfo. The UserInfoCallback from that request
 * posts the profile to handler, and LoginMessageHandler saves it and reports to the listener. The
 * public fields are the state those callbacks share.
 */
package com.solrania.cuptime.sync;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QqLoginManager {
	public Activity activity;
	public Tencent tencent;
	public JSONObject loginInfo;
	public JSONObject userInfo;
	public DataReadyListener listener = null;

	/**
	 * Uses the no-argument Handler constructor, so the manager must be built on a thread with a
	 * Looper, and messages are handled on that thread.
	 */
	Handler handler = new LoginMessageHandler(this);
	private UserInfo qqUserInfo;

	public QqLoginManager(Activity activity) {
		this.activity = activity;
		this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				activity);
	}

	public void login() {
		if (!tencent.isSessionValid()) {
			AuthorizeCallback callback = new AuthorizeCallback(this);
			tencent.login(activity, "all", callback);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			tencent.a(activity);
			// On this path loginInfo is not set again, so LoginMessageHandler saves whatever it
			// held before.
			requestUserInfo();
		}
	}

	public void setListener(DataReadyListener listener) {
		this.listener = listener;
	}

	public void requestUserInfo() {
		if (tencent != null) {
			if (tencent.isSessionValid()) {
				UserInfoCallback userInfoCallback = new UserInfoCallback(this);
				qqUserInfo = new UserInfo(activity, tencent.getQQToken());
				qqUserInfo.getUserInfo(userInfoCallback);
			}
		}
	}
}
