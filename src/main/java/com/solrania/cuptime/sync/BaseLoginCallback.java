package com.solrania.cuptime.sync;

import com.solrania.cuptime.util.DialogUtils;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONObject;

class BaseLoginCallback implements b{
	final QqLoginManager manager;
    BaseLoginCallback(QqLoginManager manager){
    	this.manager = manager;
    }
	protected void onSuccess(JSONObject response){
		
	}
	@Override
	public void a(Object response) {
		manager.loginInfo = (JSONObject) response;
		onSuccess((JSONObject) response);
	}

	@Override
	public void a(d arg1) {
		DialogUtils.dismissDialog();
	}

	@Override
	public void a() {
		DialogUtils.dismissDialog();
	}

}
