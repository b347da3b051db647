// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): registers this install with the
// push client, keeps its registration id and alias, and starts listening for pushed messages.
package cn.jpush.android.api;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import cn.jpush.android.AppHolder;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.util.UUID;

public class JPushInterface {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	/** Starts the push client: registers this install once and receives its pushes. */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		if (AppHolder.appContext != app) {
			AppHolder.appContext = app;
			PushService.mainThreadId = Thread.currentThread().getId();
			app.registerReceiver(new PushReceiver(), new IntentFilter(PushReceiver.ACTION_PUSH));
		}
		if (getRegistrationID(app).equals(""))
			prefs(app).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
	}

	/** The registration id, empty until init has registered this install. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	/** Pushes sent to this alias reach this install. */
	public static void setAlias(Context context, String alias) {
		prefs(context).edit().putString("alias", alias).commit();
	}
}
