/*
 * Keeps the per-user daily drink history in the SQLite table water_tabel and moves it to and from
 * the drink server. Rows are matched on UserSession.uid and date: saveRecord and
 * saveDownloadedRecords update the row for that pair or insert a new one, setting is_upload to 0
 * for local writes and 1 for downloaded ones. getUnuploadedRecords gathers the 0 rows for
 * uploadRecords, whose handler sets every row of the uid to 1. downloadRecords passes its reply to
 * DownloadResponseHandler, which saves it back here.
 */
package com.solrania.cuptime.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.util.AppConstants;
import com.solrania.cuptime.util.UserRecord;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterRecordStore implements Serializable{

	/**
	 * Builds the table DDL with an integer primary key and text columns only, so scores, sums and
	 * percents are stored as strings and parsed when read. If the table already exists, it is left
	 * as is.
	 */
	public static String getCreateTableSql() {
		StringBuilder sql = new StringBuilder();

		sql.append("create table if not exists ");
		sql.append("water_tabel");
		sql.append(" (");
		sql.append("row");//字段序号
		sql.append(" INTEGER PRIMARY KEY,");
		sql.append("uid");//用户id
		sql.append(" TEXT,");
		sql.append("sn");//杯子SN
		sql.append(" TEXT,");
		sql.append("is_upload");//0:未上传，1:已上传
		sql.append(" TEXT,");
		sql.append("date");//历史日期
		sql.append(" TEXT,");
		sql.append("score");//每次评分
		sql.append(" TEXT,");
		sql.append("score_average");//是score_average:平均分
		sql.append(" TEXT,");
		sql.append("water_drink");//饮水数值历史
		sql.append(" TEXT,");
		sql.append("water_drink_sum");//饮水总数量
		sql.append(" TEXT,");
		sql.append("percent");//达成百分比
		sql.append(" TEXT");
		sql.append(");");


		return sql.toString();
	}
	
	
	
	/**
	 * Returns the current uid's rows flagged is_upload 0, each converted to the server's field
	 * names: score comes from score_average, drinkdata from water_drink and water from
	 * water_drink_sum. The per-entry score column is not sent, and no matching rows give an empty
	 * array.
	 */
	public static JSONArray getUnuploadedRecords(Context context){
		
		JSONArray jsonArray = new JSONArray();
		
		SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
		Cursor cursor = database.query("water_tabel", null, "uid = ? and is_upload = ?", new String[]{UserSession.uid, "0"}, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			while (cursor.moveToNext()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("date", cursor.getString(cursor.getColumnIndex("date")));
					jsonObject.put("score", cursor.getString(cursor.getColumnIndex("score_average")));
					jsonObject.put("drinkdata", cursor.getString(cursor.getColumnIndex("water_drink")));
					jsonObject.put("water", cursor.getString(cursor.getColumnIndex("water_drink_sum")));
					jsonObject.put("percent", cursor.getString(cursor.getColumnIndex("percent")));
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		cursor.close();
		database.close();
		return jsonArray;
	}
	
	//下载数据从云端
	public static void downloadRecords(Context context, String start_date){
		
		
		// Posts token, uid and startpos (the start_date argument) to the show endpoint with an
		// 8000 ms timeout. The method returns at once, and DownloadResponseHandler later saves the
		// rows and ends the refresh.
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		
		params.put("token", AppConstants.appKey);
		params.put("uid", UserSession.uid);
		params.put("startpos", start_date);
		
		client.setTimeout(8000);
		
		client.post(AppConstants.drinkServer + "/app/cdata/show", params, new DownloadResponseHandler(context));
		
	}
	
	//将历史数据更新到服务器上
	public static void uploadRecords(Context context, JSONArray jsonArray){
		
		// Sends the array, in the shape getUnuploadedRecords produces, as a single drinkdata
		// string to the up-data endpoint. UploadResponseHandler marks the rows uploaded once the
		// server answers without an err_code.
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("token", AppConstants.appKey);
		params.put("uid", UserSession.uid);
		params.put("drinkdata", jsonArray.toString());
		
		client.setTimeout(8000);
		
		client.post(AppConstants.drinkServer + "/app/cdata/up-data", params, new UploadResponseHandler(context));
		
	}
	
	//saveRecord before the webservice stored successfully
	public static void saveRecord(Context context, JSONObject jsonObject, String sn){
		// Writes one day for the current uid: an existing row with that uid and date is
		// overwritten, otherwise a new row is inserted. Either way, is_upload goes back to 0, so
		// getUnuploadedRecords picks the day up again. A missing key or a database error is
		// logged, and the record is dropped.
		try {
			SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
			ContentValues contentValues = new ContentValues();

			int percent = computePercent(context, jsonObject.getString("water_drink_sum"));
			
			contentValues.put("uid", UserSession.uid);
			contentValues.put("sn", sn);
			contentValues.put("is_upload", "0");
			contentValues.put("date", jsonObject.getString("date"));
			contentValues.put("score", jsonObject.getString("score"));
			contentValues.put("score_average", jsonObject.getString("score_average"));
			contentValues.put("water_drink", jsonObject.getString("water_drink"));
			contentValues.put("water_drink_sum", jsonObject.getString("water_drink_sum"));
			contentValues.put("percent", percent + "");

			Cursor cursor = database.query("water_tabel", null, "uid = ? and date =?", new String[]{UserSession.uid, jsonObject.getString("date")}, null, null, null);
			if(cursor.getCount() > 0){
				database.update("water_tabel", contentValues, "uid = ? and date =?", new String[]{UserSession.uid + "", jsonObject.getString("date")});
				cursor.close();
				database.close();
			}else{
				database.insert("water_tabel", null, contentValues);
				cursor.close();
				database.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the share of the daily target reached, rounded to the nearest whole percent and
	 * capped at 100; an unset planValue is first filled from computeDailyTarget and kept in
	 * UserSession. For example, 1500 against a plan of 2000 gives 0.75 * 100 + 0.5 = 75.5,
	 * truncated to 75, while 2600 against 2000 gives 130 and is capped to 100.
	 */
	public static int computePercent(Context context, String water_drink_sum){
		if(UserSession.planValue == null || UserSession.planValue.equals("")){
			UserSession.planValue = UserSession.computeDailyTarget(context) + "";
		}
		// A non-numeric string makes parseFloat throw to the caller. A plan of 0 gives Infinity,
		// which the int cast turns into Integer.MAX_VALUE, and the cap then makes 100.
		int percent = (int) ((Float.parseFloat(water_drink_sum) / Float.parseFloat(UserSession.planValue)) * 100 + 0.5);
		percent = percent <= 100 ? percent : 100;
		
		return percent;
	}
	
	/**
	 * Sets is_upload to 1 on every row of the current uid, whether or not that row was in the last
	 * upload; with no rows, nothing is written.
	 */
	public static void markAllUploaded(Context context){
		try {
			SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put("is_upload", "1");
			Cursor cursor = database.query("water_tabel", null, "uid = ? ", new String[]{UserSession.uid}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				database.update("water_tabel", contentValues, "uid = ?", new String[]{UserSession.uid});
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//save downloaded records
	public static void saveDownloadedRecords(Context context, JSONArray recordArray){
		// Stores each downloaded day with is_upload 1 and sn taken from UserSession.hsn, mapping
		// cdate, cdata, score and totalwater to date, water_drink, score_average and
		// water_drink_sum. Rows for an existing uid and date are updated, and the rest are
		// inserted. A bad entry throws out of the loop, so it and the entries after it are lost,
		// while earlier entries stay written.
		try {
			SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
			JSONObject jsonObject;
			for(int i = 0; i < recordArray.length(); i ++){
				jsonObject = recordArray.getJSONObject(i);
				ContentValues contentValues = new ContentValues();
				contentValues.put("uid", UserSession.uid);
				contentValues.put("sn", UserSession.hsn);
				contentValues.put("is_upload", "1");
				contentValues.put("date", jsonObject.getString("cdate"));
				contentValues.put("water_drink", jsonObject.getString("cdata"));
				contentValues.put("score_average", jsonObject.getString("score"));
				contentValues.put("water_drink_sum", jsonObject.getString("totalwater"));

				int percent = computePercent(context, jsonObject.getString("totalwater"));
				contentValues.put("percent", percent + "");

				Cursor cursor = database.query("water_tabel", null, "uid = ? and date =?", new String[]{UserSession.uid, jsonObject.getString("cdate")}, null, null, null);
				if(cursor.getCount() > 0){
					database.update("water_tabel", contentValues, "uid =? and date = ?" , new String[]{UserSession.uid, jsonObject.getString("cdate")});
					cursor.close();
				}else{
					database.insert("water_tabel", null, contentValues);
					cursor.close();
				}
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Reads the current uid's rows, sorted by date as text, into UserRecord objects: the date goes
     * into title, the average score into startValue, the total into endValue and the percent into
     * count. ratio buckets the score into 1 to 5 in steps of ten from 60; for example, a score of
     * 74 gives 3.
     */
    public static ArrayList loadAllRecords(Context context) {
        ArrayList recordList = new ArrayList();

        try {
            SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
            Cursor cursor = database.query("water_tabel", null, "uid = ? ", new String[]{UserSession.uid}, null, null, "date asc");
            if(cursor != null && cursor.getCount() > 0){

				while(cursor.moveToNext()) {

					UserRecord userRecord = new UserRecord();
					userRecord.title = cursor.getString(cursor.getColumnIndex("date"));
					// A value that is not an integer string makes parseInt throw; the catch then
					// returns the records read so far.
					userRecord.startValue = Integer.parseInt(cursor.getString(cursor.getColumnIndex("score_average")));
					userRecord.endValue = Integer.parseInt(cursor.getString(cursor.getColumnIndex("water_drink_sum")));
					userRecord.count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("percent")));

					if (userRecord.startValue < 60) {
						userRecord.ratio = 1.0f;
					} else if (userRecord.startValue >= 60 && userRecord.startValue < 70) {
						userRecord.ratio = 2.0f;
					} else if (userRecord.startValue >= 70 && userRecord.startValue < 80) {
						userRecord.ratio = 3.0f;
					} else if (userRecord.startValue >= 80 && userRecord.startValue < 90) {
						userRecord.ratio = 4.0f;
					} else {
						userRecord.ratio = 5.0f;
					}

					recordList.add(userRecord);
				}
			}
			cursor.close();
			database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordList;
    }

    /**
     * Returns the row for the current uid and the given date as a JSON object keyed by column
     * names. It returns an empty object when no row matches or when an error occurs.
     */
    public static JSONObject loadRecordByDate(Context context, String dateStr){
		JSONObject jsonObject = new JSONObject();
		try {
			SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
			Cursor cursor = database.query("water_tabel", null, "uid = ? and date = ?", new String[]{UserSession.uid, dateStr}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToNext();
				jsonObject.put("date", cursor.getString(cursor.getColumnIndex("date")));
				jsonObject.put("score", cursor.getString(cursor.getColumnIndex("score")));
				jsonObject.put("score_average",cursor.getString(cursor.getColumnIndex("score_average")));
				jsonObject.put("water_drink", cursor.getString(cursor.getColumnIndex("water_drink")));
				jsonObject.put("water_drink_sum", cursor.getString(cursor.getColumnIndex("water_drink_sum")));
				jsonObject.put("percent", cursor.getString(cursor.getColumnIndex("percent")));
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return jsonObject;
	}
    
    /**
     * Counts the current uid's rows by reading the count of a full query, returning 0 when there
     * are none or when the query fails.
     */
    public static int countRecords(Context context){
		try {
			SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
			Cursor cursor = database.query("water_tabel", null, "uid = ?", new String[]{UserSession.uid}, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				int count = cursor.getCount();
				cursor.close();
				database.close();
				return count;
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return 0;
	}
}
