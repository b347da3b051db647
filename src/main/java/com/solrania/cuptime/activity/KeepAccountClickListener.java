/*
 * Cancels the given dialog and then calls the login screen's openMainOrWelcome, the same as
 * CancelClickListener.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.view.View;

class KeepAccountClickListener implements View.OnClickListener {
    final CreateLogin activity;
    private final Dialog dialog;

    KeepAccountClickListener(CreateLogin createLogin, Dialog dialog) {
        this.activity = createLogin;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
        this.activity.openMainOrWelcome();
    }
}
