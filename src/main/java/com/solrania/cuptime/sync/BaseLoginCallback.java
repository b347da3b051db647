/*
 * Base QQ SDK listener: on completion it stores the response as the manager's loginInfo and then
 * calls the onSuccess hook that subclasses override; error and cancel only dismiss the dialog, so
 * no later login step runs.
 */
package com.solrania.cuptime.sync;

import com.solrania.cuptime.util.DialogUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class BaseLoginCallback implements IUiListener{
	final QqLoginManager manager;
    BaseLoginCallback(QqLoginManager manager){
    	this.manager = manager;
    }
	protected void onSuccess(JSONObject response){
		
	}
	@Override
	public void onComplete(Object response) {
		manager.loginInfo = (JSONObject) response;
		onSuccess((JSONObject) response);
	}

	@Override
	public void onError(UiError error) {
		DialogUtils.dismissDialog();
	}

	@Override
	public void onCancel() {
		DialogUtils.dismissDialog();
	}

}
