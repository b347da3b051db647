package com.solrania.cuptime.view;

/**
 * Callbacks with the current position while scrolling and when scrolling ends.
 */
public interface ScrollListener{
	/**
	 * On scrolling step.
	 *
	 * @param position the position
	 */
	void onScrollStep(float position);

	/**
	 * On scrolling end.
	 *
	 * @param position the position
	 */
	void onScrollEnd(float position);

}
