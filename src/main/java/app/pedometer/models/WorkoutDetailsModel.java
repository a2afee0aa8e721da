/*
 * Holds the raw figures of one workout and turns them into display strings and goal summaries.
 * Callers fill the public metric fields and then call builtStrings, which runs each formatter in
 * turn and writes the matching *Str field. Values that are zero or out of range show as "-"
 * followed by the unit. Distance is kept in kilometres, speed in km/h and duration in seconds, and
 * each formatter converts to miles only for its own output. getGoalStatusString compares the
 * metrics with the goal model and also records goalComplete on that model.
 */
package app.pedometer.models;

import android.content.Context;

import app.pedometer.R;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WorkoutDetailsModel {
	
	public String dateTimeDisplay = "";
	public int id = 0;
	public int steps = 0;
	public long duration = 0;
	public float distance = 0;
	public float avgSpeed = 0;
	/**
	 * Whole minutes per kilometre or mile, written by formatPace; it is zero until then, or when
	 * the speed is out of range.
	 */
	public int avgPace= 0;
	/**
	 * Steps per minute, written by formatStepFrequency with integer division.
	 */
	public long avgStepFreq = 0;
	public int calories = 0;
	public boolean exersiceIsRunning = true;
	public boolean isGoal = false;
	public boolean isKilometers = true;
	public String note = "";
	
	//format string;
	public String stepsStr = "";
	public String durationStr = "";
	public String distanceStr = "";
	public String avgSpeedStr = "";
	public String avgPaceStr = "";
	public String avgStepFreqStr = "";	
	public String caloriesStr = "";
	
	public PedometerStartGoalModel goalModel = new PedometerStartGoalModel();
	public ArrayList<LatLng> gpsPoints = new ArrayList<LatLng>();
	/**
	 * Five speed-zone values; if all of them are zero, hasSpeedZones reports that there is no zone
	 * data.
	 */
	public float[] speedZones = new float[5];
	public PedometerStartSplitsModel splitsModel = new PedometerStartSplitsModel();
	
	public WorkoutDetailsModel()
	{
		for(int i=0; i<speedZones.length; i++)
			speedZones[i] = 0;
	}
	
	/**
	 * The isKilometers argument, not the field of the same name, picks the units for distance,
	 * speed and pace.
	 */
	public void builtStrings(Context con, boolean isKilometers)
	{
		formatSteps();
		formatDuration();
		foramtDistance(con, isKilometers);
		formatSpeed(con, isKilometers);
		formatPace(con, isKilometers);
		formatStepFrequency(con);
		formatCalories(con);
	}
	
	public boolean hasSpeedZones()
	{
		// Returns true as soon as any zone is non-zero, so an empty or all-zero array counts as no
		// data.
		if(speedZones!=null && speedZones.length > 0)
		{
			for(int i=0; i<speedZones.length; i++)
				if(speedZones[i] != 0.0f)
					return true;
		}
		
		return false;
	}
	
	public boolean hasSplits()
	{
		// A single split counts as no splits; at least two are needed.
		if(splitsModel != null && splitsModel.splits.size() > 1)
			return true;

		return false;
	}
	
	public boolean hasGpsPoints()
	{
		if(gpsPoints != null && gpsPoints.size() > 0)
			return true;
		
		return false;
	}
	
	public void formatSteps()
	{
		if(steps>0)
			stepsStr = String.valueOf(steps);
		else
			stepsStr = "-";
	}
	
	public void formatDuration()
	{
		durationStr = formatIntoHHMMSS(duration);
	}
	
	/**
	 * Example: a distance of 5 in miles mode gives 5 × 0.621371 ≈ 3.106855, which "#.##" prints as
	 * "3.11" followed by the miles unit.
	 */
	public void foramtDistance(Context con, boolean isKilometers)
	{
		String distanceUnit =  con.getString(R.string.KilometersSh);
		DecimalFormat df = new DecimalFormat("#.##");      
		float distanceTemp = distance;
		
		if(!isKilometers)
		{
			distanceUnit = con.getString(R.string.MilesSh);
			distanceTemp = kmToMi(distance);
		}
		
		if(!(distanceTemp <= 0))
			distanceStr = df.format(distanceTemp) + " " + distanceUnit;
		else
			distanceStr = "- " + distanceUnit;
	}
	
	public void formatSpeed(Context con, boolean isKilometers)
	{
		String speedUnit = con.getString(R.string.KilometersPerHour);		
		DecimalFormat df = new DecimalFormat("#.##");      
		float speedTemp = avgSpeed;
		
		if(!isKilometers)
		{			
			speedUnit = con.getString(R.string.MilesPerHour);
			speedTemp = kmToMi(speedTemp);
		}
		
		// Speeds above 30 in the shown unit, and speeds of zero or below, are shown as a dash.
		if(speedTemp > 30 || speedTemp <= 0)
			avgSpeedStr = "- " + speedUnit;
		else
			avgSpeedStr = df.format(speedTemp) + " " + speedUnit;
	}
	
	public void formatCalories(Context con)
	{
		if(calories > 0)
			caloriesStr = String.valueOf(calories);
		else
			caloriesStr = "-";
		
		caloriesStr += " " + con.getString(R.string.CaloriesSh); 
	}
	
	public void formatPace(Context con, boolean isKilometers)
	{
		String paceUnit = con.getString(R.string.PaceKilometers);
		float speedTemp = avgSpeed;
		
		if(!isKilometers)
		{
			paceUnit = con.getString(R.string.PaceMiles);
			speedTemp = kmToMi(avgSpeed);
		}
		
		// The upper bound is tested on avgSpeed in km/h whichever unit is shown, while the lower
		// bound uses the converted value.
		if(speedTemp <= 0 || avgSpeed > 30)
		{
			avgPace = 0;
			avgPaceStr = "- " + paceUnit;
		}
		else
		{
			// Example: 12 km/h gives 3600 / 12 = 300 seconds per km, then 300 / 60 = 5 minutes; 7
			// km/h gives 514 s and then 8 minutes, so the fraction is dropped.
			avgPace = (int) (3600 / speedTemp);
			avgPace = avgPace / 60; //in minutes
		
			avgPaceStr = avgPace + " " + paceUnit;
		}
		
		
	}
	
	public void formatStepFrequency(Context con)
	{
		if(steps > 0 && duration > 0)
		{
			// Example: 1500 steps in 900 s gives 90000 / 900 = 100 steps per minute.
			avgStepFreq = (steps * 60) / duration;
			avgStepFreqStr = String.valueOf(avgStepFreq);
		}
		else
			avgStepFreqStr = "-";
		
		avgStepFreqStr += " " + con.getString(R.string.StepFrequencySh); 
	}
	
	public String getGoalStatusString(Context con)
	{
		float percentage;
		percentage = 0;
		
		// goal types: 10 duration, 20 distance, 30 steps, 40 calories, 50 distance within a time limit
		if(goalModel.goalParameter == goalModel.GOAL_DURATION)
			percentage = (float) (duration * 100) / goalModel.goalValue1;
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE)
			percentage = distance * 100 / (goalModel.goalValue1 / 1000.0f);
		else if(goalModel.goalParameter == goalModel.GOAL_STEPS)
			percentage = (float) (steps * 100) / goalModel.goalValue1;
		else if(goalModel.goalParameter == goalModel.GOAL_CALORIES)
			percentage = (float) (calories * 100) / goalModel.goalValue1;
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION)
		{
			// For distance within a time limit, the percentage stays 0 unless the distance is
			// reached within goalValue2 seconds, so this goal is pass or fail and the failure
			// message has no percentage.
			if(goalModel.goalValue1 / 1000.0f <= distance && duration <= goalModel.goalValue2)
				percentage = distance * 100 / (goalModel.goalValue1 / 1000.0f);
		}
		
		// The display value is rounded, but the 100% test uses the unrounded value, so 99.6 shows
		// as "Failed (100%)".
		long perc = Math.round(percentage);
		
		String statusMsg;
		
		if(percentage >= 100)
		{
			statusMsg = con.getString(R.string.Achieved) + " (" + perc + "%)";
			// Each call overwrites goalComplete on the shared goal model.
			goalModel.goalComplete = true;
		}
		else
		{
			if(goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION)
				statusMsg = con.getString(R.string.Failed);
			else
				statusMsg = con.getString(R.string.Failed) + " (" + perc + "%)";
			
			goalModel.goalComplete = false;
		}
		
		return statusMsg;
	}
	
	/**
	 * Distance goals store goalValue1 in thousandths of the display unit, so 5000 prints as "5"
	 * plus the kilometre or converted miles unit.
	 */
	public String getGoalTypeString(Context con, boolean isKilometers)
	{
		String typeMsg = "";
		float tempValue = 0;
		
		DecimalFormat df = new DecimalFormat("#.##");      
		
		
		//GOAL TYPE
		if(goalModel.goalParameter == goalModel.GOAL_DURATION)
		{
			typeMsg = con.getString(R.string.Dutation) + " " + formatIntoHHMMSS(goalModel.goalValue1);
		}
		else if (goalModel.goalParameter == goalModel.GOAL_DISTANCE)
		{
			tempValue = goalModel.goalValue1 / 1000.0f;
			if(!isKilometers)
			{				
				tempValue = kmToMi(tempValue);
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.MilesSh); 
			}
			else
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.KilometersSh); 
		}
		else if (goalModel.goalParameter == goalModel.GOAL_STEPS)
		{
			typeMsg = goalModel.goalValue1 + " " + con.getString(R.string.Steps); 
		}
		else if (goalModel.goalParameter == goalModel.GOAL_CALORIES)
		{
			typeMsg = goalModel.goalValue1 + " " + con.getString(R.string.CaloriesSh); 
		}		
		else if (goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION)
		{
			tempValue = goalModel.goalValue1 / 1000.0f;
			
			if(!isKilometers)
			{				
				tempValue = kmToMi(tempValue);
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.MilesSh); 
			}
			else
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.KilometersSh); 

			typeMsg += " in " + formatIntoHHMMSS(goalModel.goalValue2); 
		}
		
		return typeMsg;
	}
	
	/**
	 * Splits seconds into zero-padded hours, minutes and seconds; for example 3725 gives 1 h with
	 * remainder 125, then 2 min 5 s, printed as "01:02:05". Hours above 99 print with more digits.
	 */
	private String formatIntoHHMMSS(long value) {
	    
		long hours = value / 3600;
		long remainder = value % 3600;
		long minutes = remainder / 60;
		long seconds = remainder % 60;

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds< 10 ? "0" : "") + seconds;		
	}
	
	//converts kilometres (or km/h) to miles (or mph)
	private float kmToMi(float value)
	{
		return 0.621371f * value;
	}
}
