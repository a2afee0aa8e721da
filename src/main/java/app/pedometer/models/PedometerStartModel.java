package app.pedometer.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.pedometer.PedometerSettings;
import app.pedometer.R;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class holds values that has to be displayed into PedometerStart.
 * Every PedometerStart row has own instance, with different values.
 */
public class PedometerStartModel implements Serializable {
	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = -4019504216716386879L;
	
	public String dateTime; 
	public String dateTimeDisplay;
	
	public int steps;
	public String stepsStr;

	public float distance;
	public String distanceStr;
	
	public float speed;	
	public String speedStr;
	
	public float avgSpeed;	
	public String avgSpeedStr;
	
	public int pace;
	public String paceStr;
	
	public long stepFreq;
	public String stepFreqStr;	
	
	public int avgPace;
	public String avgPaceStr;
	
	public long avgStepFreq;
	public String avgStepFreqStr;	
	
	public int calories;
	public String caloriesStr;	
	
	public long duration;
	public String durationStr;
	
	public boolean isKilometers;
	
	public String note;
	
	public boolean exersiceIsRunning;
	
	public float[] speedZones;
	
	/**
	 * Transient, so Java serialization skips this list; latLngToDouble copies it into
	 * gpsPointsDouble first, and doubleToLatLng rebuilds it afterwards.
	 */
	public transient ArrayList<LatLng> gpsPoints;
	/**
	 * Flat pairs: even index is latitude, the following odd index is longitude.
	 */
	public ArrayList<Double> gpsPointsDouble;
	
	/**
	 * Both chart lists always hold exactly 15 entries after resetChartValues, all zero at first.
	 */
	private final int CHARTTRANNKLENGTH = 15;
	public ArrayList<Long> stepFreqValues;
	public ArrayList<Long> avgStepFreqValues;
	
	public PedometerStartSplitsModel splitsModel;
	
	public PedometerStartGoalModel goalModel;
	public boolean isGoal = false;
	
	private float verySlow, slow, normal, fast, veryFast;
	
	private final float STEP_LENGTH;	
	
	
	/**
	 * Constructor - init variables
	 */
	@SuppressLint("SimpleDateFormat")
	public PedometerStartModel(Context context, boolean isKilometer, float stepLength){
		isKilometers = isKilometer;
		// Divided by 100, so 75 becomes 0.75; calculateStepFreq treats the result as meters.
		STEP_LENGTH = stepLength / 100f;
		
		// Fixed-width "yyyyMMdd_HHmmss" pattern, so the substring indexes below always land on the
		// same fields.
		dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		dateTimeDisplay = dateTime.replaceAll("_", " ");
		// Index 8 is the space that replaced the underscore; seconds are dropped, giving
		// "yyyy/MM/dd HH:mm".
		dateTimeDisplay = dateTimeDisplay.substring(0, 4) + "/" + dateTimeDisplay.substring(4, 6) + "/" + dateTimeDisplay.substring(6, 8) + " "
				+ dateTimeDisplay.substring(9, 11) + ":" + dateTimeDisplay.substring(11, 13);
		
		steps = 0;
		distance = 0.0f;
		speed = 0.0f;
		avgSpeed = 0.0f;
		pace = 0;
		stepFreq = 0;
		avgPace = 0;
		avgStepFreq = 0;
		calories = 0;
		duration = 0;
		
		durationStr = "";
		distanceStr = "";
		speedStr = "";
		avgSpeedStr = "";
		paceStr	= "";
		stepFreqStr = "";
		avgPaceStr	= "";
		avgStepFreqStr = "";
		caloriesStr	= "";
		
		note = "";
		stepsStr = "";
		
		speedZones = new float[5];
		
		gpsPoints = new ArrayList<LatLng>();
		
		splitsModel = new PedometerStartSplitsModel();
		goalModel = new PedometerStartGoalModel();
		
		// get speed zones
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		PedometerSettings mAppSettings = new PedometerSettings(mSettings);
		
		verySlow = mAppSettings.getZoneVerySlow();
		slow = mAppSettings.getZoneSlow();
		normal = mAppSettings.getZoneNormal();
		fast = mAppSettings.getZoneFast();
		veryFast = mAppSettings.getZoneVeryFast();
		
		resetChartValues();
	}
	
	/**
	 * Reset chart values to zero
	 */
	private void resetChartValues(){
		stepFreqValues = new ArrayList<Long>();
		avgStepFreqValues = new ArrayList<Long>();
		for (int i = 0; i < CHARTTRANNKLENGTH; i++) {			
			stepFreqValues.add(0L);
			avgStepFreqValues.add(0L);
		}
	}	
	
