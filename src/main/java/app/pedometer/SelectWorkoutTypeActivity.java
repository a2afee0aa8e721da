/*
 * Lets the user pick a workout type and hands the choice back to the activity that started this
 * screen, using setResult with a "workout_type" extra before finishing. Basic, running test and
 * walking test return at once, while the goal row only shows or hides a panel of goal options.
 * Each goal option opens a dialog with number pickers; its Set button adds "parameter" and "value"
 * extras (and "value_duration" for the combined goal), with distances in meters and durations in
 * seconds. The kilometers/miles preference read through mAppSettings decides the labels refreshed
 * in onResume, the distance dialog titles and whether picked distances are converted from miles.
 * The distance-and-duration dialog is a two-tap flow whose progress lives in the distanceIsSet,
 * distanceValue and durationValue fields.
 */
package app.pedometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.AdMobModel;

import net.simonvt.numberpicker.NumberPicker;

public class SelectWorkoutTypeActivity  extends ActionBarActivity {

	
	private RelativeLayout basic;
	private RelativeLayout goal;
	private RelativeLayout runningTs;
	private RelativeLayout walkingTs;
	private RelativeLayout goalExpant;
	private RelativeLayout goalDistance;
	private RelativeLayout goalDuration;
	private RelativeLayout goalCalories;
	private RelativeLayout goalSteps;
	private RelativeLayout goalDistanceDuration;
	private RelativeLayout banner;
	private ActionBar actionBar;
	private PedometerSettings mAppSettings;
	private SharedPreferences mSettings;
	/**
	 * Codes sent back in the "workout_type" extra; only GOAL_WORKOUT_CODE is followed by
	 * "parameter" and "value" extras.
	 */
	private final int BASIC_WORKOUT_CODE = 300;
	private final int GOAL_WORKOUT_CODE = 301;
	private final int RUNNING_TEST_WORKOUT_CODE = 302;
	private final int WALKING_TEST_WORKOUT_CODE = 303;
	private TextView runningTest;
	private TextView walkingTest;
	private TextView runningTestDes;
	private TextView walkingTestDes;
	/**
	 * Codes sent in the "parameter" extra; each tells how to read "value": seconds for duration,
	 * meters for distance, a count for steps or calories, and for distance-duration meters plus
	 * seconds in "value_duration".
	 */
	public final int GOAL_DURATION = 10;
	public final int GOAL_DISTANCE = 20;
	public final int GOAL_STEPS = 30;
	public final int GOAL_CALORIES = 40;
	public final int GOAL_DISTANCE_DURATION = 50;
	/**
	 * Shared between the two taps of the distance-duration dialog; displayDistanceDurationAlert
	 * resets all three each time it opens.
	 */
	private long distanceValue;
	private long durationValue;
	private boolean distanceIsSet = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_workout_type_activity);
        basic = (RelativeLayout)findViewById(R.id.basic);
        goal = (RelativeLayout)findViewById(R.id.goal);
        runningTs = (RelativeLayout)findViewById(R.id.runningTs);
        walkingTs = (RelativeLayout)findViewById(R.id.walkingTs);
        goalExpant = (RelativeLayout)findViewById(R.id.goalExpand);
        goalDistance = (RelativeLayout)findViewById(R.id.goalDistance);
        goalDuration = (RelativeLayout)findViewById(R.id.goalDuration);
        goalCalories = (RelativeLayout)findViewById(R.id.goalCalories);
        goalSteps = (RelativeLayout)findViewById(R.id.goalSteps);
        goalDistanceDuration = (RelativeLayout)findViewById(R.id.goalDistanceDuration);
        runningTest = (TextView)findViewById(R.id.runningTest);
        walkingTest = (TextView)findViewById(R.id.walkingTest);
        runningTestDes = (TextView)findViewById(R.id.runningTestDesc);
        walkingTestDes = (TextView)findViewById(R.id.walkingTestDesc);
        banner = (RelativeLayout)findViewById(R.id.bannerLayout);
        actionBar = getSupportActionBar(); 
    	actionBar.setTitle(getString(R.string.SelectType));
    	actionBar.setDisplayHomeAsUpEnabled(true);
        
    	//Create ADMOB Banner
        new AdMobModel(this, banner);
        
        // The settings wrapper must exist before onResume and the dialogs call isKilometers on it.
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mAppSettings = new PedometerSettings(mSettings);
        
        basic.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    
    			Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",BASIC_WORKOUT_CODE);
    			setResult(RESULT_OK,returnIntent);
    			finish();
    			
    		}
    	});  
        
        goal.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    
    			// A second tap hides the open panel; the slide-in animation plays only when it
    			// expands.
    			if (goalExpant.getVisibility() == View.VISIBLE) {
					goalExpant.setVisibility(View.GONE);
				}
				else {
					goalExpant.startAnimation(AnimationUtils.loadAnimation(SelectWorkoutTypeActivity.this, R.anim.slide_in_right));
					goalExpant.setVisibility(View.VISIBLE);
				}
    			
    		}
    	});  
        
        runningTs.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    
    			Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",RUNNING_TEST_WORKOUT_CODE);
    			setResult(RESULT_OK,returnIntent);
    			finish();
    			
    		}
    	});  
        
        walkingTs.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    
    			Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",WALKING_TEST_WORKOUT_CODE);
    			setResult(RESULT_OK,returnIntent);
    			finish();
    			
    		}
    	});  
        
        goalDistance.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//Create distance dialog 			
    			displayDistanceAlert();
    		}
    	});    
        
        goalDuration.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//Create duration dialog 		
    			displayDurationAlert();
    		}
    	});    
        
        goalCalories.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//Create calories dialog 	
    			displayCaloriesAlert();
    		}
    	});  
        
        goalSteps.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//Create steps dialog 			
    			displayStepsAlert();
    		}
    	});  
        
        goalDistanceDuration.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			//Create distance and duration dialog 			
    			displayDistanceDurationAlert();
    		}
    	});  
	}

	/**
	 * The up arrow acts like back, so the screen finishes without setResult and the caller gets
	 * RESULT_CANCELED.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	switch (item.getItemId()) {
    	
    	case android.R.id.home:
    		//Go back
            onBackPressed();
    		break;
    	default:
    		ret = super.onOptionsItemSelected(item);	
    		break;
    	}
    	
    	return ret;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Set runing Test desc
		if (mAppSettings.isKilometers()) {
			runningTest.setText(getString(R.string.RunningTestKm));
			runningTestDes.setText(getString(R.string.RunningTestDescKm));
			walkingTest.setText(getString(R.string.WalkingTestKm));
			walkingTestDes.setText(getString(R.string.WalkingTestDescKm));
		}
		else {
			runningTest.setText(getString(R.string.RunningTestMl));
			runningTestDes.setText(getString(R.string.RunningTestDescMl));
			walkingTest.setText(getString(R.string.WalkingTestMl));
			walkingTestDes.setText(getString(R.string.WalkingTestDescMl));
			
		}
		
	}
	
	/**
	 * Builds the distance goal dialog; the picked distance is returned in meters whichever unit is
	 * shown.
	 */
	private void displayDistanceAlert(){
		// custom dialog
		 String unit;
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
		dialog.setContentView(R.layout.select_workout_type_distance_alert);
 
		// set the custom dialog components - text and buttons
		Button close = (Button) dialog.findViewById(R.id.close);
		Button set = (Button) dialog.findViewById(R.id.set);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
		NumberPicker npDec = (NumberPicker) dialog.findViewById(R.id.npDec);
		
		//Set alert title
		String dialogTitle = "";
		if (mAppSettings.isKilometers()) {
			unit = getString(R.string.KilometersSh);
		}
		else {
			unit = getString(R.string.MilesSh);
		}
		//Set long text
		dialogTitle = getString(R.string.SelectDistance) + " " + "(" + unit + ")";
		
		title.setText(dialogTitle);
		//Set number range for number picker
		npInt.setMaxValue(300);
		npInt.setMinValue(0);
		npInt.setValue(4);
		npInt.setFocusable(true);
		npInt.setFocusableInTouchMode(true);
	    
		//Set number range for number decimal picker
		npDec.setMaxValue(9);
		npDec.setMinValue(0);
		npDec.setValue(0);
		npDec.setFocusable(true);
		npDec.setFocusableInTouchMode(true);
	    
		
		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
		//Set the goal and return to H ome
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Get goal distance in meters
				float temp = (npInt.getValue() + (npDec.getValue()/10f));
				if (!mAppSettings.isKilometers()) {
					temp = miTokm(temp);
				}
				long goalValue = (long) (temp * 1000);
				
				// Only 0.0 reaches zero, since the smallest nonzero choice, 0.1 mi, still gives
				// 160 m; the dialog stays open so the user can pick again.
				if (goalValue == 0) {
					//Distance must be greater than zero
					showToast(getString(R.string.InvalidNumber));
				}
				else {
					// The dialog is dismissed before finish so it is not left attached to a
					// finishing activity.
					dialog.dismiss();
					
					Intent returnIntent = new Intent();
	    			returnIntent.putExtra("workout_type",GOAL_WORKOUT_CODE);
	    			returnIntent.putExtra("parameter", GOAL_DISTANCE);
	    			returnIntent.putExtra("value", goalValue);
	    			setResult(RESULT_OK,returnIntent);
	    			finish();
					
				}
		    }
		  });
	    
		dialog.show();
    }
	
	/**
	 * Builds a dialog that asks first for a distance and then, on the same Set button, for a
	 * duration.
	 */
	private void displayDistanceDurationAlert(){

		// custom dialog
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
		dialog.setContentView(R.layout.select_workout_type_distance_duration_alert);
		// set the custom dialog components - text and buttons
		Button close = (Button) dialog.findViewById(R.id.close);
		RelativeLayout durationLayout = (RelativeLayout) dialog.findViewById(R.id.durationLayout);
        RelativeLayout distanceLayout = (RelativeLayout) dialog.findViewById(R.id.distanceLayout);
        Button set = (Button) dialog.findViewById(R.id.set);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		//Set distance parameter
		NumberPicker npDistanceInt = (NumberPicker) dialog.findViewById(R.id.npDistanceInt);
		NumberPicker npDistanceDec = (NumberPicker) dialog.findViewById(R.id.npDistanceDec);
		//Set duration parameter
		NumberPicker npDurtaion = (NumberPicker) dialog.findViewById(R.id.npDuration);
		
		// Resets the flow so a reopened dialog starts at the distance step with no leftover
		// values.
		distanceIsSet = false;
		distanceValue = 0;
		durationValue = 0;
		//Set alert title
		String dialogTitle = "";
		String unit;
		if (mAppSettings.isKilometers()) {
			unit = getString(R.string.KilometersSh);
		}
		else {
			unit = getString(R.string.MilesSh);
		}
		//Set long text
		dialogTitle = getString(R.string.SetTheDistance) + " " + "(" + unit + ")";
		
		title.setText(dialogTitle);
		
		
		
		//Set number range for number picker
		npDistanceInt.setMaxValue(300);
		npDistanceInt.setMinValue(0);
		npDistanceInt.setValue(4);
		npDistanceInt.setFocusable(true);
		npDistanceInt.setFocusableInTouchMode(true);
	    
		//Set number range for number decimal picker
		npDistanceDec.setMaxValue(9);
		npDistanceDec.setMinValue(0);
		npDistanceDec.setValue(0);
		npDistanceDec.setFocusable(true);
		npDistanceDec.setFocusableInTouchMode(true);
		
		//Set number range for number picker
		npDurtaion.setMaxValue(600);
		npDurtaion.setMinValue(1);
		npDurtaion.setValue(45);
		npDurtaion.setFocusable(true);
		npDurtaion.setFocusableInTouchMode(true);
	    
		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//Set the goal and return to H ome
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//First set distance
				if (!distanceIsSet) {
					
					//Get distance
					float temp = (npDistanceInt.getValue() + (npDistanceDec.getValue()/10f));
					
					if (!mAppSettings.isKilometers()) {
						temp = miTokm(temp);
					}
					
					distanceValue = (long) (temp * 1000);
					
					if (distanceValue == 0) {
						//Distance must be greater than zero
						showToast(getString(R.string.InvalidNumber));
						// Returning leaves distanceIsSet false, so the next tap rereads the
						// distance pickers.
						return;
					}
					else {
						distanceIsSet = true;
						//Set new title and set button name
						title.setText(getString(R.string.SetTheDuration));
						set.setText(getString(R.string.SetTheDuration));
						// Hiding the distance pickers and showing the duration pickers makes the
						// second tap read the duration step.
						distanceLayout.setVisibility(View.GONE);
						durationLayout.startAnimation(AnimationUtils.loadAnimation(SelectWorkoutTypeActivity.this, R.anim.slide_in_right));
						durationLayout.setVisibility(View.VISIBLE);
					}
					
				}
				else {
					//Duration in seconds
					durationValue = npDurtaion.getValue() * 60;
					//Return the goal and exit
					dialog.dismiss();
					
					Intent returnIntent = new Intent();
	    			returnIntent.putExtra("workout_type",GOAL_WORKOUT_CODE);
	    			returnIntent.putExtra("parameter", GOAL_DISTANCE_DURATION);
	    			returnIntent.putExtra("value", distanceValue);
	    			returnIntent.putExtra("value_duration", durationValue);
	    			
	    			setResult(RESULT_OK,returnIntent);
	    			finish();
					
				}
		    }
		  });
	    
		dialog.show();
		
	}
	
	/**
	 * Builds the duration goal dialog and returns the goal in seconds.
	 */
	private void displayDurationAlert(){
		// custom dialog
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
		dialog.setContentView(R.layout.select_workout_type_duration_alert);

		// set the custom dialog components - number picker and buttons
		Button close = (Button) dialog.findViewById(R.id.close);
		Button set = (Button) dialog.findViewById(R.id.set);
		NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
		
		//Set number range for number picker
		npInt.setMaxValue(600);
		npInt.setMinValue(1);
		npInt.setValue(45);
		npInt.setFocusable(true);
		npInt.setFocusableInTouchMode(true);
	    
		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
		//Set the goal and return to H ome
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Return the goal in seconds and exit
				long goalValue = npInt.getValue() * 60;
				dialog.dismiss();
				
				Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",GOAL_WORKOUT_CODE);
    			returnIntent.putExtra("parameter", GOAL_DURATION);
    			returnIntent.putExtra("value", goalValue);
    			setResult(RESULT_OK,returnIntent);
    			finish();
		      
		    }
		  });
	    
		dialog.show();
		
	}
	
	/**
	 * Builds the calories goal dialog; the picked number is returned unchanged.
	 */
	private void displayCaloriesAlert(){
		// custom dialog
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
		dialog.setContentView(R.layout.select_workout_type_calories_alert);

		// set the custom dialog components - number picker and buttons
		Button close = (Button) dialog.findViewById(R.id.close);
		Button set = (Button) dialog.findViewById(R.id.set);
		NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
		
		//Set number range for number picker
		npInt.setMaxValue(5000);
		npInt.setMinValue(1);
		npInt.setValue(200);
		npInt.setFocusable(true);
		npInt.setFocusableInTouchMode(true);
	    
		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
		//Set the goal and return to H ome
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Return the goal and exit
				long goalValue = npInt.getValue();
				dialog.dismiss();
				
				Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",GOAL_WORKOUT_CODE);
    			returnIntent.putExtra("parameter", GOAL_CALORIES);
    			returnIntent.putExtra("value", goalValue);
    			setResult(RESULT_OK,returnIntent);
    			finish();
		      
		    }
		  });
	    
		dialog.show();
		
	}
	
	/**
	 * Builds the steps goal dialog; the picked count is returned unchanged.
	 */
	private void displayStepsAlert(){
		// custom dialog
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
		dialog.setContentView(R.layout.select_workout_type_steps_alert);

		// set the custom dialog components - number picker and buttons
		Button close = (Button) dialog.findViewById(R.id.close);
		Button set = (Button) dialog.findViewById(R.id.set);
		NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
		
		//Set number range for number picker
		npInt.setMaxValue(50000);
		npInt.setMinValue(1);
		npInt.setValue(1500);
		npInt.setFocusable(true);
		npInt.setFocusableInTouchMode(true);
	    
		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
		//Set the goal and return to H ome
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Return the goal and exit
				long goalValue = npInt.getValue();
				dialog.dismiss();
				
				Intent returnIntent = new Intent();
    			returnIntent.putExtra("workout_type",GOAL_WORKOUT_CODE);
    			returnIntent.putExtra("parameter", GOAL_STEPS);
    			returnIntent.putExtra("value", goalValue);
    			setResult(RESULT_OK,returnIntent);
    			finish();
		      
		    }
		  });
	    
		dialog.show();
		
	}
	
	/**
	 * Multiplies by 1.60934 km per mile, e.g. 10 miles gives 16.0934 km.
	 */
	private float miTokm(float miles){
		 //Convert miles to kilometers
		 return miles * 1.60934f;
		 
	 }
	
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	 }
	
}
