package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v2 Tracker, which is not served and whose service is not
 * rebuilt here. Views and events are dropped.
 */
public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Empty here; the library's Tracker sends the view as an analytics hit.
	 */
	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
