package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps CameraPosition, which is not served here. Only its type is used.
 */
public final class CameraPosition {
}
