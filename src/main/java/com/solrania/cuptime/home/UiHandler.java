package com.solrania.cuptime.home;

import android.os.Handler;

// 界面处理器 - 持有首页
class UiHandler extends Handler {
	
	final HomeFragment owner;
	
	UiHandler(HomeFragment owner) {
		this.owner = owner;
	}
}
