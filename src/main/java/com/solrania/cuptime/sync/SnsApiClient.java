/*
 * Posts QQ account requests (login, bind, bound query) to the cloud server and drinking reports to
 * the QQ open server, each with an 8-second timeout and a response handler that applies the reply.
 * Every method builds fresh parameters from the static state in AppMode and UserSession, so that
 * state must be loaded first. bindAccount and queryBound load the active user themselves, and
 * reportDrinking reloads the platform, user and water info.
 */
package com.solrania.cuptime.sync;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solrania.cuptime.database.UserLoader;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsApiClient {
	/**
	 * Rebuilt at the start of each request method; because the holder hands out a single instance,
	 * all callers share it.
	 */
	private RequestParams params;
	private AsyncHttpClient client = new AsyncHttpClient();
	public ApiListener listener = null;

	public void login(Context context) {
		this.params = new RequestParams();
		this.params.put("openid", AppMode.openId);
		this.params.put("stoken", AppMode.sToken);
		this.params.put("sendtime", AppMode.getSendTime());
		this.params.put("stype", "1");
		this.params.put("uname", AppMode.getUserName());
		this.params.put("token", AppConstants.appKey);

		// 8000 ms, set before each post on the one shared client.
		this.client.setTimeout(8000);
		client.post(AppConstants.cloudServer + "/api/snsapi/login", this.params,
				new LoginResponseHandler(this, context));
	}

	public void bindAccount(Context context, String stype) {
		new UserLoader().loadActiveUser(context);
		this.params = new RequestParams();
		this.params.put("uid", UserSession.uid);
		this.params.put("openid", AppMode.openId);
		this.params.put("stoken", AppMode.sToken);
		this.params.put("sendtime", AppMode.getSendTime());
		this.params.put("stype", stype);
		this.params.put("token", AppConstants.appKey);

		this.client.setTimeout(8000);
		client.post(AppConstants.cloudServer + "/api/snsapi/bound", this.params,
				new BindResponseHandler(this, context));
	}

	public void reportDrinking(Context context, JSONObject json) {
		// These loads fill sToken, openId, waterGoal and score from their tables, when those
		// tables have rows, before the values are read below.
		LocalDataStore.loadPlatformInfo(context);
		LocalDataStore.loadUserInfo(context);
		LocalDataStore.loadWaterInfo(context);
		this.params = new RequestParams();
		this.params.put("access_token", AppMode.sToken);
		this.params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
		this.params.put("openid", AppMode.openId);
		this.params.put("pf", "qzone");
		// A missing key in json throws JSONException here; the fields added before it stay, and
		// the request is still posted.
		try {
			this.params.put("time", AppMode.formatDate(json
					.getString("date")));
			this.params.put("total_water", json.getString("water"));
			this.params.put("drink_detail", json.getString("drinkdata"));
			this.params.put("water_goal", AppMode.waterGoal);
			this.params.put("cup_count", AppMode.cupCount);
			this.params.put("score", json.getString("score"));
			this.params.put("score_detail", AppMode.score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.client.setTimeout(8000);
		client.post(AppConstants.qqOpenServer + "/v3/health/report_drinking", this.params, new ReportResponseHandler(this));
	}

	public void queryBound(Context context) {
		// Loads the active user so that UserSession.uid is current before it is sent.
		new UserLoader().loadActiveUser(context);
		this.params = new RequestParams();
		this.params.put("uid", UserSession.uid);
		this.params.put("token", AppConstants.appKey);
		this.client.setTimeout(8000);
		client.post(AppConstants.cloudServer + "/api/snsapi/get-bound", this.params, new BoundQueryHandler(this, context));
	}
}
