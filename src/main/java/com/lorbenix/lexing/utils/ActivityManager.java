/*
 * A process-wide list of open activities, used to close the whole app at once. Entries stay
 * referenced until popActivity removes them.
 */
package com.lorbenix.lexing.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities: BaseActivity pushes itself in onCreate and pops itself in onDestroy.
 */
public class ActivityManager {

	private static ActivityManager instance = null;
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Creation is synchronized, but the list itself is not.
	 */
	public static synchronized ActivityManager getActvityManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有的Activity */
	public void popAllActivityExceptOne() {
		// Loops over a copy so that popActivity removing entries while the activities finish
		// cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
