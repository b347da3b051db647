package com.solrania.cuptime.sync;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * QQ platform state: the QQ session (openid, token, its time), the QQ user's
 * nickname and avatar, and the day's water figures reported to QQ Health
 */
public class AppMode {
	public static String openId = "";
	public static String sToken = "";
	public static String sendTime = "";
	public static int mode = 0;// 1 pairing a cup for the signed-in user, 2 new QQ user
	public static String cupCount = "1";
	public static String score = "";
	public static String waterDrink = "";
	public static String waterDrinkSum = "";
	public static String waterGoal = "";
	public static String defaultHeadImg = "0";
	public static String defaultUserName = "";

	public static String getSendTime() {
		return sendTime;
	}

	public static String getUserName() {
		return defaultUserName;
	}

	/**
	 * record date (yyyy-MM-dd) to the seconds QQ Health takes
	 */
	public static String formatDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000 + "";
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * keep the QQ login: openid, access token and when it expires
	 */
	public static void saveLoginInfo(JSONObject json) {
		openId = json.optString("openid");
		sToken = json.optString("access_token");
		sendTime = (System.currentTimeMillis() / 1000 + json.optLong("expires_in")) + "";
	}

	/**
	 * keep the QQ user's nickname and avatar
	 */
	public static void saveUserInfo(JSONObject json) {
		defaultUserName = json.optString("nickname");
		defaultHeadImg = json.optString("figureurl_qq_2", "0");
	}
}
