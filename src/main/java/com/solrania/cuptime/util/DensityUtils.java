package com.solrania.cuptime.util;

import android.content.Context;

import java.math.BigDecimal;

/** dp/px conversion by the screen density, and rounding. */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/** value rounded to scale decimals with a BigDecimal rounding mode (4 = half up). */
	public static float round(float value, int scale, int roundingMode) {
		return new BigDecimal(value).setScale(scale, roundingMode).floatValue();
	}
}
