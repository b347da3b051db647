/*
 * Touch handler for the cup view. When the finger lifts over a cup, it connects the saved device
 * unless the loading animator is in state 0. It consumes every event.
 */
package com.solrania.cuptime.home;

import android.view.MotionEvent;
import android.view.View;

import com.solrania.cuptime.R;

// 杯子视图触摸监听 - 点击杯子时连接已保存的设备
class MapTouchListener implements View.OnTouchListener {
	
	final HomeFragment owner;
	
	MapTouchListener(HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float unit = owner.getResources().getDimension(R.dimen.drink_score_layout_height);
			// Raw Y is shifted up by 8 layout heights before the hit test. For example, a unit of
			// 20 px turns a raw Y of 600 into 440.
			int cupPositon = owner.cupView.hitTestCup(event.getRawX(), event.getRawY() - 8 * unit);
			if (cupPositon != -1) {
				if (owner.loadingAnimator.getState() != 0) {
					owner.connectSavedDevice();
				} 
			}
		}
		return true;
	}
}
