/*
 * Uploads the profile held in UserSession statics to the info-save endpoint as a multipart form,
 * adding the temp head image when the avatar changed, while a spinner shows. doInBackground
 * returns "9" when the reply JSON has a code key. It returns "10" for an err_code reply or no
 * response, and null otherwise or on an exception. Only "9" leads to the success toast, the
 * optional head-icon broadcast and finishing SetUserSettings. Error messages go through
 * publishProgress so their toasts appear on the main thread.
 */
package com.solrania.cuptime.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.SetUserSettings;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.AppConstants;
import com.solrania.cuptime.util.BitmapUtils;
import com.solrania.cuptime.util.HttpUtils;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONObject;

/**
 * AsyncTask帮助类
 * 
 */
public class UserInfoUploadTask extends AsyncTask<Bitmap, String, String> {
	private SetUserSettings activity;
	private ProgressDialog progressDialog;
	/**
	 * Decoded copy of the temp head image; set in doInBackground and checked again in
	 * onPostExecute before broadcasting.
	 */
	private Bitmap bitmap;

	public UserInfoUploadTask(SetUserSettings activity) {
		this.activity = activity;
		// Built here on the caller's thread and shown in onPreExecute.
		this.progressDialog = new ProgressDialog(activity);
	}

	@Override
	protected String doInBackground(Bitmap... values) {

		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("uid", new StringBody(UserSession.uid));
			// Only the name part is given UTF-8; the other parts use StringBody's default charset.
			entity.addPart("uname", new StringBody(UserSession.userName,
					CharsetUtil.getCharset("UTF-8")));
			entity.addPart("height", new StringBody(UserSession.height));
			entity.addPart("weight", new StringBody(UserSession.weight));
			entity.addPart("sex", new StringBody(UserSession.sex));
			entity.addPart("birthday", new StringBody(UserSession.birthday));
			// Location, city and province are sent as fixed values.
			entity.addPart("location", new StringBody(""));
			entity.addPart("city", new StringBody("0"));
			entity.addPart("province", new StringBody("0"));
			entity.addPart("age", new StringBody(UserSession.age));
			entity.addPart("token", new StringBody(AppConstants.appKey));

			if (activity.avatarChanged) {
				// Decoded before upload so it can be saved locally after a successful reply.
				bitmap = BitmapFactory
						.decodeFile(UserSession.tempHeadImagePath);
				entity.addPart("file", new FileBody(new File(
						UserSession.tempHeadImagePath), "image/jpeg"));
			}
			HttpEntity response = HttpUtils
					.post(
							AppConstants.apiServer + "/cuptime/users/info-save",
							entity);

			if (response != null) {

				String result = EntityUtils.toString(response, "UTF-8");
				JSONObject jo = new JSONObject(result);

				// err_code is checked before code, so a reply containing both counts as an error.
				if (jo.has("err_code")) {
					publishProgress(jo.get("msg").toString());
					UserSession.loadDefaultUser(activity);
					return "10";
				} else if (jo.has("code")) {
					// Saves the session, then saves the PNG and prepares storage only when an
					// image was decoded.
					UserSession.saveUser(activity, true);
					if (activity.avatarChanged) {
						if (bitmap != null) {
							BitmapUtils.savePng(bitmap, activity);
							BitmapUtils.prepareStorage();
						}
					}
					return "9";
				}
			} else {
				UserSession.loadDefaultUser(activity);
				publishProgress(activity.getResources().getString(
						R.string.no_internet));
				return "10";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every outcome, including exceptions, so the spinner never stays up.
			progressDialog.dismiss();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Null and "10" leave the screen open; the "10" paths have already shown their toast.
			if (result != null) {
				if (result.equals("9")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.user_info_store_success),
							Toast.LENGTH_SHORT).show();

					if (activity.avatarChanged) {
						if (bitmap != null) {
							Intent i = new Intent(
									"com.solrania.cuptime.save_head_icon_success");
							activity.sendBroadcast(i);
						}
					}

					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(String... message) {
		// Long toast for server or network messages published from the background thread.
		Toast.makeText(activity, message[0], Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.user_info_saving));
		progressDialog.setIndeterminate(true);
		// Cancelling only hides the dialog; the upload keeps running.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
}
