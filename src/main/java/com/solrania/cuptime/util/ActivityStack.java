/*
 * Keeps one shared list of open activities: screens add themselves, BaseActivity removes a
 * destroyed one, and exitApp finishes every listed screen not already finishing, then empties the
 * list.
 */
package com.solrania.cuptime.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, so that leaving the app can finish them all. */
public class ActivityStack {

	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance(Context context) {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	public void addActivity(Activity activity) {
		// Adding the same activity twice keeps a single entry.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exitApp() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
