/*
 * Share-menu button that sends the screenshot to WeChat through the activity and then closes the
 * menu.
 */
package com.solrania.cuptime.wxapi;

import android.view.View;

class WeChatShareClickListener implements View.OnClickListener {
    final ShareMenuPopup popup;

    WeChatShareClickListener(final ShareMenuPopup popup) {
        super();
        this.popup = popup;
    }

    public void onClick(final View view) {
        this.popup.activity.shareToWeChat();
    	this.popup.dismiss();
    }
}
