/*
 * After QQ authorization succeeds, logs an elapsed-realtime timestamp and asks the manager to
 * fetch the user's profile, which continues the login chain.
 */
package com.solrania.cuptime.sync;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

class AuthorizeCallback extends BaseLoginCallback {
	AuthorizeCallback(QqLoginManager manager) {
		super(manager);
	}

	@Override
	protected void onSuccess(JSONObject response) {
		Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
		manager.requestUserInfo();
	}

}
