/*
 * Caches one history row's text views and rating bar, so HistoryAdapter can rebind a recycled row
 * without looking the views up again.
 */
package com.solrania.cuptime.wxapi;

import android.widget.RatingBar;
import android.widget.TextView;

public final class ViewHolder {
    public TextView averlyText;
    public TextView dateText;
    public RatingBar levelBar;
    public TextView scoreText;
    final HistoryAdapter adapter;

    public ViewHolder(final HistoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
