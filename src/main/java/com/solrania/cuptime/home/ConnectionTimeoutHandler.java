/*
 * Handles the message posted when a connection wait runs out. If the loading animator reports
 * state 0 and no connection is pending, it hides the loading view, resumes scanning and shows a
 * timeout toast.
 */
package com.solrania.cuptime.home;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solrania.cuptime.R;

// 连接超时处理 - 处理蓝牙连接超时
class ConnectionTimeoutHandler extends Handler {
	
	final HomeFragment owner;
	
	ConnectionTimeoutHandler(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.loadingAnimator != null) {
			if (owner.loadingAnimator.getState() == 0 && !HomeFragment.pendingConnect) {
				owner.hideLoadingView();
				owner.app.bleService.setScanning(true);				
				Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.drink_remind_time_out), 
						Toast.LENGTH_LONG).show();	//没有连接成功，提示连接失败
			}
		}
		super.handleMessage(msg);
	}
	
}