	/**
	 * Add new value into speed zone
	 * @param speed - current speed
	 */
	public void addToSpeedZone(float speed){
		// Checked from the fastest zone down; a speed below verySlow is counted in no zone.
		if(speed >= veryFast)
			speedZones[4] ++;
		else if(speed >= fast && speed < veryFast)
			speedZones[3] ++;
		else if(speed >= normal && speed < fast)
			speedZones[2] ++;
		else if(speed >= slow && speed < normal)
			speedZones[1] ++;
		else if(speed >= verySlow && speed < slow)
			speedZones[0] ++;
	}
	
	/**
	 * Calculate speed zone percentage
	 */
	public void calculateSpeedZonePercentage(){
		int totalValues = 0;
		// Compound assignment narrows the float sum back into an int.
		totalValues += speedZones[0] + speedZones[1] + speedZones[2] + speedZones[3] + speedZones[4];
		// With no speed in any zone the zeros stay as they are.
		for (int i = 0; totalValues > 0 && i < speedZones.length; i++) {
			// Overwrites counts with their share in place, e.g. counts 1,3,0,0,0 become
			// 25,75,0,0,0.
			speedZones[i] = (speedZones[i]*100/totalValues);
		}
	}		
	
	/**
	 * Convert km to mi
	 * @param value - value that we want to convert
	 * @return value in miles
	 */
	private float kmToMi(float value){
		// Used for both distances and km/h speeds, since the factor is the same.
		return value*0.621371f;
	}	
	
	/**
	 * Convert latitude and longitude points into double
	 */
	public void latLngToDouble(){
		if(gpsPoints != null && gpsPoints.size() > 0){
			gpsPointsDouble = new ArrayList<Double>();
			for (int i = 0; i < gpsPoints.size(); i++) {
				gpsPointsDouble.add(gpsPoints.get(i).latitude);
				gpsPointsDouble.add(gpsPoints.get(i).longitude);
			}
			// The source list is emptied, so hasGpsPoints returns false until doubleToLatLng runs.
			gpsPoints.clear();
		}
	}
	
	/**
	 * Convert latitude and longitude points from double to class: LatLng
	 */
	public void doubleToLatLng(){
		if(gpsPointsDouble != null && gpsPointsDouble.size() > 0){
			gpsPoints = new ArrayList<LatLng>();
			// Steps by two and reads i+1, so the list size must be even.
			for (int i = 0; i < gpsPointsDouble.size(); i++, i++) {
				gpsPoints.add(new LatLng(gpsPointsDouble.get(i), gpsPointsDouble.get(i+1)));
			}
			gpsPointsDouble.clear();
		}
	}
	
	/**
	 * Steps into string
	 */
	public void formatSteps(){	
		if (steps <= 0)
			stepsStr = "-";
		else
			stepsStr = String.valueOf(steps);				
	}
	
	/**
	 * Distance into string
	 */
	public void foramtDistance(Context con){	
		String distanceUnit = con.getString(R.string.KilometersSh);
		// At most two decimals with no trailing zeros, e.g. 3.5 shows "3.5" and 0.456 shows
		// "0.46".
		DecimalFormat df = new DecimalFormat("#.##");  
		float distanceTemp = distance;
		if (!isKilometers){
			distanceUnit = con.getString(R.string.MilesSh);
			distanceTemp = kmToMi(distance);
		}		
		if (distanceTemp <= 0) 
			distanceStr = "- " + distanceUnit;
		else
			distanceStr = df.format(distanceTemp) + " " + distanceUnit;		
	}
	
	/**
	 * Distance into string, without the unit
	 */
	public String foramtDistanceWithoudUnit(){	
		DecimalFormat df = new DecimalFormat("#.##");  
		float distanceTemp = distance;
		String distanceStr = "";
		if (!isKilometers)
			distanceTemp = kmToMi(distance);
		if (distanceTemp <= 0) 
			distanceStr = "-";
		else
			distanceStr = df.format(distanceTemp);
		return distanceStr;
	}	
	
	/**
	 * Speed into string
	 */
	public void formatSpeed(Context con){		
		String speedUnit = con.getString(R.string.KilometersPerHour); 
		DecimalFormat df = new DecimalFormat("#.##");  
		float speedTemp = speed;
		if (!isKilometers){
			speedUnit = con.getString(R.string.MilesPerHour);
			speedTemp = kmToMi(speedTemp);
		}
		// when speed is not correct, do not display it
		if(speedTemp > 30f) 
			return;			

		if (speedTemp <= 0) 
			speedStr = "- " + speedUnit;
		else 
			speedStr = df.format(speedTemp) + " " + speedUnit; 	
	}
	
