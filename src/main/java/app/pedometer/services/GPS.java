/*
 * Wraps Android LocationManager GPS updates for a workout screen and passes accepted fixes on to
 * an IGPSActivity. Creating an instance starts updates at once. stopGPS and resumeGPS turn them
 * off and on, and the isRunning guard keeps requests from being doubled. The caller's
 * activityRunning and activityPause flags decide whether fixes are passed on.
 */
package app.pedometer.services;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPS {
	private LocationManager mlocManager;
	private MyLocationListener mlocListener;	
	private IGPSActivity main;
	private boolean isRunning= false;
	
	public boolean activityRunning = false;
	public boolean activityPause = false;
	
	public boolean isLowPower = false;
	
	public GPS(IGPSActivity main, boolean isKilometer, boolean lowPower) {
		
		this.main = main;
		this.isLowPower = lowPower;
		
		// The IGPSActivity given here must also be an Activity, or this cast throws
		// ClassCastException.
		mlocManager = (LocationManager) ( (Activity)this.main).getSystemService(Context.LOCATION_SERVICE);
		mlocListener = new MyLocationListener();
		
		// Normal mode asks for a fix every 1000 ms or 5 m; low power mode asks every 2500 ms or 15
		// m.
		if(!lowPower)
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, mlocListener);
		else
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2500, 15, mlocListener);
		
		isRunning = true;
	}
	
	public void stopGPS()
	{
		if(isRunning)
		{
			mlocManager.removeUpdates(mlocListener);
			isRunning = false;
		}
	}
	
	/**
	 * The lowPower argument applies only to this request; the isLowPower field is left unchanged.
	 */
	public void resumeGPS(boolean lowPower)
	{
		if(!isRunning())
		{
			if(!lowPower)
				mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, mlocListener);
			else
				mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2500, 15, mlocListener);
			
			isRunning = true;
		}
		
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * Reads the network provider's cached location rather than the GPS provider used for updates;
	 * the result may be null.
	 */
	public Location getLastKnownLocation(){
		return mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	public class MyLocationListener implements LocationListener {
		
		public MyLocationListener()
		{
		
		}

		@Override
		public void onLocationChanged(Location loc) {
			
			// Fixes that arrive before start or during a pause are dropped, not queued.
			if(activityRunning && !activityPause)
			{
				// ignore fixes less accurate than 100 m
				if(!loc.hasAccuracy() || !(loc.getAccuracy() > 100))
				{
					main.locationChanged(loc.getLongitude(), loc.getLatitude());
				}
					
			}
		}
	
	
		 /**
		  * When the provider is turned off, the activity is asked to show its settings dialog.
		  */
		 public void onProviderDisabled(String provider){ main.displayGPSSettingsDialog(); }
	
	
		 public void onProviderEnabled(String provider){}
		
		
		 public void onStatusChanged(String provider, int status, Bundle extras){}
		
		 
	}
}
