/*
 * Receives the page index that MyScrollLayout.scrollToPage moves to.
 */
package com.solrania.cuptime.custom;

public interface OnViewChangeListener {
	public void onPageChanged(int currentPage);
}