	/**
	 * Calories into string
	 */
	public void formatCalories(Context con){	
		if(calories > 0)
			caloriesStr = String.valueOf(calories);
		else
			caloriesStr = "-";
		
		caloriesStr += " " + con.getString(R.string.CaloriesSh); 
	}
	
	/**
	 * Pace into string, pace is { time per Kilometer } / { time per Miles }
	 */
	public void formatPace(Context con){	
		// if not using kilometers, get miles into string
		// else get kilometers into string
		String paceUnit = con.getString(R.string.PaceKilometers); 
		float speedTemp = speed;
		if(!isKilometers){
			paceUnit = con.getString(R.string.PaceMiles);
			speedTemp = kmToMi(speed);
		}			
		
		// check if speed is correct, so not to devide by zero
		if(speedTemp <= 0){
			pace = 0; // zero seconds per kilometer
			paceStr = "- " + paceUnit;
		}
		else{
			// 10 km/h gives 360 s, then 6 min; integer division drops seconds, so 11 km/h (327 s)
			// also shows 5.
			pace = (int) (3600f / speedTemp); // display seconds per kilometer, pace = seconds / kilometer
			pace /= 60; // now we have minutes per kilometer
			paceStr = String.valueOf(pace) + " " + paceUnit;
		}
	}
	
	/**
	 * Calculate step frequency and average step frequency
	 */
	public void calculateStepFreq(){	
		if(speed == 0){
			stepFreq = 0;
		}
		else{
			// km/h * 1000 -> multiply by a thousand because we want to get meters per hour -> m/h			
			// m/h / step length -> we want to know how many steps we go per hour -> steps / h
			// steps / h / 60 -> divide by 60 because we want to get steps / min
			int stepsAproximation = (int) ((speed*1000) / STEP_LENGTH);
			stepFreq = stepsAproximation/60; // steps per minute		
		}
		
		if(steps == 0 || duration == 0) 
			avgStepFreq = 0;
		else
			avgStepFreq = steps*60/duration;	
	}
	
	/**
	 * Add distance to the current splits
	 */
	public void formatSplitDistance(float addDistance){	
		// Split distances accumulate in the display unit, so the 0.25 and 1.0 limits in the splits
		// model mean km or miles accordingly.
		if(isKilometers){
			splitsModel.currentDistance += addDistance;
			splitsModel.currentDistanceDisplayed += addDistance;
		}					
		else{
			splitsModel.currentDistance += kmToMi(addDistance);			
			splitsModel.currentDistanceDisplayed += kmToMi(addDistance);
		}			
	}
	
	/**
	 * Average speed into string
	 */
	public void formatAvgSpeed(Context con){		
		float secToHour = duration / 3600f;
		// avgSpeed stays in km/h whatever the unit, e.g. 3 km in 1800 s is 0.5 h and 6 km/h;
		// formatAvgPace reads this value. With no duration yet it is zero, shown as "-".
		avgSpeed = (duration == 0) ? 0 : distance / secToHour;
		
		String speedUnit = con.getString(R.string.KilometersPerHour); 
		DecimalFormat df = new DecimalFormat("#.##");  
		float speedTemp = avgSpeed;
		
		if (!isKilometers){
			speedUnit = con.getString(R.string.MilesPerHour);
			speedTemp = kmToMi(speedTemp);
		}
		// when speed is not correct, do not display it
		if(speedTemp > 30f || speedTemp <= 0) 
			avgSpeedStr = "- " + speedUnit;			
		else			
			avgSpeedStr = df.format(speedTemp) + " " + speedUnit; 	
	}
	
	/**
	 * Average pace into string, pace is { time per Kilometer } / { time per Miles }
	 */
	public void formatAvgPace(Context con){	
		// if not using kilometers, get miles into string
		// else get kilometers into string
		String paceUnit = con.getString(R.string.PaceKilometers); 
		// Relies on avgSpeed set by formatAvgSpeed, so that method must run first.
		float speedTemp = avgSpeed;
		if(!isKilometers){
			paceUnit = con.getString(R.string.PaceMiles);
			speedTemp = kmToMi(avgSpeed);
		}			
		
		// check if speed is correct, so not to devide by zero
		if(speedTemp <= 0 || avgSpeed > 30f){
			avgPace = 0; // zero seconds per kilometer
			avgPaceStr = "- " + paceUnit;
		}
		else{
			avgPace = (int) (3600f / speedTemp); // display seconds per kilometer, pace = seconds / kilometer
			avgPace /= 60; // now we have minutes per kilometer			
			avgPaceStr = String.valueOf(avgPace) + " " + paceUnit;
		}
	}
	
