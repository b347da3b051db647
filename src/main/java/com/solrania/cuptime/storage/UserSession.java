/*
 * Holds the signed-in user's profile, drinking plan and cup bindings as static fields, and moves
 * them between memory, the local user_table and the remote API. The network methods build form
 * params from these fields plus the app key token, send passwords as MD5 hashes and post
 * asynchronously. What happens with each result is left to the response handler passed in. The
 * local methods upsert a user_table row matched on uid, so uid must be set before they run.
 * loadDefaultUser fills the fields from the row flagged isDefault=1. The bind column holds a JSON
 * array of objects with hsn, byname and ver keys, edited by saveBindLocal and removeBindLocal.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.database.DatabaseHelper;
import com.solrania.cuptime.util.AppConstants;
import com.solrania.cuptime.util.BitmapUtils;
import com.solrania.cuptime.util.Md5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User session for the application
 */
public class UserSession implements Serializable{
	/**
	 * Created lazily by getInstance. All state lives in static fields, so the instance itself
	 * carries no data.
	 */
	private static UserSession instance = null;
	public static JSONObject bindJson;
	/**
	 * Shared cup state. Its level is sent as the ver parameter when binding and stored as ver in
	 * new local bind entries.
	 */
	public static CupStatus cup = new CupStatus();
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Image directory on external storage. The temporary head image and the per-user head image
	 * path are both built inside it.
	 */
	public static final String cupImageDir = externalStorageDir +"/cuptimeImage/";
	/**
	 * Null until loadDefaultUser sets it to cupImageDir plus the uid plus .jpg.
	 */
	public static String headImagePath;
	public static final String tempHeadImagePath = cupImageDir+"tempHeadImg.jpg";
	/**
	 * Set to 1 by savePlan, saveUserFull and loadDefaultUser, and to 0 by clearDefaultUser.
	 * saveUser sets it either way from its argument.
	 */
	public static String defaultFlag = "0";//0 is not default,1 is default
	/**
	 * Empty until a user is loaded or logged in. Every user_table and current_data_table query
	 * here filters on it, so with the empty default they match only rows whose uid is empty.
	 */
	public static String uid = "";
	/**
	 * Kept as a string and parsed as a float by computeDailyTarget. The default 60 yields a daily
	 * target of 1645.
	 */
	public static String weight = "60"; 
	public static String sex = "0";
	public static String height = "170";
	
	
	public static String physical = "";
	public static String birthday = "";
	public static String age = "1";
	public static String location = "";
	public static String hsn = "";
	public static String byName = "";
	public static String extra = "";
	public static int dailyPercent = 98;
	/**
	 * Plan 0 is the automatic plan: when loadDefaultUser finds plan null or 0, it replaces
	 * planValue with a target computed from weight.
	 */
	public static String plan = "0";
	public static String planValue = "2000";
	public static String account = "";
	/**
	 * Raw bind JSON copied from the user row. saveUser stores an empty string when this text does
	 * not parse as a JSON array.
	 */
	public static String bindList = "";
	public static String userName = "";
	public static String headImg = "";
	public static String password = "";
	public static int platformType = 22;
	/**
	 * Read once, when the class is initialised. All three login and register calls send this
	 * captured value.
	 */
	public static String pushToken = MyApplication.getInstance().getPushToken();
	/**
	 * Singleton
	 * 
	 * @return instance
	 */
	public static UserSession getInstance(){
		if(instance == null){
			instance = new UserSession();
		}
		return instance;
	}
	
	/**
	 * Register network
	 */
	public static void register(UserSession userSession,Context context){
		try {
			final ProgressDialog  pDialog=new ProgressDialog(context); 
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			pDialog.setMessage(context.getResources().getString(R.string.loading_message_register));             
			pDialog.setIndeterminate(true); 
			pDialog.setCancelable(true);
			com.loopj.android.http.AsyncHttpClient httpClient = new  com.loopj.android.http.AsyncHttpClient();
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uaccount", UserSession.account);
			// Only the MD5 of the password is sent. Both login methods hash with the same
			// Md5Utils.md5, so one password produces the same upwd value everywhere.
			params.put("upwd", Md5Utils.md5(UserSession.password));
			params.put("uname", UserSession.userName);
			params.put("ptoken", pushToken);
			params.put("ptype", platformType+"");
			params.put("token", AppConstants.appKey);
			// Register, login and bind requests wait 8000 ms. removeBind and uploadUserInfo use
			// 5000 ms.
			httpClient.setTimeout(8000);
			httpClient.post(AppConstants.apiServer + "/cuptime/users/register",params,new SyncResponseHandler(pDialog,context));
		}catch (Exception e) {
			// Any failure while building or posting the request is only printed, and the caller is
			// not told.
			e.printStackTrace();
		}
	}
	
