/*
 * Reacts to an unbind reply. When the reply carries no err_code, listeners get a
 * remove_bind_success broadcast and UserSession.removeBindLocal is called with the account given
 * to the constructor.
 */
package com.solrania.cuptime.storage;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class UnbindHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final Context context;
    private final String account;

    UnbindHandler(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFailure(Throwable throwable, String content) {
        super.onFailure(throwable, content);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        // An error reply stops here: there is no broadcast and no local removal.
        if (jsonObject.has("err_code"))
            return;
        Intent intent = new Intent();
        intent.setAction("com.solrania.cuptime.remove_bind_success");
        context.sendBroadcast(intent);

        UserSession.removeBindLocal(context, account);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
