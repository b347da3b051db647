package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.activity.CreateWaterproject;

import org.json.JSONObject;

class CreateWaterprojectHandler extends com.b.a.a.i {
    private final ProgressDialog progressDialog;
    private final Context context;

    CreateWaterprojectHandler(ProgressDialog dialog, Context context) {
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
        Intent intent = new Intent(context, CreateWaterproject.class);
        context.startActivity(intent);
    }

    @Override
    public void b() {
        super.b();
        progressDialog.dismiss();
    }
}
