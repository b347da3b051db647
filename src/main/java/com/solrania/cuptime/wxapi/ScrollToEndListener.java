/*
 * Scrolls the horizontal chart to its right end just before its first draw, then removes itself so
 * it runs only once.
 */
package com.solrania.cuptime.wxapi;

import android.view.ViewTreeObserver;

class ScrollToEndListener implements ViewTreeObserver.OnPreDrawListener {
    final WXEntryActivity activity;

    ScrollToEndListener(final WXEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        this.activity.scrollView.scrollTo(this.activity.chartView.getWidth(), 0);
        this.activity.chartView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning false cancels this drawing pass.
        return false;
    }
}
