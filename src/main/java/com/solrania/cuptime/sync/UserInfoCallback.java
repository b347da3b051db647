package com.solrania.cuptime.sync;

import android.os.Message;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

class UserInfoCallback implements b {
	final QqLoginManager manager;

	@Override
	public void a(Object response) {
		Message message = new Message();
		message.obj = response;
		message.what = 0;
		manager.handler.sendMessage(message);
	}

	@Override
	public void a(d arg1) {

	}

	@Override
	public void a() {
	}

	UserInfoCallback(QqLoginManager manager) {
		this.manager = manager;
	}

}
