package com.solrania.cuptime.sync;

import android.content.Context;

import com.b.a.a.a;
import com.b.a.a.j;
import com.solrania.cuptime.database.UserLoader;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsApiClient {
	private j params;
	private a client = new a();
	public ApiListener listener = null;

	public void login(Context context) {
		this.params = new j();
		this.params.a("openid", AppMode.openId);
		this.params.a("stoken", AppMode.sToken);
		this.params.a("sendtime", AppMode.getSendTime());
		this.params.a("stype", "1");
		this.params.a("uname", AppMode.getUserName());
		this.params.a("token", AppConstants.appKey);

		this.client.a(8000);
		client.a("http://cloud.example/api/snsapi/login", this.params,
				new LoginResponseHandler(this, context));
	}

	public void bindAccount(Context context, String staus) {
		new UserLoader().loadActiveUser(context);
		this.params = new j();
		this.params.a("uid", UserSession.uid);
		this.params.a("openid", AppMode.openId);
		this.params.a("stoken", AppMode.sToken);
		this.params.a("sendtime", AppMode.getSendTime());
		this.params.a("stype", staus);
		this.params.a("token", AppConstants.appKey);

		this.client.a(8000);
		client.a("http://cloud.example/api/snsapi/bound", this.params,
				new BindResponseHandler(this, context));
	}

	public void reportDrinking(Context context, JSONObject json) {
		LocalDataStore.loadPlatformInfo(context);
		LocalDataStore.loadUserInfo(context);
		LocalDataStore.loadWaterInfo(context);
		this.params = new j();
		this.params.a("access_token", AppMode.sToken);
		this.params.a("oauth_consumer_key", "YOUR_QQ_APP_ID");
		this.params.a("openid", AppMode.openId);
		this.params.a("pf", "qzone");
		try {
			this.params.a("time", AppMode.formatDate(json
					.getString("date")));
			this.params.a("total_water", json.getString("water"));
			this.params.a("drink_detail", json.getString("drinkdata"));
			this.params.a("water_goal", AppMode.waterGoal);
			this.params.a("cup_count", AppMode.cupCount);
			this.params.a("score", json.getString("score"));
			this.params.a("score_detail", AppMode.score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.client.a(8000);
		client.a("https://openmobile.qq.com/v3/health/report_drinking", this.params, new ReportResponseHandler(this));
	}

	public void queryBound(Context context) {
		new UserLoader().loadActiveUser(context);
		this.params = new j();
		this.params.a("uid", UserSession.uid);
		this.params.a("token", AppConstants.appKey);
		this.client.a(8000);
		client.a("http://cloud.example/api/snsapi/get-bound", this.params, new BoundQueryHandler(this, context));
	}
}
