/*
 * Calls the login screen's retryAuth on click, as SwitchAccountClickListener does.
 */
package com.solrania.cuptime.activity;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final CreateLogin activity;

    LoginClickListener(CreateLogin createLogin) {
        this.activity = createLogin;
    }

    @Override
    public void onClick(View v) {
        this.activity.retryAuth();
    }
}
