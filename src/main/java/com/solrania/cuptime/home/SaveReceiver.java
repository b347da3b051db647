/*
 * Lets the home fragment refetch its score when the current data has been saved.
 */
package com.solrania.cuptime.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 保存接收器 - 收到当前数据保存成功广播后刷新杯子视图
class SaveReceiver extends BroadcastReceiver {
	
	final HomeFragment owner;
	
	SaveReceiver(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if ("com.solrania.cuptime.save_current_data_success".equals(intent.getAction())) {
			owner.updateScoreFromServer();
		}
	}
}
