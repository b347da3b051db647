/*
 * One-shot hook that starts the circle's progress counting just before its first draw and then
 * unregisters itself.
 */
package com.solrania.cuptime.view;

import android.view.ViewTreeObserver;

class ProgressPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CircleProgressView owner;

    ProgressPreDrawListener(CircleProgressView circleProgressView) {
        owner = circleProgressView;
    }

    @Override
    public boolean onPreDraw() {
    	// The ProgressThread constructor starts its own worker thread, so no reference needs to be
    	// kept.
    	new ProgressThread(owner);
        owner.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning false skips this frame; the counter's postInvalidate calls request the later
        // frames.
        return false;
    }
}
