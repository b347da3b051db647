package com.solrania.cuptime.util;

/** Three values handed together: the cup view's percent, drink (ml) and score. */
public class TripleHolder {

	private int first;
	private int second;
	private int third;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getThird() {
		return third;
	}

	public void setThird(int third) {
		this.third = third;
	}
}
