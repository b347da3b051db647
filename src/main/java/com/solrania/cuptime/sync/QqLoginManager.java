package com.solrania.cuptime.sync;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.connect.a_2;
import com.tencent.tauth.c;

import org.json.JSONObject;

public class QqLoginManager {
	public Activity activity;
	public c tencent;
	public JSONObject loginInfo;
	public JSONObject userInfo;
	public DataReadyListener listener = null;

	Handler handler = new LoginMessageHandler(this);
	private a_2 connect;

	public QqLoginManager(Activity activity) {
		this.activity = activity;
		this.tencent = c.a("YOUR_QQ_APP_ID",
				activity);
	}

	public void login() {
		if (!tencent.a()) {
			AuthorizeCallback callback = new AuthorizeCallback(this,this);
			tencent.a(activity, "all", callback);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			tencent.a(activity);
			requestUserInfo();
		}
	}

	public void setListener(DataReadyListener listener1) {
		this.listener = listener1;
	}

	public void requestUserInfo() {
		if (tencent != null) {
			if (tencent.a()) {
				UserInfoCallback userInfoCallback = new UserInfoCallback(this);
				connect = new a_2(activity, tencent.c());
				connect.a(userInfoCallback);
			}
		}
	}
}