	/**
	 * Average step frequency into string
	 */
	public void formatAvgStepFreq(Context con){	
		if(steps > 0 && duration > 0){
			// Same formula as in calculateStepFreq; this also refreshes avgStepFreq.
			avgStepFreq = steps*60/duration;
			avgStepFreqStr = String.valueOf(avgStepFreq);
		}
		else
			avgStepFreqStr = "-";
		
		avgStepFreqStr += " " + con.getString(R.string.StepFrequencySh); 
	}
	
	/**
	 * Check if there are some values inserted into speedZones
	 */
	public boolean hasSpeedZones(){
		if(speedZones != null && speedZones.length > 0){
			for (int i = 0; i < speedZones.length; i++) {
				if(speedZones[i] != 0)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if there are some values inserted into splits
	 */
	public boolean hasSplits(){
		// More than one raw split is required.
		if(splitsModel != null && splitsModel.splits.size() > 1)
			return true;
		return false;
	}	
	
	/**
	 * Check if there are some gps points
	 */
	public boolean hasGpsPoints(){
		if(gpsPoints != null && gpsPoints.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Return goal's status - complete or failed
	 */
	public String getGoalStatusString(Context con){
		String statusMsg;
		float percentage = 0;
		
		// get percetage
		// goal parameters: 10 - duration, 20 - distance, 30 - steps, 40 - calories, 50 - time and distance
		if(goalModel.goalParameter == goalModel.GOAL_DURATION)
			percentage = (duration*100) / (float)goalModel.goalValue1; // get percentage
			
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE)
			percentage = (distance*100) / (goalModel.goalValue1/1000f);
		
		else if(goalModel.goalParameter == goalModel.GOAL_STEPS)
			percentage = (steps*100) / (float)goalModel.goalValue1;
		
		else if(goalModel.goalParameter == goalModel.GOAL_CALORIES)
			percentage = (calories*100) / (float)goalModel.goalValue1;
		
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION){
			// Counts only if the distance is reached within goalValue2 seconds; otherwise 0. An
			// unknown parameter also leaves 0 and reads as Failed.
			if((goalModel.goalValue1/1000f <= distance && duration <= goalModel.goalValue2))
				percentage = (distance*100) / (goalModel.goalValue1/1000f);
			else
				percentage = 0;					
		}
			
		
		long perc = Math.round(percentage);
		
		if(percentage >= 100){
			statusMsg = con.getString(R.string.Achieved) + " (" + perc + "%)";
			// Besides building the text, this records the result in goalModel.
			goalModel.goalComplete = true;
		}			
		else{
			// in case of time-distance, do not display the percentage
			// it is irrelevant
			if(goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION)
				statusMsg = con.getString(R.string.Failed);
			else
				statusMsg = con.getString(R.string.Failed) + " (" + perc + "%)";
			goalModel.goalComplete = false;
		}
			
		return statusMsg;
	}
	
	/**
	 * Return goal's type - time, distance, steps, calories
	 */
	public String getGoalTypeString(Context con, boolean isKilometers){
		String typeMsg = "";
		DecimalFormat df = new DecimalFormat("#.##");  
		
		// if goal is time, return time + time unit
		if(goalModel.goalParameter == goalModel.GOAL_DURATION)
			typeMsg = con.getString(R.string.Dutation) + " " +  formatIntoHHMMSS(goalModel.goalValue1);
		
		// if goal is distance, return distance + distance unit
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE){
			float tempValue = goalModel.goalValue1/1000f;
			if(!isKilometers){
				tempValue = kmToMi(tempValue);
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.MilesSh);
			}
			else
				typeMsg = df.format(tempValue) + " " + con.getString(R.string.KilometersSh);
		}		
		
		// if goal is steps, return steps
		else if(goalModel.goalParameter == goalModel.GOAL_STEPS)
			typeMsg = goalModel.goalValue1 + " " + con.getString(R.string.Steps);
		
		// if goal is calories, return calories
		else if(goalModel.goalParameter == goalModel.GOAL_CALORIES)
			typeMsg = goalModel.goalValue1 + " " + con.getString(R.string.CaloriesSh);
		
		// if goal is distance/time, return distance + distance unit + time + time unit
		else if(goalModel.goalParameter == goalModel.GOAL_DISTANCE_DURATION){
			float tempValue = goalModel.goalValue1/1000f;
			if(!isKilometers){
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
	 * Return time correctly formated
	 */
	private String formatIntoHHMMSS(long secsIn){
		// 3725 gives "01:02:05"; hours of 100 or more simply print more digits.
		long hours = secsIn / 3600,
	         remainder = secsIn % 3600,
	         minutes = remainder / 60,
	         seconds = remainder % 60;
		
		return ((hours < 10 ? "0" : "") + hours
	             + ":" + (minutes < 10 ? "0" : "") + minutes
	             + ":" + (seconds< 10 ? "0" : "") + seconds );	         
	}
}
