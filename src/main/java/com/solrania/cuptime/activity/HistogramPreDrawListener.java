/*
 * Just before the first draw, when the histogram's width is known, scrolls the histogram's scroll
 * view to its right edge, then removes itself so it runs only once.
 */
package com.solrania.cuptime.activity;

import android.view.ViewTreeObserver;

class HistogramPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final HomeHistogram histogram;

    HistogramPreDrawListener(HomeHistogram homeHistogram) {
        this.histogram = homeHistogram;
    }

    @Override
    public boolean onPreDraw() {
        this.histogram.scrollView.scrollTo(this.histogram.histogramView.getWidth(), 0);
        this.histogram.histogramView.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
