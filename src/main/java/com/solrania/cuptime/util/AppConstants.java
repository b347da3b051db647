package com.solrania.cuptime.util;

/** The app's key and the addresses of the servers it talks to; runs and tests point these at their own servers. */
public class AppConstants {

	/** The app's key, sent as token (a placeholder: the real one is issued to the app). */
	public static String appKey = "YOUR_CUPTIME_APP_KEY";

	public static String apiServer = "http://api.example";
	public static String drinkServer = "http://drinkserver.example";
	public static String cloudServer = "http://cloud.example";
	public static String firmwareServer = "http://firmware.vendor.example";
	public static String qqOpenServer = "https://openmobile.qq.com";
}
