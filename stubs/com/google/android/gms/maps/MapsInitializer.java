package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps MapsInitializer, which is not served and whose renderer is not
 * rebuilt here. There is nothing to initialize.
 */
public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * Empty here; the library's version sets up the map factories.
	 */
	public static void initialize(Context context) {
	}
}
