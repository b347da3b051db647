/*
 * Creates and upgrades the cuptime.db SQLite database, taking four table definitions from the
 * storage and sync classes and defining the downloadlog table itself.
 */
package com.solrania.cuptime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrania.cuptime.storage.CurrentDataDao;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.sync.LocalDataStore;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final int VERSION = 3;
	private static final String DATABASE_NAME = "cuptime.db";
	
	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(UserSession.createUserTableSql());
		db.execSQL(WaterRecordStore.getCreateTableSql());
		db.execSQL(CurrentDataDao.createCurrentDataTableSql());
		db.execSQL(LocalDataStore.createPlatformTableSql());
		
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadlog(id integer primary key autoincrement,downpath varchar(100),threadid integer,downlength integer);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops only downloadlog, then runs every create statement in onCreate
		// again on the existing database.
		db.execSQL("DROP TABLE IF EXISTS downloadlog;");
		onCreate(db);
	}
}
