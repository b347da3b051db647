package com.solrania.cuptime.sync;

import android.content.Context;
import android.content.Intent;

import com.b.a.a.i;
import com.solrania.cuptime.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BindResponseHandler extends i {
	private final Context context;
	final SnsApiClient apiClient;

	BindResponseHandler(SnsApiClient apiClient, Context context) {
		this.apiClient = apiClient;
		this.context = context;
	}

	public void a() {
		super.a();
	}

	public void b() {
		super.b();
	}

	public void a(Throwable paramThrowable, String paramString) {
		super.a(paramThrowable, paramString);
	}

	public void a(JSONObject response) {
		super.a(response);
		try {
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
