/*
 * Downloads an image from the URL passed as the first execute argument, decodes it on a background
 * thread and saves it through BitmapUtils.savePng. After a successful save it publishes progress,
 * and onProgressUpdate then broadcasts the save-success action on the main thread. Any failure is
 * only printed, so no broadcast is sent.
 */
package com.solrania.cuptime.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrania.cuptime.util.BitmapUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask帮助类
 * 
 */
public class HeadIconTask extends AsyncTask<String, Integer, Void> {
	private Context context;
	// AsyncTask异步加载图片
	private final int readTimeOut = 15 * 1000;// 读取超时
	/**
	 * Both timeouts are 15 seconds, given in milliseconds as HttpURLConnection expects.
	 */
	private final int connectTimeOut = 15 * 1000;// 请求超时

	public HeadIconTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		// 异步保存图片
		InputStream in = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(readTimeOut);
			con.setConnectTimeout(connectTimeOut);
			in = con.getInputStream();
			try {
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				// 保存头像
				BitmapUtils.savePng(bm, context);
				// The progress value itself is not read; publishing only moves the broadcast onto
				// the main thread.
				this.publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Sent with the application-wide action name, so any registered receiver can refresh the
		// head icon.
		Intent i = new Intent("com.solrania.cuptime.save_head_icon_success");
		context.sendBroadcast(i);
	}
}
