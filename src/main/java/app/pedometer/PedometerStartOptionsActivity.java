/*
 * Shows a workout options screen whose changes are saved as soon as they are made, through a
 * PedometerSettings wrapper over the default shared preferences; the sensitivity dialog also reads
 * some preference keys directly. Check boxes write their setting on every change, and onResume
 * sets them again from the stored values. Tapping a row opens the voice feedback screen, a
 * sensitivity dialog of radio buttons, or a step length dialog with a number picker. Step lengths
 * are stored in centimetres and are shown and entered in inches when the settings are not in
 * kilometres. onStart and onStop report the screen to Google Analytics.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.SensitivityModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import net.simonvt.numberpicker.NumberPicker;

public class PedometerStartOptionsActivity extends ActionBarActivity{
	
	/**
	 * Wraps mSettings, so both read the same preferences: the wrapper's setters write, and the
	 * sensitivity code reads the keys back from mSettings to build its label.
	 */
	private PedometerSettings mAppSettings;
	private SharedPreferences mSettings;
	private RelativeLayout sensitivity, stepLengthWalking, stepLengthRunning, speak;
	private CheckBox liveSplits, liveCharts, nightMode;
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;
	private ActionBar actionBar;
	private SensitivityModel sensModel;
	/**
	 * Tracker ID given to getTracker in onCreate; the tracker is then used by onStart to send the
	 * screen view.
	 */
	private final String googleAnalyticsKey = "UA-00000000-0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_start_options_activity);
		sensitivity = (RelativeLayout) findViewById(R.id.sensitivity);
		stepLengthWalking = (RelativeLayout) findViewById(R.id.stepLengthWalking);
		stepLengthRunning = (RelativeLayout) findViewById(R.id.stepLengthRunning);
		speak = (RelativeLayout) findViewById(R.id.speak);
		liveSplits = (CheckBox) findViewById(R.id.enableSplits);
		liveCharts = (CheckBox) findViewById(R.id.enableCharts);
		nightMode = (CheckBox) findViewById(R.id.enableNightMode);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.WorkoutOptions));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Used only for its five sensitivity constants, which are compared for exact equality with
        // floats parsed from preference strings.
        sensModel = new SensitivityModel();
		
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mAppSettings = new PedometerSettings(mSettings);
		
		//if the user has configured running as their primary mode of exercise, hide the step length walking menu.
		if(mAppSettings.isRunning()){
			stepLengthWalking.setVisibility(View.GONE);
		}
		//otherwise, hide the running menu
		else{
			stepLengthRunning.setVisibility(View.GONE);
		}
		
		speak.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(PedometerStartOptionsActivity.this, VoiceFeedbackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		stepLengthWalking.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				displayStepLengthAlert(false);
			}
		});
		stepLengthRunning.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				displayStepLengthAlert(true);
			}
		});
		sensitivity.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				displaySensitivityAlert();
			}
		});
		// Listeners are attached here, before onResume first calls setChecked, so a box whose
		// stored value differs from the layout default fires its listener once and writes that
		// same stored value back.
		liveSplits.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setActivityDisplayLiveSplits(isChecked);			
			}
		});
		liveCharts.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setActivityDisplayLiveChart(isChecked);			
			}
		});
		nightMode.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setActivityNightMode(isChecked);			
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnVal;
	    switch(item.getItemId()){
	        // The Up arrow acts like Back and closes this screen; returning true marks the item as
	        // handled.
	        case android.R.id.home:
	        	onBackPressed();
	        	returnVal = true;
	            break;
	        default:
	        	returnVal = super.onOptionsItemSelected(item);
	            break;
	    }
	    return returnVal;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs each time the screen comes back to the foreground, so the boxes show whatever the
		// settings currently hold.
		liveSplits.setChecked(mAppSettings.getActivityDisplayLiveSplits());
		liveCharts.setChecked(mAppSettings.getActivityDisplayLiveChart());
		nightMode.setChecked(mAppSettings.getActivityNightMode());
	}
	
	/**
	 * The five levels and the calibrated option are plain radio buttons; each listener unchecks
	 * the others itself, which keeps at most one checked.
	 */
	private void displaySensitivityAlert(){
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.sensitivity_alert);
        dialog.show();
        final RelativeLayout calibratedLayout = (RelativeLayout) dialog.findViewById(R.id.calibrated);
        final Button close = (Button) dialog.findViewById(R.id.close);
        final RadioButton veryLow = (RadioButton) dialog.findViewById(R.id.veryLow);
        final RadioButton low = (RadioButton) dialog.findViewById(R.id.low);
        final RadioButton standard = (RadioButton) dialog.findViewById(R.id.standard);
        final RadioButton high = (RadioButton) dialog.findViewById(R.id.high);
        final RadioButton veryHigh = (RadioButton) dialog.findViewById(R.id.veryHigh);
        final RadioButton calibrateRadio = (RadioButton) dialog.findViewById(R.id.calibrated_sens);
        final TextView usingSensitivity = (TextView) dialog.findViewById(R.id.selectedSensitivity);
        // Read once when the dialog opens, only to choose which radio button starts checked.
        boolean isCalibrateActive = mSettings.getBoolean("sensitivity_calibrated_active", false);
        
        //set the textview based on which sensitivity is active.
        usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
        
       //Define which sensitivity is active and set the radio button which should be shown
        float currentSens = getSensitivityValue(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD)));
        // A stored calibrated value above zero means the phone has a calibration, so its row is
        // shown; the default "0" keeps the row hidden.
        float calibrateSens = Float.valueOf(mSettings.getString("sensitivity_calibrated", "0"));
       
        //show the calibrated sensitivity radio button if the phone has been calibrated.
        if(calibrateSens > 0){calibratedLayout.setVisibility(View.VISIBLE);}
        else{calibratedLayout.setVisibility(View.GONE);}
        
        //select the active sensititivty.
        if(isCalibrateActive){
        	getSensitivityValue(mSettings.getString("sensitivity_calibrated", String.valueOf(sensModel.STANDARD)));
        	// An active calibration wins over the stored level, so the calibrated radio is checked
        	// and none of the five levels are.
        	calibrateRadio.setChecked(true);
        }
        else if(currentSens == sensModel.VERY_LOW){
        	veryLow.setChecked(true);
        }else if(currentSens == sensModel.LOW){
        	low.setChecked(true);
        }else if(currentSens == sensModel.STANDARD){
        	standard.setChecked(true);
        }
        else if(currentSens == sensModel.HIGH){
        	high.setChecked(true);
        }
        else if(currentSens == sensModel.VERY_HIGH){
        	veryHigh.setChecked(true);
        }
        
        //on click listeners for the radio buttons which update the sensitivity.
       calibrateRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){mAppSettings.setCalibrateSelected(true);

			veryLow.setChecked(false);
        	low.setChecked(false);
        	standard.setChecked(false);
        	high.setChecked(false);
        	veryHigh.setChecked(false);
        	//initialize the textview that indicates which sensitivity is being used.
			usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", "")));}
		}
		});
		
        // Each level listener acts only when its button becomes checked. It clears the calibrated
        // choice before setting the level, so the label built at the end is not overridden by the
        // calibrated flag, and then unchecks the other four levels.
        veryLow.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
		        	// The constant is saved through the wrapper, and the label then reads it back
		        	// as a string from the "sensitivity" key.
		        	mAppSettings.setSensitivity(sensModel.VERY_LOW);
		        	low.setChecked(false);
		        	standard.setChecked(false);
		        	high.setChecked(false);
		        	veryHigh.setChecked(false);
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
		}
		});
        
        low.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){ 
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					mAppSettings.setSensitivity(sensModel.LOW);
					veryLow.setChecked(false);
					standard.setChecked(false);
					high.setChecked(false);
					veryHigh.setChecked(false);
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));}
			}
		});
        
        standard.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					mAppSettings.setSensitivity(sensModel.STANDARD);
		        	low.setChecked(false);
		        	veryLow.setChecked(false);
		        	high.setChecked(false);
		        	veryHigh.setChecked(false);
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));}
			}
		});
        
        high.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					mAppSettings.setSensitivity(sensModel.HIGH);
		        	low.setChecked(false);
		        	veryLow.setChecked(false);
		        	standard.setChecked(false);
		        	veryHigh.setChecked(false);
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));}
			}
		});
        
        veryHigh.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					mAppSettings.setSensitivity(sensModel.VERY_HIGH);
		        	low.setChecked(false);
		        	veryLow.setChecked(false);
		        	standard.setChecked(false);
		        	high.setChecked(false);
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));}
			}
		});
        //on click listener for the close button
        close.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		dialog.dismiss();
        	}
        });
  }   
	
	/**
	 * Parses the stored string and returns the constant it equals exactly. A value that matches
	 * none of the five returns -1, which the caller's chain of comparisons then treats as an
	 * unknown level.
	 */
	private float getSensitivityValue(String sensitivity){
		float sens = Float.parseFloat(sensitivity);
		float returnVal = -1;
		if(sens == sensModel.VERY_LOW){
			returnVal = sensModel.VERY_LOW;
		}
		else if(sens == sensModel.LOW){
			returnVal = sensModel.LOW;
		}
		else if(sens == sensModel.STANDARD){
			returnVal = sensModel.STANDARD;
		}
		else if(sens == sensModel.HIGH){
			returnVal = sensModel.HIGH;
		}
		else if(sens == sensModel.VERY_HIGH){
			returnVal = sensModel.VERY_HIGH;
		}
		return returnVal;
	}
	
	/**
	 * Parses the stored string and hands the float to the overload below, which builds the label
	 * text.
	 */
	private String getSensitivityMsg(String sensitivityVal){
		float sens = Float.parseFloat(sensitivityVal);
		return getSensitivityMsg(sens);
	}
	
	/**
	 * Returns a message indicating which sensitivity is currently being used.
	 */
	private String getSensitivityMsg(float sens){
		String msg = getString(R.string.UsingSensitivity);
		String returnVal;
		// The calibrated flag is checked first and overrides the number. Otherwise the number is
		// matched exactly, so a stored value equal to HIGH gives the UsingSensitivity text, a
		// space and the MoreSensitive text. A value that matches no level falls through to the
		// Calibrate text.
		boolean isCalibrateActive = mSettings.getBoolean("sensitivity_calibrated_active", false);
		if(isCalibrateActive){
			returnVal = msg + " "+ getString(R.string.Calibrated);
		}
		else if(sens == sensModel.VERY_LOW){
			returnVal = msg + " " + getString(R.string.LeastSensitive);
		}
		else if(sens == sensModel.LOW){
			returnVal = msg + " " + getString(R.string.LessSensitive);
		}
		else if(sens == sensModel.STANDARD){
			returnVal = msg + " " + getString(R.string.Standard);
		}
		else if(sens == sensModel.HIGH){
			returnVal = msg + " " + getString(R.string.MoreSensitive);
		}
		else if(sens == sensModel.VERY_HIGH){
			returnVal = msg + " " + getString(R.string.MostSensitive);
		}
		else{
			returnVal = msg + " " + getString(R.string.Calibrate);
		}
		return returnVal;
	}
	
	/**
	 * The flag chooses between the running and walking step lengths for both the value shown and
	 * the value saved. The picker shows whole numbers only, so any fractional part of the stored
	 * length is lost on display.
	 */
	private void displayStepLengthAlert(final boolean isRunningStepLength){
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.set_step_length_alert);
        final Button set = (Button) dialog.findViewById(R.id.set);
        final Button close = (Button) dialog.findViewById(R.id.close);
        final NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        // The minimum is 1, so the picker starts at one and cannot be set to zero or below.
        npInt.setMinValue(1);
        npInt.setFocusable(true);
        npInt.setFocusableInTouchMode(true);
        
        if(mAppSettings.isKilometers()){
            // In kilometres the picker range is 1 to 250 cm.
            npInt.setMaxValue(250);
        	if(isRunningStepLength){
        		// The cast drops the fraction, so a stored 76.2 cm is shown as 76, and pressing
        		// Set then stores 76.
        		npInt.setValue((int)mAppSettings.getStepLengthRunning());
            	title.setText(getString(R.string.StepLengthRunning) + " ("+getString(R.string.CentimetersSh)+")");
        	}
        	else{
        		npInt.setValue((int)mAppSettings.getStepLengthWalking());
        		title.setText(getString(R.string.StepLengthWalking) +" ("+getString(R.string.CentimetersSh)+")");
        	}
        }
        //if the number is in miles, set the value of the numberpicker to the step length, but converted into inches.
        else{
            // In miles the picker range is 1 to 100 inches.
            npInt.setMaxValue(100);
        	if(isRunningStepLength){
        		// The stored step length is in centimetres; 0.393701 turns it into inches, rounded
        		// to the nearest, e.g. 76 cm gives 29.92, shown as 30 in.
        		npInt.setValue(Math.round(mAppSettings.getStepLengthRunning()*0.393701f));
            	title.setText(getString(R.string.StepLengthRunning)+" ("+getString(R.string.InchesSh)+")");
        	}
        	else{
        		npInt.setValue(Math.round(mAppSettings.getStepLengthWalking()*0.393701f));
            	title.setText(getString(R.string.StepLengthWalking)+" ("+getString(R.string.InchesSh)+")");
        	}
        }
        //on click listeners to determine if and which step length is updated.
        set.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// A value of zero or less shows a toast and leaves the dialog open, so the user
        		// can correct it.
        		if(npInt.getValue() <= 0){
        			showToast(getString(R.string.InvalidNumber));
        		}
        		else{
        			// The unit is read again at click time rather than reused from when the dialog
        			// was built.
        			if(mAppSettings.isKilometers()){
        				if(isRunningStepLength){
        					// In kilometres the picker value is already in centimetres and is
        					// stored as it is.
        					mAppSettings.setStepLengthRunning(npInt.getValue());
        				}
        				else{
        					mAppSettings.setStepLengthWalking(npInt.getValue());
        				}
        			}
        			else{
        				if(isRunningStepLength){
        					// Inches are turned back into centimetres before storing, e.g. 30 in *
        					// 2.54 = 76.2 cm, so setting the shown value again stores 76.2
        					// rather than the earlier 76.
        					mAppSettings.setStepLengthRunning(npInt.getValue()*2.54f);
        				}
        				else{
        					mAppSettings.setStepLengthWalking(npInt.getValue()*2.54f);
        				}
        			}
        			// The dialog closes only after a value has been stored; an invalid value keeps
        			// it open.
        			dialog.dismiss();
        		}
        	}
        });
        close.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		dialog.dismiss();
        	}
        });
        // The dialog is shown only after its views, range, title and listeners are set up; the
        // sensitivity dialog shows first and finds its views afterwards, which works there too
        // because its content view is already set.
        dialog.show();
	}
	
	private void showToast(String text){
		// A short toast attached to this activity, used here for step length errors.
		Toast.makeText(PedometerStartOptionsActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // EasyTracker's activityStart and activityStop are paired with onStart and onStop. sendView
	  // reports the screen path each time the activity starts, so coming back from the voice
	  // feedback screen counts as another view.
	  EasyTracker.getInstance().activityStart(this);
	  mGaTracker.sendView("/Pedometer-Options-Activity");

	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  // Ends the EasyTracker activity that onStart began.
	  EasyTracker.getInstance().activityStop(this);

	}
}
