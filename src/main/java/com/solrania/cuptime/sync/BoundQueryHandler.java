/*
 * Handles the reply to a bound-account query: when uinfo is present, its first entry supplies the
 * token and openid kept in AppMode plus the sync time, and all three are written to the platform
 * table.
 */
package com.solrania.cuptime.sync;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BoundQueryHandler extends JsonHttpResponseHandler {
	private final Context context;
	final SnsApiClient apiClient;

	BoundQueryHandler(SnsApiClient apiClient, Context context) {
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
			if (response.has("uinfo")) {
				JSONArray uinfo = response.getJSONArray("uinfo");
				// An empty uinfo array makes this throw JSONException, which is caught below and
				// leaves AppMode untouched.
				JSONObject json = uinfo.getJSONObject(0);
				AppMode.sToken = json.getString("sns_token");
				AppMode.openId = json.getString("sns_openid");
				String syncTime = json.getString("sns_time");
				// Runs after the two assignments because savePlatformInfo reads openId and sToken
				// from AppMode.
				LocalDataStore.savePlatformInfo(context, syncTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
