/*
 * Keeps one row per user in current_data_table holding the latest drink summary, keyed by the
 * session uid. saveCurrentData and saveDrinkRecord both upsert that row. Each first queries for a
 * row with the same uid, then updates it if one exists or inserts a new one. Both compute the
 * stored percent through WaterRecordStore.computePercent. loadCurrentData reads back only a row
 * whose date is today, so a row left from an earlier day yields an empty JSON object. Every method
 * reads UserSession.uid, so it must be set before any call.
 */
package com.solrania.cuptime.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.util.DateUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dao for current data table
 */
public class CurrentDataDao implements Serializable{
	
	/**
	 * Create current data table sql
	 */
	public static String createCurrentDataTableSql(){
		// Every column except the row key is TEXT, so numbers such as percent, temperature and
		// battery are stored and returned as strings.
		return "create table if not exists current_data_table (row INTEGER PRIMARY KEY,uid TEXT,cup_sn TEXT,time TEXT,date TEXT,waterleft TEXT,waterdrink TEXT,percent TEXT,current_score TEXT,temperature TEXT,battery TEXT);";
	}
	/**
	 * Load current data
	 * @param context
	 * @return JSONObject
	 */
	public static JSONObject loadCurrentData(Context context){
		JSONObject currentJson = new JSONObject();
		Cursor cursor = null;
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Filters on today's date as well as uid. The save methods match on uid alone, so a
			// row written on an earlier day stays in the table but is not returned here.
			cursor = db.query("current_data_table",null, "uid = ? and date =?", new String[]{UserSession.uid,DateUtils.todayDate()}, null, null,null);
			if(cursor!=null && cursor.getCount()>0){
				// Only the first matching row is copied, because the break ends the loop after one
				// pass. The uid and cup_sn columns are not copied into the result.
				while(cursor.moveToNext()){
					currentJson.put("time", cursor.getString(cursor.getColumnIndex("time")));
					currentJson.put("date", cursor.getString(cursor.getColumnIndex("date")));
					currentJson.put("waterleft", cursor.getString(cursor.getColumnIndex("waterleft")));
					currentJson.put("waterdrink", cursor.getString(cursor.getColumnIndex("waterdrink")));
					currentJson.put("percent", cursor.getString(cursor.getColumnIndex("percent")));
					currentJson.put("current_score", cursor.getString(cursor.getColumnIndex("current_score")));
					currentJson.put("temperature", cursor.getString(cursor.getColumnIndex("temperature")));
					currentJson.put("battery", cursor.getString(cursor.getColumnIndex("battery")));
					break;
				}
			}
			cursor.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return currentJson;
	}
	/**
	 * Save current data to local DB
	 * @param context
	 * @param currentData
	 */
	public static void saveCurrentData(Context context,JSONObject currentData,String cup_sn){
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Percent is recomputed from waterdrink, so any percent key in currentData is ignored.
			int percent = WaterRecordStore.computePercent(context,currentData.getString("waterdrink"));
			values.put("uid", UserSession.uid);
			values.put("cup_sn", cup_sn);
			// getString throws JSONException if any of these keys is missing. The catch then skips
			// both the database write and the success broadcast.
			values.put("time", currentData.getString("time"));
			values.put("date", currentData.getString("date"));
			values.put("waterleft", currentData.getString("waterleft"));
			values.put("waterdrink", currentData.getString("waterdrink"));
			values.put("percent", percent+"");
			values.put("current_score", currentData.getString("current_score"));
			values.put("temperature", currentData.getString("temperature"));
			values.put("battery",  currentData.getString("battery"));
			Cursor cursor = db.query("current_data_table", null, "uid = ?", new String[]{UserSession.uid}, null, null, null);
			
			// Upsert by uid. Update rewrites every row with this uid, and insert is used only when
			// none exists yet.
			if(cursor!=null && cursor.getCount()>0){
				db.update("current_data_table", values, "uid = ?", new String[]{UserSession.uid});
			}else{
				db.insert("current_data_table", null, values);
			}
			cursor.close();
			db.close();
			// Sent only after the write has finished, so a receiver that reloads with
			// loadCurrentData sees the new values, provided the date is today.
			context.sendBroadcast(new Intent("com.solrania.cuptime.save_current_data_success"));
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Save drink record
	 * @param context
	 * @param cup_sn
	 * @param waterdrink
	 * @param current_score
	 */
	public static void saveDrinkRecord(Context context,String cup_sn,String waterdrink,String current_score){
		// There is no try block here, so exceptions from the database or from computePercent reach
		// the caller.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		int percent = WaterRecordStore.computePercent(context,waterdrink);
		values.put("uid", UserSession.uid);
		values.put("cup_sn", cup_sn);
		// Only date, cup_sn, waterdrink, current_score and percent are set. On update, time,
		// waterleft, temperature and battery keep their old values. On insert they stay null.
		values.put("date", DateUtils.todayDate());
		values.put("waterdrink", waterdrink);
		values.put("current_score", current_score);
		values.put("percent", percent+"");
		Cursor cursor = db.query("current_data_table", null, "uid = ?", new String[]{UserSession.uid}, null, null, null);
		
		if(cursor!=null && cursor.getCount()>0){
			db.update("current_data_table", values, "uid = ?", new String[]{UserSession.uid});
		}else{
			db.insert("current_data_table", null, values);
		}
		cursor.close();
		db.close();
	}
}
