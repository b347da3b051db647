package com.solrania.cuptime.util;

/** Three values handed together: the cup view's percent, drink (ml) and score. */
public class TripleHolder {

	/**
	 * All three stay 0 until set; no range is checked here.
	 */
	private int percent;
	private int drink;
	private int score;

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getDrink() {
		return drink;
	}

	public void setDrink(int drink) {
		this.drink = drink;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
