package com.solrania.cuptime.util;

import android.app.Dialog;

/**
 * the progress dialog shown while QQ answers
 */
public class DialogUtils {
	public static Dialog dialog;

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
