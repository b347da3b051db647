/*
 * Handler for the home screen that adds no message handling and does not keep its owner.
 */
package com.solrania.cuptime.home;

import android.os.Handler;

// 首页的界面处理器
class UiHandler extends Handler {
	
	UiHandler(HomeFragment owner) {
	}
}
