/*
 * Holds a workout typed in by hand, defaulting to now, to a running workout in kilometres with
 * sport coefficient 5.4, and to five zeroed speed zones.
 */
package app.pedometer.models;

import android.annotation.SuppressLint;

import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class ManualEntryModel {
	
	public long dateTime, duration,steps;
	public boolean isKilometers,isGoal;
	public float distance,averageSpeed,sportCoefficient;
	public int calories;
	public String note,dateTimeDb,dateTimeDisplay;
	private boolean isRuninng;
	public float[] speedZones;
	
	
	public ManualEntryModel(){

		Calendar c = Calendar.getInstance(); 
		
		isKilometers = true;
		dateTime = c.getTimeInMillis();
		duration = 0L;
		distance = 0F;
		averageSpeed = 0F;
		calories = 0;
		note = "";
		isGoal = false;
		isRuninng = true;
		sportCoefficient = 5.4f;
		steps = 0;
		speedZones = new float[5];
	}
	/**
	 * Keeps the running flag and the coefficient in step: 5.4 for running, 2.3 otherwise.
	 */
	public void setWorkoutSport(boolean isRunning)
	{
		if(isRunning)
		{
			this.isRuninng = isRunning;
			this.sportCoefficient = 5.4f;
		}
		else
		{
			this.isRuninng = false;
			this.sportCoefficient = 2.3f;
		}
	}
	public boolean isRunningWorkout()
	{
		return this.isRuninng;
	}
	/**
	 * Multiplies distance by 1.60934, so 5 becomes about 8.05; averageSpeed and isKilometers are
	 * left unchanged.
	 */
	public void convertToKilometers(){
		this.distance = miTokm(distance);
	}
	private float miTokm(float valueInMi){
		return 1.60934f*valueInMi;
	}
}
