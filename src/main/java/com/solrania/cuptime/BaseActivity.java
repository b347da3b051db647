package com.solrania.cuptime;

import android.app.Activity;

import com.solrania.cuptime.util.ActivityStack;

/** The base of the app's screens; a destroyed screen leaves the ActivityStack. */
public class BaseActivity extends Activity {

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so exitApp never finishes a screen that is already
		// destroyed.
		ActivityStack.getInstance(this).removeActivity(this);
		super.onDestroy();
	}
}
