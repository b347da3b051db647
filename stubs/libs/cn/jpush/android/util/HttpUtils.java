// Stand-in for the JPush SDK's HttpUtils: plain HTTP downloads.
package cn.jpush.android.util;

import cn.jpush.android.notification.DownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** The body at url, trying up to tries times waitSeconds apart; null when it cannot be had. */
	public static byte[] download(String url, int tries, long timeoutMillis, int waitSeconds) {
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout((int) timeoutMillis);
				connection.setReadTimeout((int) timeoutMillis);
				if (connection.getResponseCode() == 200) {
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
					in.close();
					return out.toByteArray();
				}
			} catch (Exception e) {
			}
			try {
				Thread.sleep(waitSeconds * 1000L);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/** Saves the body at url to path and tells the callback whether it did. */
	public static void downloadToFile(String url, String path, DownloadCallback callback) {
		byte[] bytes = download(url, 1, 5000L, 0);
		callback.onDownloaded(bytes != null && FileUtils.saveFile(path, bytes, null) ? path : null);
	}
}
