package com.solrania.cuptime.storage;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class UnbindHandler extends com.b.a.a.i {
    private final Context context;
    private final String account;

    UnbindHandler(Context context, String account) {
        this.context = context;
        this.account = account;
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
        Intent intent = new Intent();
        intent.setAction("com.solrania.cuptime.remove_bind_success");
        context.sendBroadcast(intent);

        UserSession.removeBindLocal(context, account);
    }

    @Override
    public void b() {
        super.b();
    }
}
