package com.solrania.cuptime.sync;

import android.content.Context;

import com.b.a.a.i;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BoundQueryHandler extends i {
	private final Context context;
	final SnsApiClient apiClient;

	BoundQueryHandler(SnsApiClient apiClient, Context context) {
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
			if (response.has("uinfo")) {
				JSONArray childJson = response.getJSONArray("uinfo");
				JSONObject json = childJson.getJSONObject(0);
				AppMode.sToken = json.getString("sns_token");
				AppMode.openId = json.getString("sns_openid");
				String syncTime = json.getString("sns_time");
				LocalDataStore.savePlatformInfo(context, syncTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
