/*
 * Moves QQ platform credentials, water totals and the user's goal settings between SQLite tables
 * and the static fields of AppMode and UserSession. Each method opens its own DatabaseHelper,
 * reads or writes, and closes the database, so callers need no setup. The loaders read only the
 * first row of their table; savePlatformInfo keeps the platform table at one row, and
 * clearPlatformInfo blanks that row rather than deleting it.
 */
package com.solrania.cuptime.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.storage.UserSession;

public class LocalDataStore {
	// create qq login table
	public static String createPlatformTableSql() {
		// if not exists makes repeated calls harmless; row is an INTEGER PRIMARY KEY, so SQLite
		// fills it on insert.
		return "create table if not exists platform_tabel (row INTEGER PRIMARY KEY,openid text,stoken text,sendtime text);";
	}

	public static void loadPlatformInfo(Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase datebase = db.getWritableDatabase();
		Cursor cursor = datebase.query("platform_tabel", null,
				null, null, null, null, null);
		// An empty table leaves the AppMode fields as they were.
		if(cursor !=null &&cursor.getCount() >0){
			cursor.moveToNext();
			AppMode.openId = cursor.getString(cursor.getColumnIndex("openid"));
			AppMode.sToken = cursor.getString(cursor.getColumnIndex("stoken"));
			AppMode.sendTime = cursor
					.getString(cursor.getColumnIndex("sendtime"));
		}
		cursor.close();
		datebase.close();
	}

	public static void savePlatformInfo(Context context,
			String send_time) {
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase datebase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("openid", AppMode.openId);
		values.put("stoken", AppMode.sToken);
		values.put("sendtime", send_time);
		Cursor cursor = datebase.query("platform_tabel", null,
				null, null, null, null, null);
		// The row count chooses update or insert: the update has no where clause and rewrites
		// every row, so after the first save the table stays at one row.
		if (cursor.getCount() > 0) {
			datebase.update("platform_tabel", values, null,
					null);
			cursor.close();
			datebase.close();
		} else {
			datebase.insert("platform_tabel", null, values);
			cursor.close();
			datebase.close();
		}
	}

	public static void clearPlatformInfo(Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase datebase = db.getWritableDatabase();
		// Blanks the fields instead of deleting the row, so a later load sets the AppMode fields
		// to empty strings; if the table has no row, nothing changes.
		ContentValues values = new ContentValues();
		values.put("openid", "");
		values.put("stoken", "");
		values.put("sendtime", "");
		datebase.update("platform_tabel", values, null, null);
		datebase.close();
	}

	public static void loadWaterInfo(Context context) {
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase datebase = db.getWritableDatabase();
		Cursor cursor = datebase.query("water_tabel", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			AppMode.waterDrinkSum = cursor.getString(cursor.getColumnIndex("water_drink_sum"));
			AppMode.waterDrink = cursor.getString(cursor.getColumnIndex("water_drink"));
			AppMode.score = cursor
					.getString(cursor.getColumnIndex("score"));
		}
		cursor.close();
		datebase.close();
	}
	
	public static void loadUserInfo(Context context){
		DatabaseHelper db = new DatabaseHelper(context);
		SQLiteDatabase datebase = db.getWritableDatabase();
		Cursor cursor = datebase.query("user_table", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			UserSession.weight =  cursor.getString(cursor.getColumnIndex("weight"));
			UserSession.planValue = cursor.getString(cursor
					.getColumnIndex("plan_value"));
			// A null or empty stored plan falls back to the computed daily target, turned into a
			// string by concatenation; either way the value also becomes AppMode.waterGoal.
			if(UserSession.planValue == null || UserSession.planValue.equals("")){
				UserSession.planValue = UserSession.computeDailyTarget(context)+"";
			}
			AppMode.waterGoal = UserSession.planValue;
		}
		cursor.close();
		datebase.close();
	}
}
