package com.solrania.cuptime.util;

import android.content.Context;
import android.os.Environment;

/** Whether the external storage (sd card) holding the app's images is there. */
public class StorageUtil {

	public static boolean isSdCardMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
