// Stand-in for the JPush SDK's PathUtils: a message's own cache and download directories.
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

public class PathUtils {
	public static String getCacheDir(Context context, String msgId) {
		return dir(context, "cache/" + msgId);
	}

	public static String getDownloadDir(Context context, String msgId) {
		return dir(context, "download/" + msgId);
	}

	private static String dir(Context context, String name) {
		File dir = new File(context.getFilesDir(), "jpush/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
