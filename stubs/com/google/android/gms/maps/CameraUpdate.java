package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps CameraUpdate, which is not served here. It holds where the camera
 * was asked to go: a point and zoom, or bounds and padding.
 */
public final class CameraUpdate {
	/**
	 * Public fields exist only in this stub; the library's CameraUpdate exposes none.
	 */
	public final LatLng latLng;
	public final float zoom;
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
		this.latLng = latLng;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
