package com.solrania.cuptime.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Small helpers the screens share: SDK level, locale, picker value check, toast. */
public class AppUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isChineseLocale(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * True when the picker can read the value: a date "yyyy-MM-dd" or a decimal such as "170.5".
	 */
	public static boolean isValidDate(String value) {
		try {
			if (value.indexOf("-") >= 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.setLenient(false);
				format.parse(value);
				Integer.parseInt(value.substring(0, value.indexOf("-")));
				Integer.parseInt(value.substring(value.indexOf("-") + 1, value.lastIndexOf("-")));
				Integer.parseInt(value.substring(value.lastIndexOf("-") + 1));
			} else {
				Integer.parseInt(value.substring(0, value.indexOf(".")));
				Integer.parseInt(value.substring(value.indexOf(".") + 1));
			}
			return true;
		} catch (ParseException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
