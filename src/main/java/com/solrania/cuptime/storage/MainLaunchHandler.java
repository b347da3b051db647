/*
 * Handles a server reply that, unless it carries an err_code, ends with the full user profile
 * being saved through UserSession.saveUserFull and the Main screen opened. An error reply shows
 * its msg in a toast and stays on the current screen, and a transport failure shows a no-response
 * toast. The progress dialog spans the request from onStart to onFinish.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;

import org.json.JSONException;
import org.json.JSONObject;

class MainLaunchHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final ProgressDialog progressDialog;
    private final Context context;

    MainLaunchHandler(ProgressDialog dialog, Context context) {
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
        Toast.makeText(context, context.getResources().getString(R.string.Toast_server_no_response), Toast.LENGTH_SHORT).show();
        super.onFailure(throwable, content);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        System.out.println(jsonObject.toString());
        try {
            if(jsonObject.has("err_code")) {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // Only the absence of err_code is checked; no other field of the reply is read
                // here.
                UserSession.saveUserFull(context);
                Intent intent = new Intent();
                intent.setClass(context, Main.class);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onSuccess(jsonObject);
    }

    @Override
    public void onFinish() {
        progressDialog.dismiss();
        super.onFinish();
    }

}
