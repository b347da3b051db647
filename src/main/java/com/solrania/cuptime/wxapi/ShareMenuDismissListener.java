/*
 * Closes the share menu popup when its view is tapped.
 */
package com.solrania.cuptime.wxapi;

import android.view.View;

class ShareMenuDismissListener implements View.OnClickListener {
    final ShareMenuPopup popup;

    ShareMenuDismissListener(final ShareMenuPopup popup) {
        super();
        this.popup = popup;
    }

    public void onClick(final View view) {
    	this.popup.dismiss();
    }
}
