package com.solrania.cuptime.view;

public class NumericWheelAdapter implements WheelAdapter {
	
	/**
	 * The default max value
	 */
	public static final int DEFAULT_MAX_VALUE = 9;
	
	/**
	 * The default min value
	 */
	private static final int DEFAULT_MIN_VALUE = 0;
	
	// Values
	private int min;
	private int max;
	
	// format
	private String format;
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format   the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.min = minValue;
		this.max = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {

		// The range is inclusive: min 0 and max 9 give 10 items.
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		
		// An index outside 0 to count-1 returns null, not an exception.
		if (index >= 0 && index < getItemsCount()) {
			int value = min + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		
		return null;
	}

	@Override
	public int getMaxIndex() {
		// Returns the character width of the widest value, plus one for a minus sign. Example: -5
		// to 12 gives 3. The format string is not taken into account.
		int max = Integer.toString(Math.max(Math.abs(this.max), Math.abs(min))).length();
		if (min < 0) {
			max++;
		}
		
		return max;
	}

}
