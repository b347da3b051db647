package com.solrania.cuptime.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WheelGestureListener extends
GestureDetector.SimpleOnGestureListener {
	
	final WheelView wheel;

	WheelGestureListener(WheelView wheelview) {
		super();
		wheel = wheelview;
	}
	
	public boolean onDown(MotionEvent motionevent) {
		if (wheel.scrollingPerformed) {
			wheel.scroller.forceFinished(true);
			wheel.clearMessages();
			return true;
		}
		else {
			return false;
		}
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		wheel.lastScrollY = wheel.currentItem * wheel.getItemHeight() + wheel.scrollingOffset;
		int i = ((wheel.cyclic) ?  2147483647 : ((wheel.adapter.getItemsCount() * wheel.getItemHeight())));
		int j;
		if (wheel.cyclic) {
			j = -i;
		}
		else {
			j = 0;
		}
		wheel.scroller.fling(0, wheel.lastScrollY, 0, (int)(-f1) / 2, 0, 0, j, i);
		
		wheel.setNextMessage(0);
		return true;
	}

	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		wheel.startScrolling();
		wheel.doScroll((int)(-f1));
		return true;
	}
	
}
