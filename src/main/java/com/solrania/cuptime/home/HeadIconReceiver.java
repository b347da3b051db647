/*
 * Broadcast receiver that reloads the owning UserFragment's head image when the
 * save_head_icon_success action arrives, and ignores any other action.
 */
package com.solrania.cuptime.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 头像接收器 - 收到头像保存成功广播后刷新头像
class HeadIconReceiver extends BroadcastReceiver {
	
	final UserFragment fragment;
	
	HeadIconReceiver(UserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.solrania.cuptime.save_head_icon_success".equals(intent.getAction())) {
			fragment.loadHeadIcon();
		}
	}
}
