/*
 * Calls the login screen's retryAuth on click, the same action as LoginClickListener.
 */
package com.solrania.cuptime.activity;

import android.view.View;

class SwitchAccountClickListener implements View.OnClickListener {
    final CreateLogin activity;

    SwitchAccountClickListener(CreateLogin createLogin) {
        this.activity = createLogin;
    }

    @Override
    public void onClick(View v) {
        this.activity.retryAuth();
    }
}
