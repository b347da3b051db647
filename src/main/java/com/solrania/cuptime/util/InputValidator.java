/*
 * Checks the login and register form fields in a fixed order. Only the first empty field gets a
 * toast, and the caller goes ahead only on true.
 */
package com.solrania.cuptime.util;

import android.content.Context;
import android.widget.Toast;

import com.solrania.cuptime.R;

/** Checks the login and register forms: toasts the first empty field. */
public class InputValidator {

	/**
	 * Account is checked before password; when both are empty, only the account tip is shown.
	 */
	public static boolean validateLogin(Context context, String account, String password) {
		if (isEmpty(account)) {
			Toast.makeText(context, R.string.tip_enter_account, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (isEmpty(password)) {
			Toast.makeText(context, R.string.tip_enter_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The order is account, name, password, so one toast names the first empty field.
	 */
	public static boolean validateRegister(Context context, String account, String name, String password) {
		if (isEmpty(account)) {
			Toast.makeText(context, R.string.tip_enter_account, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (isEmpty(name)) {
			Toast.makeText(context, R.string.tip_enter_name, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (isEmpty(password)) {
			Toast.makeText(context, R.string.tip_enter_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private static boolean isEmpty(String text) {
		// Null and whitespace-only text both count as empty; for example, "  " fails.
		return text == null || text.trim().length() == 0;
	}
}
