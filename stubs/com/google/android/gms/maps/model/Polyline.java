package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Polyline, which is not served here. A line on a GoogleMap
 * stand-in.
 */
public final class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}
}
