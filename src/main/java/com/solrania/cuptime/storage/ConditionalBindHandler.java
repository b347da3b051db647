package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class ConditionalBindHandler extends com.b.a.a.i {
    private final ProgressDialog progressDialog;
    private final boolean bindFlag;
    private final Context context;

    ConditionalBindHandler(ProgressDialog dialog, boolean bindFlag, Context context) {
        this.progressDialog = dialog;
        this.bindFlag = bindFlag;
        this.context = context;
    }

    @Override
    public void a() {
        super.a();
        progressDialog.show();
    }

    @Override
    public void a(Throwable throwable, String s) {
        super.a(throwable, s);
    }

    @Override
    public void a(JSONObject jsonObject) {
        super.a(jsonObject);
        if(bindFlag) {
            Intent intent = new Intent("com.solrania.cuptime.bind_success");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void b() {
        super.b();
        progressDialog.dismiss();
    }

}
