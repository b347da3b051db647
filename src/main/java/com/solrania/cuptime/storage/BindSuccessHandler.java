/*
 * Handles the JSON reply to a bind request. A progress dialog is shown while the request runs and
 * dismissed once it finishes, and a successful JSON object reply is announced to the app with a
 * broadcast using the bind_success action.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class BindSuccessHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final ProgressDialog progressDialog;
    private final Context context;

    BindSuccessHandler(ProgressDialog dialog, Context context) {
        this.progressDialog = dialog;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog.show();
    }

    @Override
    public void onFailure(Throwable throwable, String content) {
        super.onFailure(throwable, content);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            // Listeners for this action react to the bind; the reply body itself is never read.
            Intent intent = new Intent("com.solrania.cuptime.bind_success");
            context.sendBroadcast(intent);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        progressDialog.dismiss();
    }

}
