package com.solrania.cuptime.activity;

import android.view.View;

class LoginClickListener2 implements View.OnClickListener {
    final CreateLogin activity;

    LoginClickListener2(CreateLogin createLogin) {
        this.activity = createLogin;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.retryAuth();
    }
}
