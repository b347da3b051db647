/*
 * Runs on the handler's thread with the QQ user info posted by UserInfoCallback; it saves user
 * info, login info and the platform row, then notifies the listener.
 */
package com.solrania.cuptime.sync;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class LoginMessageHandler extends Handler {
	final QqLoginManager manager;

	LoginMessageHandler(QqLoginManager manager) {
		this.manager = manager;
	}

	public void handleMessage(Message msg) {
		// Only what 0 is acted on, which is the value UserInfoCallback sends.
		if (msg.what == 0) {
			this.manager.userInfo = ((JSONObject) msg.obj);
			AppMode.saveUserInfo(this.manager.userInfo);
			AppMode.saveLoginInfo(this.manager.loginInfo);
			LocalDataStore.savePlatformInfo(
					this.manager.activity, AppMode.getSendTime());
			if (this.manager.listener != null)
				this.manager.listener.onDataReady();
		}
	}
}
