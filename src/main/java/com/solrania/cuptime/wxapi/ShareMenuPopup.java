/*
 * Full-screen share menu anchored at the bottom that appears as soon as it is constructed. It
 * inflates the menu layout, plays the fade and slide-up animations, and wires the WeChat and Weibo
 * buttons to the activity's share methods through click listeners. The cancel button and a tap on
 * the backdrop both close it.
 */
package com.solrania.cuptime.wxapi;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrania.cuptime.R;

public class ShareMenuPopup extends PopupWindow
{
    final WXEntryActivity activity;

    public ShareMenuPopup(final WXEntryActivity activity, final Context context, final View view) {
        super();
        this.activity = activity;
        final View inflate = View.inflate(context, R.layout.history_popupwindows, null);
        inflate.startAnimation(AnimationUtils.loadAnimation(context, R.anim.share_fade_in));
        inflate.findViewById(R.id.ll_popup).startAnimation(AnimationUtils.loadAnimation(context, R.anim.share_push_up_in));
        // -1 is MATCH_PARENT for both sizes, and gravity 80 is Gravity.BOTTOM.
        this.setWidth(-1);
        this.setHeight(-1);
        // A background drawable plus focusable and outside-touchable lets outside touches and the
        // back key dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(inflate);
        this.showAtLocation(view, 80, 0, 0);
        this.update();
        final Button button = (Button)inflate.findViewById(R.id.pop_share_to_weixin_btn);
        final Button button2 = (Button)inflate.findViewById(R.id.pop_share_to_weibo_btn);
        final Button button3 = (Button)inflate.findViewById(R.id.pop_share_cacel_btn);
        button.setOnClickListener(new WeChatShareClickListener(this));
        button2.setOnClickListener(new WeiboShareClickListener(this));
        button3.setOnClickListener(new ShareMenuDismissListener(this));
        // A tap on the root view outside the buttons also dismisses the menu.
        inflate.setOnClickListener(new ShareMenuDismissListener(this));
    }
}
