/*
 * On the platform-query broadcast, parses the JSON reply carried in the extra, loads the active
 * user, stores the reply's uid in the session and opens CreatePersonal.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.database.UserLoader;

import org.json.JSONException;
import org.json.JSONObject;

class PlatformQueryReceiver extends BroadcastReceiver {
    final CreateAccount activity;

    PlatformQueryReceiver(CreateAccount createAccount) {
        this.activity = createAccount;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent.getAction().equals("com.solrania.query_platform")) {
            String str = paramIntent.getStringExtra("com.solrania.query_back");
            try {
                // A malformed reply, or one with no uid, throws JSONException, which is only
                // logged, and no screen opens. If uid is missing, the active user has already been
                // loaded.
                JSONObject localJSONObject = new JSONObject(str);
                new UserLoader().loadActiveUser(paramContext);
                UserSession.uid = localJSONObject.getString("uid");
                paramContext.startActivity(new Intent(paramContext, CreatePersonal.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
