package com.solrania.cuptime.util;

import java.io.Serializable;

/** One day of the history: date, average score, water drunk, percent of the plan, and the score level (1-5). */
public class UserRecord implements Serializable {

	public String title;
	public int startValue;
	public int endValue;
	public int count;
	public float ratio;
}
