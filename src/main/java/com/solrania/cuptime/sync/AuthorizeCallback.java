package com.solrania.cuptime.sync;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

class AuthorizeCallback extends BaseLoginCallback {
	final QqLoginManager manager2;

	AuthorizeCallback(QqLoginManager manager, QqLoginManager manager2) {
		super(manager);
		this.manager2 = manager2;
	}

	@Override
	protected void onSuccess(JSONObject response) {
		Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
		manager2.requestUserInfo();
	}

}
