package com.solrania.cuptime.util;

/** A level byte read from the cup, shown as a value from 0 to 100. */
public class BatteryLevelUtils {

	public static int toPercent(int level) {
		if (level < 0)
			return 0;
		if (level > 100)
			return 100;
		return level;
	}
}
