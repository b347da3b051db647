/*
 * Handles the server's reply to a bind request: a msg equal to save-sucess broadcasts
 * com.solrania.get_bind through the context, and any other msg shows a failure toast.
 */
package com.solrania.cuptime.sync;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solrania.cuptime.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BindResponseHandler extends JsonHttpResponseHandler {
	private final Context context;
	final SnsApiClient apiClient;

	BindResponseHandler(SnsApiClient apiClient, Context context) {
		this.apiClient = apiClient;
		this.context = context;
	}

	public void onStart() {
		super.onStart();
	}

	public void onFinish() {
		super.onFinish();
	}

	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
	}

	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		try {
			// toString also accepts a non-string msg; if msg is missing, get throws and the catch
			// only prints it, so neither the broadcast nor the toast happens.
			String bound = response.get("msg").toString();
			if (bound.equals("save-sucess")) {
				Intent intent = new Intent("com.solrania.get_bind");
				context.sendBroadcast(intent);
			}else{
				AppUtils.showToast("绑定失败，请稍后再试!", context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
