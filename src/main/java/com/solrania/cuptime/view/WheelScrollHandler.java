/*
 * Advances a fling or justify animation one step per message. It reads the scroller's new y,
 * passes the change since the last step to doScroll, and reposts the same message until the
 * scroller finishes. It then justifies for message 0 and calls finishScrolling otherwise.
 */
package com.solrania.cuptime.view;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {
	
	final WheelView wheel;

	WheelScrollHandler(WheelView wheelview) {
		super();
		wheel = wheelview;
	}

	public void handleMessage(Message message) {
	
			wheel.scroller.computeScrollOffset();
			int i = wheel.scroller.getCurrY();
			// The delta is previous minus current, for example 130 then 100 scrolls by 30,
			// matching the sign of onScroll.
			int j = wheel.lastScrollY - i;
			wheel.lastScrollY = i;
			if (j != 0)
			wheel.doScroll(j);
			// Within a pixel of the end the scroller is forced to finish, so the loop stops.
			if (Math.abs(i - wheel.scroller.getFinalY()) < 1) {
				i = wheel.scroller.getFinalY();
				wheel.scroller.forceFinished(true);
			}
			if (!wheel.scroller.isFinished()) {
				// Resends the same what value so that the chain keeps its final action.
				wheel.animationHandler.sendEmptyMessage(message.what);
				return;
			}
			else if (message.what == 0)
				wheel.justify();
			else
			wheel.finishScrolling();

	}
	
}
