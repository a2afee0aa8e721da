package app.pedometer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.pedometer.models.WorkoutDetailsModel;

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

/*****************************************************************************
* This class is used to handle the Map details layout.
* It draws the workout route, split markers and the start and end markers
* based on a passed workoutData which contains the necessary parameters.
*****************************************************************************/
public class WorkoutDetailsFragmentMap extends Fragment {
	
	private View myView;
	/**
	 * Degrees-to-radians factor: 180 * d2r = PI, and 1 degree is about 0.01745 rad.
	 */
	private final double d2r = Math.PI / 180; 
	private GoogleMap mapView;
	private WorkoutDetailsModel workoutData = null;
	private LatLng endPoint;
	private LatLng startPoint;
	private LatLngBounds.Builder builder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        myView = inflater.inflate(R.layout.workout_details_fragment_map, container, false);
        
        // The map is a SupportMapFragment that the layout's <fragment> tag registers with this
        // fragment's child manager under R.id.routeMap, so it goes with this fragment.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.routeMap);
        SupportMapFragment mapFragment = (SupportMapFragment) fragment;
        mapView = mapFragment.getMap();
        
        MapsInitializer.initialize(this.getActivity().getApplicationContext());
        
    	builder = new LatLngBounds.Builder();
    	// Without map services there is no map; initializeUi then shows the error.
    	if(mapView==null)
    		return myView;
        // Fits the camera to the route once, on the first camera change after addMapViewPoints has
        // set endPoint. It then unregisters itself, so later user panning is not overridden.
        mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// include returns the builder itself, so only the endPoint null check gates this.
				// endPoint is already in the bounds, so including it again leaves them unchanged.
				if(endPoint!=null && builder.include(endPoint)!=null)            	
	         	{
	     			// The 100 is padding in pixels around the bounds. It reads the builder field,
	     			// which drawWorkoutPath replaces with a new one.
	     			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds
	         			(
	                			builder.build(), 100
	                	);
	                mapView.animateCamera(cu);
	                mapView.setOnCameraChangeListener(null);
	     		}
			}
        });
        
        return myView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// initializeUi runs before super, so setWorkoutData must already have been called by this
		// point.
		initializeUi();
		super.onActivityCreated(savedInstanceState);
	}
	
	/*****************************************************************************
	* Initializes the drawing of the lines on the map if GPS points and a map
	* are available, otherwise shows an error message.
	*****************************************************************************/
	private void initializeUi()
	{
		// Shows the error when there is no data, the point list is null or empty, or there is no
		// map.
		if((workoutData==null || workoutData.gpsPoints==null || workoutData.gpsPoints.size()<=0) || mapView==null)
		{
			showToast(getString(R.string.ErrorMessage));
		}
		else
		{
			drawWorkoutPath();
		}
	}
	
	/*****************************************************************************
	* Draws the lines on the map from pvt to passed point values.
	* The lines are drawn based on the amount of samples.
	* The start and end points are then displayed as markers on the map.
	*****************************************************************************/	
	private void drawWorkoutPath()
	{
		if(workoutData.gpsPoints.size()>0)
		{
			// Clears earlier polylines and markers so a redraw does not stack on top of them.
			mapView.clear();
			
			LatLng pvtCoord, pvt;
			// Both ends start at the first point, so the first segment has zero length and adds 0
			// to sum.
			pvtCoord = workoutData.gpsPoints.get(0);
			pvt =  workoutData.gpsPoints.get(0);
			builder = new LatLngBounds.Builder();
			double sum=0;
			int i, splitNumber=0;
			
			// Factor 2 means half-unit splits (0.25 * 2 = 0.5), matching the sum >= 0.5 test
			// below. This keeps splitsDisplayed aligned with the markers.
			if(workoutData.splitsModel!=null && workoutData.splitsModel.splits!=null)
				workoutData.splitsModel.calculateSplits(2);
			
			for(i=0;i<workoutData.gpsPoints.size();i++)
			{
				pvtCoord = pvt;
				pvt = workoutData.gpsPoints.get(i);
				mapView.addPolyline((new PolylineOptions())
			           .add(pvtCoord, pvt)
			           .width(8)
			           .color(getResources().getColor(R.color.red)));
				
				builder.include(pvt);
				// sum accumulates in kilometres or miles, following the workout's unit.
				if(workoutData.isKilometers)
					sum = sum + haversineKm(pvtCoord.latitude, pvtCoord.longitude, pvt.latitude, pvt.longitude);
				else
					sum = sum + haversineMi(pvtCoord.latitude, pvtCoord.longitude, pvt.latitude, pvt.longitude);
				
				// If half a distance unit has been surpassed add a split point
				if(sum>=0.5)
				{
					// The n-th half-unit crossing takes the n-th split duration. Crossings beyond
					// the end of the list get no marker.
					if(workoutData.splitsModel!=null && workoutData.splitsModel.splitsDisplayed!=null && workoutData.splitsModel.splitsDisplayed.size()>splitNumber)
						addSplitPointOnMap(workoutData.splitsModel.splitsDisplayed.get(splitNumber), pvt, sum);
					
					// sum is reset to 0 rather than reduced by 0.5, so any overshoot past 0.5 is
					// dropped from the next split.
					sum=0;
					splitNumber++;
				}
			}
			
			// Sets startPoint and endPoint, which arms the camera listener.
			addMapViewPoints();
			builder.include(pvt);
		}			
	}
	
	/*****************************************************************************
	* Adds markers for all the split samples added to the map.
	* The speed is calculated over the split, not over the whole session.
	*****************************************************************************/
	private void addSplitPointOnMap(Long splitDurtion, LatLng location, double splitDist)
	{
		if(splitDurtion != 0 && location != null)
		{
			String postfix = getString(R.string.KilometersPerHour);
			if(!workoutData.isKilometers)
				postfix = getString(R.string.MilesPerHour);
			
			float timeInHours = splitDurtion / 3600f;
			double avg = splitDist/timeInHours;
			
			// !(avg >= 0) also catches NaN, which no plain comparison would match.
			if(!(avg>=0))
				avg=0;
			
			// Zero-speed splits return here, so the "-" fallback below is never shown.
			if(avg<=0)
				return;
			
			// "#.##" drops trailing zeros, so 10.50 shows as 10.5.
			DecimalFormat dec2 = new DecimalFormat("#.##"); 
			String strSpeed = "-";
			if(avg>0)
				strSpeed = dec2.format(avg);
			
			MarkerOptions currentMarker = new MarkerOptions()
				.position(location)
				.title(getString(R.string.AvgSpeed)+": "+strSpeed + " " + postfix)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.split_map_point_blue))
				.anchor(0.5f, 0.5f);
			
			mapView.addMarker(currentMarker);
			builder.include(currentMarker.getPosition());
		}	
	}
	
	/*****************************************************************************
	* This function is for adding the markers for the start and
	* end point of a session.
	*****************************************************************************/
	private void addMapViewPoints()
	{
		
		if(workoutData.gpsPoints.size()>0)
		{
			int downElementPos = workoutData.gpsPoints.size()-1;
			startPoint = workoutData.gpsPoints.get(0);
			endPoint = workoutData.gpsPoints.get(downElementPos);
			
			MarkerOptions endMarker, startMarker;
			// Only the icons differ between running and walking.
			if(workoutData.exersiceIsRunning)
			{
				endMarker = new MarkerOptions()
				.position(endPoint)
				.title(getString(R.string.EndingPosition))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_end));
			
				startMarker = new MarkerOptions()
				.position(startPoint)
				.title(getString(R.string.StartingPosition))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_start));
				
			}
			else
			{
				endMarker = new MarkerOptions()
				.position(endPoint)
				.title(getString(R.string.EndingPosition))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_end));

				startMarker = new MarkerOptions()
				.position(startPoint)
				.title(getString(R.string.StartingPosition))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_start));
			}
			mapView.addMarker(endMarker);
			builder.include(endMarker.getPosition());
					
			mapView.addMarker(startMarker);
			builder.include(startMarker.getPosition());
		}
	}
	
	/*****************************************************************************
	* Some math to calculate the distance between two sets of coordinates.
	* @return distance in km
	*****************************************************************************/
	private double haversineKm(double lat1, double long1, double lat2, double long2)
    {
        double dlong = (long2 - long1) * d2r;
        double dlat = (lat2 - lat1) * d2r;
        double a = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // 6367 is the Earth radius in km. One degree of latitude gives 6367 * 0.01745, about 111.1
        // km.
        double d = 6367 * c;

        return d;
    }
	
	/*****************************************************************************
	* Some math to calculate the distance between two sets of coordinates.
	* @return distance in miles
	*****************************************************************************/
	private double haversineMi(double lat1, double long1, double lat2, double long2)
    {
        double dlong = (long2 - long1) * d2r;
        double dlat = (lat2 - lat1) * d2r;
        double a = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // 3956 is the Earth radius in miles. One degree of latitude gives about 69.0 mi.
        double d = 3956 * c;

        return d;
    }
	
	/**
	 * Must be called before onActivityCreated, or the error toast is shown instead of the route.
	 */
	public void setWorkoutData(WorkoutDetailsModel data)
	{
		workoutData=data;
	}
	
	/*****************************************************************************
	* Displays the string passed as a Toast on screen.
	*****************************************************************************/
	private void showToast(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
