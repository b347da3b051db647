/*
 * Handles the cloud server's reply to a QQ-based login. It first clears the default user, then
 * branches on uinfo. With uinfo, the returned profile is copied into UserSession and saved, and
 * Main opens. Without it, the stored platform row and the active user are loaded, only uid is
 * taken from the reply, mode is set to 2 and Pairing opens. Both branches fill the head image,
 * name and account from defaults and then run the head icon step.
 */
package com.solrania.cuptime.sync;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.activity.Pairing;
import com.solrania.cuptime.database.UserLoader;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.task.HeadIconTask;

import org.json.JSONObject;

class LoginResponseHandler extends JsonHttpResponseHandler {
	private final Context context;
	final SnsApiClient apiClient;

	LoginResponseHandler(SnsApiClient apiClient, Context context) {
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
			UserSession.clearDefaultUser(context);
			if (response.has("uinfo")) {
				// getJSONObject throws if uinfo is not an object, and each getString below throws
				// on a missing key, which ends the branch before any activity starts.
				JSONObject childJson = response.getJSONObject("uinfo");
				UserSession.uid = childJson.getString("uid");
				UserSession.birthday = childJson.getString("birthday");
				UserSession.sex = childJson.getString("sex");
				UserSession.weight = childJson.getString("weight");
				UserSession.height = childJson.getString("height");
				UserSession.location = childJson.getString("location");
				// fall back to the default location when it is empty or not a known one
				if ((UserSession.location.equals(""))
						|| (!UserSession.location.equals(context.getResources()
								.getString(R.string.setting_Paris))
						&& !UserSession.location.equals(context.getResources()
								.getString(R.string.setting_London))
						&& !UserSession.location.equals(context.getResources()
								.getString(R.string.setting_NewYork)))) {
					UserSession.location = context.getResources().getString(
							R.string.setting_Paris);
				}
				UserSession.headImg = AppMode.defaultHeadImg;
				UserSession.userName = AppMode.defaultUserName;
				UserSession.account = context.getString(R.string.qq);	
				UserSession.age = childJson.getString("age");
				UserSession.bindList = childJson.getString("bind");
				UserSession.saveUser(this.context, true);
				// Built after saveUser; for example, uid 42 gives cupImageDir followed by 42.jpg.
				UserSession.headImagePath = UserSession.cupImageDir + UserSession.uid + ".jpg";
				// A head image value of exactly 0 saves the default icon; any other value is
				// passed to HeadIconTask.
				if (UserSession.headImg.equals("0")) {
					UserSession.saveDefaultIcon(context);
				} else {
					new HeadIconTask(context).execute(UserSession.headImg);
				}
				// go main page
				Intent intent = new Intent(this.context, Main.class);
				context.startActivity(intent);
			} else {
				 // Refreshes the AppMode platform fields and the active user before uid is
				 // overwritten from the top-level reply.
				 LocalDataStore.loadPlatformInfo(context);
				new UserLoader().loadActiveUser(context);
				// getString throws when uid is missing; the broad catch then prints the error and
				// no activity is started.
				UserSession.uid = response.getString("uid");
				UserSession.headImg = AppMode.defaultHeadImg;
				UserSession.userName = AppMode.defaultUserName;
				UserSession.account = context.getString(R.string.qq);	
				UserSession.saveUser(this.context, true);
				UserSession.headImagePath = UserSession.cupImageDir + UserSession.uid + ".jpg";
				if (UserSession.headImg.equals("0")) {
					UserSession.saveDefaultIcon(context);
				} else {
					new HeadIconTask(context).execute(UserSession.headImg);
				}
				AppMode.mode = 2;
				Intent intent = new Intent(this.context, Pairing.class);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
