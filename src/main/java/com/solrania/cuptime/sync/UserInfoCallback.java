/*
 * Passes the QQ user-info result to the manager's handler as a what-0 message; error and cancel do
 * nothing, so no data-ready call follows them.
 */
package com.solrania.cuptime.sync;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class UserInfoCallback implements IUiListener {
	final QqLoginManager manager;

	@Override
	public void onComplete(Object response) {
		Message message = new Message();
		message.obj = response;
		message.what = 0;
		manager.handler.sendMessage(message);
	}

	@Override
	public void onError(UiError error) {

	}

	@Override
	public void onCancel() {
	}

	UserInfoCallback(QqLoginManager manager) {
		this.manager = manager;
	}

}
