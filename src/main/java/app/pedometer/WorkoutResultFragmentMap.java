package app.pedometer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.pedometer.models.PedometerStartModel;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;

/**
 * Shows the map and workout path of a workout result
 *
 */
public class WorkoutResultFragmentMap extends Fragment {

    /**
     * Degrees-to-radians factor used by both haversine functions.
     */
    private final double d2r = Math.PI / 180;

    private PedometerStartModel workoutData = null;
    private GoogleMap mapView;
    private LatLngBounds.Builder builder;
    private LatLng startPoint;
	private LatLng endPoint;

    private View myView;

    public WorkoutResultFragmentMap() {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.workout_result_fragment_map, container, false);

        // find the map fragment of the layout
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.routeMap);
		// The layout's <fragment> tag registers the map fragment with this fragment's child
		// manager, so it goes with this fragment.
		SupportMapFragment mapFragment = (SupportMapFragment)fragment;

        // google map object
		mapView = mapFragment.getMap();

        // initialize the Maps API
        MapsInitializer.initialize(getActivity().getApplicationContext());

		// LatLngBounds.Builder as we are going to add multiple coordinates
		builder = new LatLngBounds.Builder();

		// Without map services there is no map; initializeUi then leaves it undrawn.
		if (mapView == null)
			return myView;

		// add map listener 
		mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
		// This fires on every camera move until the route end point exists. endPoint is set only
		// by drawWorkoutPath, which runs from onActivityCreated, so the first camera change after
		// drawing fits the route. Without GPS points endPoint stays null and the listener stays
		// registered.
		@Override
		public void onCameraChange(CameraPosition arg0) {

                if (endPoint != null) {
                    // Including endPoint guarantees the builder holds at least one point, which
                    // build() requires.
                    builder.include(endPoint);

                    // move the camera once so that the whole route is visible
                    LatLngBounds bounds = builder.build();
                    // padding in pixels around the route bounds
                    int padding = 100;
                    // Fitting to bounds happens here rather than right after drawing because
                    // newLatLngBounds with padding needs the map to have been laid out.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mapView.animateCamera(cu);

                    // Unregistering makes the fit happen only once, so later user pans are not
                    // undone.
                    mapView.setOnCameraChangeListener(null);
                }
            }
        });

		return myView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {

        // initialize GUI
        initializeUi();

		super.onActivityCreated(savedInstanceState);
	}

    // initialize GUI
    private void initializeUi() {

        // A missing workout shows an error toast and leaves the map empty.
        if (workoutData == null) {
            showToast(getString(R.string.ErrorMessage));
        }
        else {
            if (workoutData.gpsPoints != null && mapView != null) {
                drawWorkoutPath();
            }
        }
    }

    // draw a polyline that represents the workout path
	private void drawWorkoutPath() {

        // An empty point list draws nothing and leaves endPoint null.
        if (workoutData.gpsPoints.size() > 0) {
            mapView.clear();
            LatLng startGP = workoutData.gpsPoints.get(0);
            // endGP starts at the first point, so the first pass draws a zero-length segment and
            // adds no distance. Later passes join each point to the one before it.
            LatLng endGP = workoutData.gpsPoints.get(0);
            // A fresh builder limits the bounds to this route. The camera listener reads the
            // field, so it sees this builder.
            builder = new LatLngBounds.Builder();

            double splitDistance = 0;
            int splitNumber = 0;

            // calculate the splits used by the split point markers
            if (workoutData.splitsModel != null && workoutData.splitsModel.splits != null) {
                workoutData.splitsModel.calculateSplits(2.0F);
            }

            for (int i = 0; i < workoutData.gpsPoints.size(); i++) {

                startGP = endGP;
                endGP = workoutData.gpsPoints.get(i);

                // draw path polyline on the workout map
                mapView.addPolyline(new PolylineOptions()
                        .add(startGP, endGP)
                        .width(8)
                        .color(getResources().getColor(R.color.red)));
                builder.include(endGP);

                // calculate distance between two adjacent points on the workout path
                if (workoutData.isKilometers) {
                    splitDistance += haversineKm(startGP.latitude, startGP.longitude, endGP.latitude,
                            endGP.longitude);
                } else {
                    splitDistance += haversineMi(startGP.latitude, startGP.longitude, endGP.latitude,
                            endGP.longitude);
                }

                // draw a point on the route path with the average speed for every half kilometer or mile
                if (splitDistance >= 0.5) {

                    if (workoutData.splitsModel != null && workoutData.splitsModel.splitsDisplayed != null
                            && workoutData.splitsModel.splitsDisplayed.size() > splitNumber) {
                        // The actual accumulated distance, which can exceed 0.5, is passed so the
                        // speed matches the segment it covers.
                        addSplitPointOnMap(workoutData.splitsModel.splitsDisplayed.get(splitNumber), endGP, splitDistance);
                    }

                    splitDistance = 0;
                    splitNumber++;
                }
            }

            // draw the starting and ending points of the workout path
            addMapViewPoints();

            // include the ending point -> used as center for the map camera in onCameraChange
            builder.include(endGP);
        }
	}

    /**
     * Duration is treated as seconds, at 3600 per hour. Example: 0.5 km in 300 s gives 300 / 3600
     * = 0.0833 h and a speed of 6 km/h.
     */
    private void addSplitPointOnMap(Long duration, LatLng latLng, double distance) {

        // A zero duration is skipped because it would divide by zero.
        if (duration != 0 && latLng != null) {

            // avg speed of the interpolated gps points, used by markers to render avg speed
            String speedSymbol = getString(R.string.KilometersPerHour);
            if (!workoutData.isKilometers) {
                speedSymbol = getString(R.string.MilesPerHour);
            }

            // calculate speed to render on map marker
            float timeInHours = (float) duration / 3600;
            double avgSpeed = distance / timeInHours;

            // negative or undefined speed counts as zero
            if (!(avgSpeed >= 0)) {
                avgSpeed = 0;
            }

            // A zero speed, including one clamped from a negative or NaN value, draws no marker.
            if (avgSpeed > 0) {
                // round average speed to make it readable
                String roundedSpeed = "-";
                // Shows up to two decimals with trailing zeros dropped: 5.678 shows as "5.68" and
                // 6.0 as "6".
                DecimalFormat dec2 = new DecimalFormat("#.##");
                if (avgSpeed > 0) {
                    roundedSpeed = dec2.format(avgSpeed);
                }

                // add polyline point on the map
                MarkerOptions placeMarker;
                // Anchor 0.5, 0.5 centres the icon on the split point.
                placeMarker = new MarkerOptions()
                        .position(latLng)
                        .title(getString(R.string.AvgSpeed) + ": " + roundedSpeed + " " + speedSymbol)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.split_map_point_blue))
                        .anchor(0.5f, 0.5f);
                mapView.addMarker(placeMarker);
                builder.include(placeMarker.getPosition());
            }
        }
    }

    // add start & end point to the map, and info window
	private void addMapViewPoints() {

        if (workoutData.gpsPoints.size() > 0) {
            int lastIndex = workoutData.gpsPoints.size() - 1;

            startPoint = workoutData.gpsPoints.get(0);
            endPoint = workoutData.gpsPoints.get(lastIndex);

            // add point to display info window on the end point of the workout
            MarkerOptions placeMarker;
            MarkerOptions currentMarker;

            // Running and walking workouts get different icons; the titles are the same.
            if (workoutData.exersiceIsRunning) {
                placeMarker = new MarkerOptions()
                        .position(endPoint)
                        .title(getString(R.string.EndingPosition))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_end));
                currentMarker = new MarkerOptions()
                        .position(startPoint)
                        .title(getString(R.string.StartingPosition))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_start));
            } else {
                placeMarker = new MarkerOptions()
                        .position(endPoint)
                        .title(getString(R.string.EndingPosition))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_end));
                currentMarker = new MarkerOptions()
                        .position(startPoint)
                        .title(getString(R.string.StartingPosition))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_start));
            }
            mapView.addMarker(placeMarker);
            builder.include(placeMarker.getPosition());
            mapView.addMarker(currentMarker);
            builder.include(currentMarker.getPosition());
        }
	}

    /**
     * Great-circle distance in kilometres using a 6367 km earth radius. Example: 0.001 degrees of
     * latitude is 1.745e-5 rad, about 0.111 km.
     */
    private double haversineKm(double latLocA, double lngLocA, double latLocB, double lngLocB) {

        double lat1 = latLocA;
        double lon1 = lngLocA;
        double lat2 = latLocB;
        double lon2 = lngLocB;

        double dLat = d2r * (lat2 - lat1);
        double dLon = d2r * (lon2 - lon1);
        lat1 = d2r * (lat1);
        lat2 = d2r * (lat2);

        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))) * 6367.0;
    }

    /**
     * Same formula with a 3956 mi radius: 0.001 degrees of latitude is about 0.069 mi.
     */
    private double haversineMi(double latLocA, double lngLocA, double latLocB, double lngLocB) {

        double lat1 = latLocA;
        double lon1 = lngLocA;
        double lat2 = latLocB;
        double lon2 = lngLocB;

        double dLat = d2r * (lat2 - lat1);
        double dLon = d2r * (lon2 - lon1);
        lat1 = d2r * (lat1);
        lat2 = d2r * (lat2);

        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))) * 3956.0;
    }

    /**
     * Must be called before onActivityCreated; data left null only shows an error toast.
     */
    public void setWorkoutData(PedometerStartModel data) {
        this.workoutData = data;
    }

    private void showToast(String message){
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
