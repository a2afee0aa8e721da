package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics v2 GoogleAnalytics class, which is not served and whose
 * service is not rebuilt here. It hands out trackers that send nothing.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
