/*
 * Loads the user marked as default in user_table into the static UserSession fields and reports
 * whether such a row was found and read.
 */
package com.solrania.cuptime.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrania.cuptime.storage.UserSession;

public class UserLoader {
    /**
     * Opens a new DatabaseHelper on each call and uses only the first row whose isDefault is "1".
     * Any exception, including a missing column, is printed and leaves the result false, but
     * fields assigned before the failure stay changed.
     */
    public boolean loadActiveUser(Context context) {
        boolean loaded = false;
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("user_table", null, "isDefault=?", new String[]{"1"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                UserSession.defaultFlag = "1";
                UserSession.uid = cursor.getString(cursor.getColumnIndex("uid"));
                // The head image path is built from UserSession.cupImageDir, the uid and a ".jpg"
                // suffix.
                UserSession.headImagePath = UserSession.cupImageDir + UserSession.uid + ".jpg";
                UserSession.account = cursor.getString(cursor.getColumnIndex("uaccount"));
                UserSession.userName = cursor.getString(cursor.getColumnIndex("uname"));
                UserSession.sex = cursor.getString(cursor.getColumnIndex("sex"));
                UserSession.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                UserSession.height = cursor.getString(cursor.getColumnIndex("height"));
                UserSession.weight = cursor.getString(cursor.getColumnIndex("weight"));
                UserSession.location = cursor.getString(cursor.getColumnIndex("location"));
                UserSession.physical = cursor.getString(cursor.getColumnIndex("physical"));
                UserSession.plan = cursor.getString(cursor.getColumnIndex("plan"));
                UserSession.planValue = cursor.getString(cursor.getColumnIndex("plan_value"));
                // A null or "0" plan means no custom plan: plan becomes "0" and planValue is
                // replaced by UserSession.computeDailyTarget, overriding the stored plan_value.
                if (UserSession.plan == null || UserSession.plan.equals("0")) {
                    UserSession.plan = "0";
                    UserSession.planValue = UserSession.computeDailyTarget(context) + "";
                }
                UserSession.headImg = cursor.getString(cursor.getColumnIndex("headimg"));
                UserSession.bindList = cursor.getString(cursor.getColumnIndex("bind"));
                cursor.close();
                db.close();
                loaded = true;
            } else {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }
}
