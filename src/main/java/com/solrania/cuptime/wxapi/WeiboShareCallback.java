/*
 * Weibo download listener registered when the Weibo app is missing; when the SDK calls onCancel,
 * it shows a short toast.
 */
package com.solrania.cuptime.wxapi;

import android.widget.Toast;

import com.solrania.cuptime.R;

import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;

class WeiboShareCallback implements IWeiboDownloadListener {
    final WXEntryActivity activity;

    WeiboShareCallback(final WXEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.activity, R.string.weibo_share_done, Toast.LENGTH_SHORT).show();
    }
}
