/*
 * Clicking the view shares to Weibo through the popup's activity, then dismisses the share menu.
 */
package com.solrania.cuptime.wxapi;

import android.view.View;

class WeiboShareClickListener implements View.OnClickListener {
    final ShareMenuPopup popup;

    WeiboShareClickListener(final ShareMenuPopup popup) {
        super();
        this.popup = popup;
    }

    public void onClick(final View view) {
        this.popup.activity.shareToWeibo();
    	this.popup.dismiss();
    }
}