	/**
	 * The uid argument is sent as uaccount, and the static account field is not used.
	 * LoginResponseHandler receives that same value with the dialog.
	 */
	public static void login(Context context,String uid,String password){
		final ProgressDialog  pDialog=new ProgressDialog(context); 
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		pDialog.setMessage(context.getResources().getString(R.string.loading_txt));             
		pDialog.setIndeterminate(true); 
		pDialog.setCancelable(true);
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uaccount", uid);
		params.put("upwd", Md5Utils.md5(password));
		params.put("ptoken", pushToken);
		params.put("ptype", platformType+"");
		params.put("token", AppConstants.appKey);
		httpClient.setTimeout(8000);
		httpClient.post(AppConstants.apiServer + "/cuptime/users/login",params,new LoginResponseHandler(pDialog,uid,context));
	}	
	
	/**
	 * Sends the same login request as login, but the response goes to RegisterResponseHandler,
	 * which also gets the remember flag.
	 */
	public static void loginWithRemember(Context context,String uaccount,String upwd,boolean remember){
		final ProgressDialog  pDialog=new ProgressDialog(context); 
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		pDialog.setMessage(context.getResources().getString(R.string.loading_txt));             
		pDialog.setIndeterminate(true); 
		pDialog.setCancelable(true);
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uaccount", uaccount);
		params.put("upwd", Md5Utils.md5(upwd));
		
		params.put("ptoken", pushToken);
		params.put("ptype", platformType+"");
		
		params.put("token", AppConstants.appKey);
		httpClient.setTimeout(8000);
		httpClient.post(AppConstants.apiServer + "/cuptime/users/login",params,new RegisterResponseHandler(pDialog,uaccount,context,remember));
	}
	
	/**
	 * Bind cup, passing a flag to the response handler
	 * @param context
	 * @param bindFlag
	 */
	public static void bindCupWithFlag(Context context,boolean bindFlag){
		
		//save bind local
		saveBindLocal(context);
		
		// The local bind list was already updated above, so it holds the session hsn and byName
		// even if this request fails.
		final ProgressDialog  pDialog=new ProgressDialog(context); 
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		pDialog.setMessage(context.getResources().getString(R.string.loading_txt_create_waterproject));             
		pDialog.setIndeterminate(true); 
		pDialog.setCancelable(true);
		com.loopj.android.http.AsyncHttpClient bindClient = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", UserSession.uid);
		params.put("hsn", UserSession.hsn);
		params.put("byname", UserSession.byName);
		params.put("ver",cup.level+"");
		params.put("token", AppConstants.appKey);
		bindClient.setTimeout(8000);
		// bindCupWithFlag, syncBind and bindCup send identical bind-hard requests and differ only
		// in the handler. Here ConditionalBindHandler also receives bindFlag.
		bindClient.post(AppConstants.apiServer + "/cuptime/binds/bind-hard",params,new ConditionalBindHandler(pDialog, bindFlag,context));
	}
	
	/**
	 * Synchronize bind
	 * 
	 * @param context
	 */
	public static void syncBind(Context context){

		//save bind local
		saveBindLocal(context);
		
		final ProgressDialog  pDialog=new ProgressDialog(context); 
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		pDialog.setMessage(context.getResources().getString(R.string.loading_txt_create_waterproject));
		pDialog.setIndeterminate(true); 
		pDialog.setCancelable(true);
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", UserSession.uid);
		params.put("hsn", UserSession.hsn);
		params.put("byname", UserSession.byName);
		params.put("ver", UserSession.cup.level+"");
		params.put("token", AppConstants.appKey);
		httpClient.setTimeout(8000);
		// The same bind-hard request as bindCup, with the response going to
		// CreateWaterprojectHandler.
		httpClient.post(AppConstants.apiServer + "/cuptime/binds/bind-hard",params,new CreateWaterprojectHandler(pDialog,context));
	}
	/**
	 * Saves the binding locally, then posts bind-hard with the session uid, hsn, byName and cup
	 * level. BindSuccessHandler receives the response.
	 */
	public static void bindCup(Context context){
		
		//save bind local
		saveBindLocal(context);
		
		final ProgressDialog  pDialog=new ProgressDialog(context); 
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		pDialog.setMessage(context.getResources().getString(R.string.loading_txt_create_waterproject));             
		pDialog.setIndeterminate(true); 
		pDialog.setCancelable(true);
		com.loopj.android.http.AsyncHttpClient bindClient = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", UserSession.uid);
		params.put("hsn", UserSession.hsn);
		params.put("byname", UserSession.byName);
		params.put("ver",cup.level+"");
		params.put("token", AppConstants.appKey);
		bindClient.setTimeout(8000);
		bindClient.post(AppConstants.apiServer + "/cuptime/binds/bind-hard",params,new BindSuccessHandler(pDialog,context));
	}
	
