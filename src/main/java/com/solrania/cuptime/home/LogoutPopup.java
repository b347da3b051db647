/*
 * Full-screen logout confirmation popup that inflates, animates and shows itself from the
 * constructor, so creating one is enough to display it. The OK button logs out through
 * LogoutConfirmListener, and the other button closes the popup through LogoutCancelListener.
 */
package com.solrania.cuptime.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solrania.cuptime.R;

// 登出弹窗 - 确认登出并返回欢迎页面
public class LogoutPopup extends PopupWindow {

	final SettingsFragment owner;

	public LogoutPopup(SettingsFragment owner, Context context, View parent) {
		this.owner = owner;
		View view = View.inflate(context, R.layout.logout_popup, null);
		Animation translate_anim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
		view.startAnimation(translate_anim);

		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		Animation scale_anim = AnimationUtils.loadAnimation(context, R.anim.scale);
		ll_popup.startAnimation(scale_anim);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable, together with setOutsideTouchable, lets a touch outside the
		// content dismiss the PopupWindow.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// Shown at the bottom of the parent's window. With MATCH_PARENT width and height it covers
		// the whole screen.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		Button btn_ok, btn_cancel;
		btn_ok = (Button) view.findViewById(R.id.button_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_pick_photo);
		btn_ok.setOnClickListener(new LogoutConfirmListener(this));
		btn_cancel.setOnClickListener(new LogoutCancelListener(this));
	}

}
