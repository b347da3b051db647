package com.solrania.cuptime.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Dates as the tables key them ("yyyy-MM-dd"), the day numbering the cup keeps, and the guides' flags. */
public class DateUtils {

	/** Day 0 of the numbering the app sends the cup (A0) and reads back (B0, B6). */
	private static final String START_DATE = "2014-01-01";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static SimpleDateFormat dayFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String todayDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static int daysSinceStart() {
		try {
			SimpleDateFormat format = dayFormat();
			return (int) ((format.parse(todayDate()).getTime() - format.parse(START_DATE).getTime()) / DAY_MILLIS);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String dayToDate(int day) {
		try {
			SimpleDateFormat format = dayFormat();
			return format.format(new Date(format.parse(START_DATE).getTime() + day * DAY_MILLIS));
		} catch (ParseException e) {
			return START_DATE;
		}
	}

	public static int currentMinuteOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	/** The time of day the given number of minutes from now, "HH:mm". */
	public static String formatTimeAfter(int minutes) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("HH:mm").format(time.getTime());
	}

	public static boolean getTempSmsFlag(Context context, String key, boolean defValue) {
		return context.getSharedPreferences("temp_flags", Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putTempSmsFlag(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("temp_flags", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