	/**
	 * 
	 * Remove bind local
	 * @param context
	 * @param hsn
	 */
	public static void removeBindLocal(Context context,String hsn){
		// Rebuilds the stored bind array, leaving out every entry whose hsn equals the argument. A
		// missing or empty stored list gives an empty array.
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			JSONArray bindArray = null;
			
			// Each loadBindJson call opens the database and queries again, so this condition and
			// the parse read the same row up to three times.
			if(loadBindJson(context)!=null && !loadBindJson(context).equals("")){
				bindArray = new JSONArray(loadBindJson(context));
			}else{
				bindArray = new JSONArray();
			}
			JSONArray newBindArray = new JSONArray();
			if(bindArray.length()>0){
				
				for(int i=0;i<bindArray.length();i++){
					JSONObject tempObj = bindArray.getJSONObject(i);
					// A null hsn argument makes equals throw NullPointerException, which this
					// JSONException catch does not handle. An entry without an hsn key makes get
					// throw JSONException, and the method then ends without writing.
					if(hsn.equals(tempObj.get("hsn"))){//same hsn
						continue;
					}
					newBindArray.put(tempObj);
				}
			}
			values.put("bind", newBindArray.toString());
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid+""}, null, null, null);
			// Only an existing user row is changed. With no row for uid, the removal is not saved
			// and no row is created.
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid+""});
			}
			cursor.close();
			db.close();
		}catch(JSONException e){
			e.printStackTrace();
		}
	
	}
	/**
	 * 
	 * Remove bind
	 * @param context
	 * @param hsn
	 */
	public static void removeBind(Context context,String hsn){
		//call remove interface
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
		// Only the server call is made here, and the local bind list is left alone. UnbindHandler
		// receives the context and hsn.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", uid);
		params.put("hsn", hsn);
		params.put("token", AppConstants.appKey);
		httpClient.setTimeout(5000);
		httpClient.post(AppConstants.apiServer + "/cuptime/binds/remove-hard",params, new UnbindHandler(context,hsn));
		
	}
	
	public static void uploadUserInfo(Context context){
		try{
			final ProgressDialog  mDialog=new ProgressDialog(context); 
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			mDialog.setMessage(context.getResources().getString(R.string.loading_txt_upload_user_info));             
			mDialog.setIndeterminate(true); 
			mDialog.setCancelable(true);
			//upload user info now
			com.loopj.android.http.AsyncHttpClient httpClient = new  com.loopj.android.http.AsyncHttpClient();
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", UserSession.uid);
			params.put("uname", UserSession.userName);
			params.put("height", UserSession.height);
			params.put("weight", UserSession.weight);
			params.put("sex", sex);
			params.put("birthday",UserSession.birthday);
			// location is always sent empty and city and province always as 0, whatever the
			// location field holds.
			params.put("location","");
			params.put("age",UserSession.age);
			params.put("city","0");
			params.put("province","0");
			params.put("token", AppConstants.appKey);
			httpClient.setTimeout(5000);
			httpClient.post(AppConstants.apiServer + "/cuptime/users/info-save",params, new MainLaunchHandler(mDialog,context));
		}catch (Exception e) {
			
		}
		
	}
	/**
	 * Create user table sql
	 */
	public static String createUserTableSql(){
		// bind holds the JSON array text. isDefault is stored as the text 1 or 0, and
		// loadDefaultUser selects on 1.
		return "create table if not exists user_table (row INTEGER PRIMARY KEY,isDefault text,uaccount text,uid text,uname text,sex text,birthday text,height text,weight text,location text,physical text,plan text,plan_value text,headimg text,bind text);";
	}
	/**
	 * load bind list
	 * @return bind list json string
	 */
	public static String loadBindJson(Context context){
		// Returns the bind column of the first row for uid. The result is an empty string when no
		// row exists or on error, and may be null when the column was never written.
		String bind = "";
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("user_table",new String[]{"bind"}, "uid=?", new String[]{uid}, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				while(cursor.moveToNext()){
					bind = cursor.getString(cursor.getColumnIndex("bind"));
					break;
				}
			}else{
				bind = "";
			}
			cursor.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bind;
	}
	/***
	 * Save bind local
	 * @param context
	 */
	public static void saveBindLocal(Context context){
		// Merges the session hsn and byName into the stored list. An entry with the same hsn gets
		// its byname replaced and keeps its other keys. Otherwise a new entry with cup.level as
		// ver is appended.
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			String bind_string = loadBindJson(context);
			
			JSONArray bindArray = null;
			
			if(bind_string!=null && !bind_string.equals("")){
				bindArray = new JSONArray(bind_string);
			}else{
				bindArray = new JSONArray();
			}
			JSONArray newBindArray = new JSONArray();
			if(bindArray.length()>0){
				
				boolean sameHsn = false;
				for(int i=0;i<bindArray.length();i++){
					JSONObject tempObj = bindArray.getJSONObject(i);
					// getString throws if an entry has no hsn key, which aborts the whole save
					// before anything is written.
					if(tempObj.getString("hsn").equals(hsn)){//same hsn
						sameHsn = true;
						tempObj.remove("byname");
						tempObj.put("byname", byName);
					}
					newBindArray.put(tempObj);
				}
				// Example: with stored [{hsn:A,byname:x}] and session hsn B, the result is
				// [{hsn:A,byname:x},{hsn:B,byname:byName,ver:level}]. With session hsn A it is
				// [{hsn:A,byname:byName}].
				if(!sameHsn){
					JSONObject newObj = new JSONObject();
					newObj.put("hsn",hsn);
					newObj.put("byname",byName);
					newObj.put("ver",UserSession.cup.level);
					newBindArray.put(newObj);
				}
			}else{
				JSONObject newObj = new JSONObject();
				newObj.put("hsn",hsn);
				newObj.put("byname",byName);
				newObj.put("ver",UserSession.cup.level);
				newBindArray.put(newObj);
			}
			ContentValues values = new ContentValues();
			values.put("bind", newBindArray.toString());
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid+""}, null, null, null);
			// As in removeBindLocal, only an existing user row is updated. The merged list is
			// dropped if none exists.
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid+""});
			}
			cursor.close();
			db.close();
		}catch(JSONException e){
			e.printStackTrace();
		}
	
	}
	/**
	 * Save plan
	 */
	public static void savePlan(Context context){
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// defaultFlag changes only in memory. Just uid, plan and plan_value are written, so a
			// newly inserted row has null in every other column, isDefault included.
			defaultFlag="1";
			values.put("uid", uid);
			values.put("plan", plan);
			values.put("plan_value", planValue);
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid}, null, null, null);
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid});
				cursor.close();
				db.close();
			}else{
				db.insert("user_table", null, values);
				cursor.close();
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Save user
	 * @param context
	 * @param defaultUser whether this account is the default user
	 * 
	 * @see DatabaseHelper
	 */
	public static void saveUser(Context context,boolean defaultUser){
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			
			// The argument decides both the in-memory defaultFlag and the stored isDefault.
			if(defaultUser){
				defaultFlag="1";
			}else{
				defaultFlag="0";
			}
			values.put("isDefault", defaultFlag);
			values.put("uid", uid);
			// uaccount is written only for a non-empty account, so updating with a blank account
			// keeps the stored one.
			if(account!=null && !account.equals("")){
				values.put("uaccount", account);
			}
			values.put("uname", userName);
			values.put("sex", sex);
			values.put("birthday", birthday);
			values.put("height", height);
			values.put("weight", weight);
			values.put("location", location);
			values.put("headimg", headImg);
			
			//bind
			try{
				// bindList is parsed only to check that it is a JSON array. Invalid text,
				// including the empty default, stores an empty string instead.
				JSONArray bindArray = new JSONArray(bindList);
				values.put("bind", bindArray.toString());
			}catch(JSONException e){
				values.put("bind", "");
			}
			// plan, plan_value and physical are not in these values, so an update leaves them
			// unchanged and an insert leaves them null.
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid}, null, null, null);
			
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid});
				cursor.close();
				db.close();
			}else{
				db.insert("user_table", null, values);
				cursor.close();
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Clear current default user
	 * @param context
	 */
	public static void clearDefaultUser(Context context){
		try{
			// Only the row for the current uid is cleared. Any other row flagged 1 keeps its flag.
			defaultFlag="0";
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isDefault",defaultFlag);
			Cursor cursor = db.query("user_table", null, "uid=?", new String[]{uid}, null, null, null);
			if(cursor!=null&&cursor.getCount()>0){
				db.update("user_table", values, "uid = ?",  new String[]{uid+""});
				cursor.close();
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Load user basic informaion
	 * @return true if a default user was found
	 */
	public static boolean loadDefaultUser(Context context){
		// Copies the first row with isDefault=1 into the static fields. The result is true only if
		// such a row was found and read without an exception.
		boolean flag = false;
		try{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("user_table",null, "isDefault=?", new String[]{"1"}, null, null,null);
			if(cursor!=null && cursor.getCount()>0){
				
				while(cursor.moveToNext()){
					//found this user
					
					defaultFlag = "1";
					// The stored uid becomes the session uid, so every later query in this class
					// targets this user.
					uid = cursor.getString(cursor.getColumnIndex("uid"));
					headImagePath = cupImageDir+uid+".jpg";
					account  = cursor.getString(cursor.getColumnIndex("uaccount"));
					userName = cursor.getString(cursor.getColumnIndex("uname"));
					sex = cursor.getString(cursor.getColumnIndex("sex"));
					birthday = cursor.getString(cursor.getColumnIndex("birthday"));
					height = cursor.getString(cursor.getColumnIndex("height"));
					weight = cursor.getString(cursor.getColumnIndex("weight"));
					location = cursor.getString(cursor.getColumnIndex("location"));
					physical =  cursor.getString(cursor.getColumnIndex("physical"));
					plan = cursor.getString(cursor.getColumnIndex("plan"));
					planValue = cursor.getString(cursor.getColumnIndex("plan_value"));
					
					//set plan default
					if(plan==null||plan.equals("0")){
						plan="0";
						planValue=computeDailyTarget(context)+"";
					}
					
					headImg = cursor.getString(cursor.getColumnIndex("headimg"));
					bindList = cursor.getString(cursor.getColumnIndex("bind"));
					break;
				}
				cursor.close();
				db.close();
				flag = true;
			}else{
				cursor.close();
				db.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	/**
	 * Returns weight times 1920 divided by 70, truncated to an int. Example: weight 60 gives
	 * 115200/70 = 1645.7, so 1645; weight 70 gives 1920. The context is not used, and a
	 * non-numeric weight throws NumberFormatException.
	 */
	public static int computeDailyTarget(Context context) {
		float weightF = Float.parseFloat(UserSession.weight);
		return (int) (weightF*1920/70);
	}
	
	public static void saveUserFull(Context context){
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Always marks this user as default, and writes profile plus plan fields. uaccount and
			// bind are not written, so an update keeps them and an insert leaves them null.
			defaultFlag="1";
			values.put("isDefault", defaultFlag);
			values.put("uid", uid);
			values.put("uname", userName);
			values.put("height", height);
			values.put("weight", weight);
			values.put("sex", sex);
			values.put("birthday", birthday);
			values.put("location", location);
			// An empty or null physical is replaced with a fixed default text, both in the static
			// field and in the row.
			if(physical == null || physical.equals("")){
				physical = "良好";
			}
			values.put("physical", physical);
			values.put("headimg", headImg);
			values.put("plan", plan);
			values.put("plan_value", planValue);
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid}, null, null, null);
			
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid});
				cursor.close();
				db.close();
			}else{
				db.insert("user_table", null, values);
				cursor.close();
				db.close();
				
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void saveUserBasic(Context context){
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Writes only uid, uname and uaccount. Unlike saveUser, an empty account overwrites
			// the stored one, and isDefault is not touched.
			values.put("uid", uid);
			values.put("uname", userName);
			values.put("uaccount", account);
			
			Cursor cursor = db.query("user_table", null, "uid = ?", new String[]{uid}, null, null, null);
			
			if(cursor.getCount()>0){
				db.update("user_table", values, "uid = ?", new String[]{uid});
				cursor.close();
				db.close();
			}else{
				db.insert("user_table", null, values);
				cursor.close();
				db.close();
				
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Decodes the bundled default_user_icon.png asset and passes the bitmap to
	 * BitmapUtils.savePng. An IOException from opening the asset goes to the caller.
	 */
	public static void saveDefaultIcon(Context context) throws IOException{
		InputStream in = context.getAssets().open("default_user_icon.png");
		Bitmap icon = BitmapFactory.decodeStream(in);
		in.close();
		BitmapUtils.savePng(icon, context);
	}
}
