package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps SupportMapFragment, which is not served (no served version has
 * getMap()) and whose renderer is not rebuilt here. It shows an empty view and holds one
 * GoogleMap that keeps what is drawn on it.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	/** A test sets this to stand for a device without map services: getMap() then gives null. */
	public static boolean noMap = false;

	/**
	 * Returns an empty FrameLayout, where the library's fragment shows a MapView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public final GoogleMap getMap() {
		return noMap ? null : map;
	}
}
