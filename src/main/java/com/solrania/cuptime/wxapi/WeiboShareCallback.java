package com.solrania.cuptime.wxapi;

import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;

class WeiboShareCallback implements IWeiboDownloadListener {
    final WXEntryActivity activity;

    WeiboShareCallback(final WXEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.activity, 2131230909, 0).show();
    }
}
