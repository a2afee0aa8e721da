package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps GoogleMap, which is not served and whose renderer is not rebuilt
 * here. Nothing is drawn; the markers, polylines and last camera update it is given are kept so
 * they can be read back.
 */
public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate cameraUpdate;

	GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Only stores the update; the library's GoogleMap also moves the camera.
	 */
	public final void animateCamera(CameraUpdate update) {
		cameraUpdate = update;
	}

	/**
	 * The camera never moves by itself here, so the listener is never called.
	 */
	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
	}

	public final void clear() {
		markers.clear();
		polylines.clear();
	}

	/**
	 * getMarkers, getPolylines and getCameraUpdate exist only in this stub; the library's
	 * GoogleMap has no such getters.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** The last update given to animateCamera, or null. */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}
}
