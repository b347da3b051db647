package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class BindSuccessHandler extends com.b.a.a.i {
    private final ProgressDialog progressDialog;
    private final Context context;

    BindSuccessHandler(ProgressDialog dialog, Context context) {
        this.progressDialog = dialog;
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
            Intent intent = new Intent("com.solrania.cuptime.bind_success");
            context.sendBroadcast(intent);
    }

    @Override
    public void b() {
        super.b();
        progressDialog.dismiss();
    }

}
