/*
 * Wraps a JSON request in a progress dialog and opens the CreateWaterproject screen when a JSON
 * object reply arrives. The reply's fields are not inspected, so any object reply leads to that
 * screen, including one that carries an err_code.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.activity.CreateWaterproject;

import org.json.JSONObject;

class CreateWaterprojectHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final ProgressDialog progressDialog;
    private final Context context;

    CreateWaterprojectHandler(ProgressDialog dialog, Context context) {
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
        // The dialog is dismissed in onFinish, which the library calls after this success
        // callback.
        Intent intent = new Intent(context, CreateWaterproject.class);
        context.startActivity(intent);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        progressDialog.dismiss();
    }
}
