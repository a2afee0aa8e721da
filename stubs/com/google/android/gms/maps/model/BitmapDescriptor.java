package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps BitmapDescriptor, which is not served here. It holds the drawable
 * resource id it was made from.
 */
public final class BitmapDescriptor {
	/**
	 * A public field only in this stub.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
