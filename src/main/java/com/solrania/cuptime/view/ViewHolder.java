/*
 * Caches one list row's TextView so that a recycled row can be refilled without looking it up
 * again.
 */
package com.solrania.cuptime.view;

import android.widget.TextView;

public final class ViewHolder {
public TextView text;
	final TextListAdapter adapter;
	public ViewHolder(TextListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
