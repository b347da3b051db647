package com.solrania.cuptime.wxapi;

import android.view.View;

class WeChatMomentsClickListener implements View.OnClickListener {
    final ShareMenuPopup popup;

    WeChatMomentsClickListener(final ShareMenuPopup popup) {
        super();
        this.popup = popup;
    }

    public void onClick(final View view) {
        this.popup.activity.shareToWeibo();
    	this.popup.dismiss();
    }
}
