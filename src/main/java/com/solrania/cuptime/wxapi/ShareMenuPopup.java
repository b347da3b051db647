package com.solrania.cuptime.wxapi;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ShareMenuPopup extends PopupWindow
{
    final WXEntryActivity activity;

    public ShareMenuPopup(final WXEntryActivity activity, final Context context, final View view) {
        super();
        this.activity = activity;
        final View inflate = View.inflate(context, 2130903080, null);
        inflate.startAnimation(AnimationUtils.loadAnimation(context, 2130968581));
        ((LinearLayout)inflate.findViewById(2131099852)).startAnimation(AnimationUtils.loadAnimation(context, 2130968585));
        this.setWidth(-1);
        this.setHeight(-1);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(inflate);
        this.showAtLocation(view, 80, 0, 0);
        this.update();
        final Button button = (Button)inflate.findViewById(2131099853);
        final Button button2 = (Button)inflate.findViewById(2131099854);
        final Button button3 = (Button)inflate.findViewById(2131099855);
        button.setOnClickListener(new WeChatShareClickListener(this));
        button2.setOnClickListener(new WeiboShareClickListener(this));
        button3.setOnClickListener(new ShareMenuDismissListener(this));
        inflate.setOnClickListener(new ShareMenuDismissListener(this));
    }
}
