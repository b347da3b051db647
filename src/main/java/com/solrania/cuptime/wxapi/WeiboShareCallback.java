package com.solrania.cuptime.wxapi;

import android.widget.Toast;

class WeiboShareCallback implements com.sina.weibo.sdk.api.a.f {
    final WXEntryActivity activity;

    WeiboShareCallback(final WXEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        Toast.makeText(this.activity, 2131230909, 0).show();
    }
}
