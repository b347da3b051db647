/*
 * Serves a fixed text array to a WheelView by index.
 */
package com.solrania.cuptime.view;

/** Wheel adapter over a fixed array of texts. */
public class ArrayWheelAdapter implements WheelAdapter {

	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside the array give null rather than throwing.
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getMaxIndex() {
		// Returns the length of the longest text, not an index; WheelView uses it as a character
		// count for its width. An empty array gives 0.
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
