package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics v2 EasyTracker, which is not served and whose service is not
 * rebuilt here. Activity starts and stops are not reported.
 */
public class EasyTracker {
	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
