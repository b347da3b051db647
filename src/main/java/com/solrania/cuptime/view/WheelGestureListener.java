/*
 * Turns touch gestures on a WheelView into scrolling. Drags move the wheel directly, a fling hands
 * its velocity to the wheel's scroller and posts message 0, which WheelScrollHandler keeps
 * stepping, and a touch-down during scrolling stops the running fling.
 */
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
		// Consumes the down event only while scrolling, halting the scroller and dropping queued
		// step messages.
		if (wheel.scrollingPerformed) {
			wheel.scroller.forceFinished(true);
			wheel.clearMessages();
			return true;
		}
		else {
			return false;
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Absolute position is item index times item height plus the partial offset, for example
		// item 3 at height 40 with offset 10 gives 130.
		wheel.lastScrollY = wheel.currentItem * wheel.getItemHeight() + wheel.scrollingOffset;
		// A cyclic wheel is effectively unbounded in both directions; otherwise the range is 0 to
		// item count times item height.
		int maxY = ((wheel.cyclic) ?  Integer.MAX_VALUE : ((wheel.adapter.getItemsCount() * wheel.getItemHeight())));
		int minY;
		if (wheel.cyclic) {
			minY = -maxY;
		}
		else {
			minY = 0;
		}
		// Negates and halves the vertical velocity; the horizontal range is pinned to 0.
		wheel.scroller.fling(0, wheel.lastScrollY, 0, (int)(-velocityY) / 2, 0, 0, minY, maxY);
		
		// Message 0 makes the handler justify the wheel when the fling finishes.
		wheel.setNextMessage(0);
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		wheel.startScrolling();
		// distanceY is old minus new, so negating it gives the finger's movement.
		wheel.doScroll((int)(-distanceY));
		return true;
	}
	
}
