package com.solrania.cuptime.storage;

import android.content.Context;

import org.json.JSONObject;

class UploadResponseHandler extends com.b.a.a.i {
    private final Context context;

    UploadResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void a(Throwable throwable, String s) {

        super.a(throwable, s);
    }

    @Override
    public void a(JSONObject jsonObject) {
        super.a(jsonObject);
        try {
            //将数据的is_upload 改成1
            WaterRecordStore.markAllUploaded(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b() {
        super.b();
    }
}
