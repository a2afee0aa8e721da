/*
 * Android settings screen for spoken workout feedback: the user turns voice feedback on or off,
 * picks which metrics are spoken, and chooses whether feedback is triggered by time or by
 * distance, with the exact interval picked in a dialog. All state goes through one
 * PedometerSettings object built over the default shared preferences. Each listener writes the new
 * choice to it and then re-reads it to set the widgets, so the stored value, not the widget,
 * decides what stays checked. onCreate wires the listeners, and onResume calls updateUI to bring
 * the checkboxes and the options panel in line with the stored values.
 */
package app.pedometer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

/**
 * The widget fields are looked up once in onCreate and read by the listeners, the dialogs and
 * updateUI, so any of these must run after onCreate.
 */
public class VoiceFeedbackActivity extends ActionBarActivity {
	
	private CheckBox enableVoice;
	private CheckBox enableDuration;
	private CheckBox enableDistance;
	private CheckBox enableSpeed;
	private CheckBox enableCalories;
	private CheckBox enableSteps;
	private RadioButton timeInterval;
	private RadioButton distanceInterval;
	private RelativeLayout interval;
	private RelativeLayout feedbackOptionsLayout;
	
	/**
	 * Default shared preferences of the app; used only to build mAppSettings.
	 */
	private SharedPreferences mSettings;
	/**
	 * The single settings object that every listener, both dialogs and updateUI read and write.
	 */
	private PedometerSettings mAppSettings;
	private RelativeLayout banner;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_feedback_activity);
		interval =(RelativeLayout) findViewById(R.id.interval);
		feedbackOptionsLayout = (RelativeLayout) findViewById(R.id.feedbackOptions);
		enableVoice = (CheckBox) findViewById(R.id.enableVoice);
		enableDuration = (CheckBox) findViewById(R.id.enableDuration);
		enableDistance = (CheckBox) findViewById(R.id.enableDistance);
		enableSpeed= (CheckBox) findViewById(R.id.enableSpeed);
		enableCalories= (CheckBox) findViewById(R.id.enableCalories);
		enableSteps= (CheckBox) findViewById(R.id.enableSteps);
		timeInterval = (RadioButton) findViewById(R.id.enableTimeInterval);
		distanceInterval = (RadioButton) findViewById(R.id.enableDistanceInterval);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);	
		mAppSettings = new PedometerSettings(mSettings);
		actionBar = getSupportActionBar();

		actionBar.setTitle(getString(R.string.Voicefeedback));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		new AdMobModel(VoiceFeedbackActivity.this, banner);
          		
		// The mode radios are set before their listeners are attached, so this first sync writes
		// nothing back to the settings. The checkboxes and the options panel are left to updateUI,
		// which runs from onResume after onCreate.
		timeInterval.setChecked(mAppSettings.isFeedbackBasedOnTime());
		distanceInterval.setChecked(!mAppSettings.isFeedbackBasedOnTime());
		
		// Master switch. Turning it on slides the options panel in; turning it off hides the panel
		// at once with no animation. In both cases updateUI then refills the metric checkboxes
		// from the stored values.
		enableVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					feedbackOptionsLayout.startAnimation(AnimationUtils.loadAnimation(VoiceFeedbackActivity.this, R.anim.slide_in_right));
					feedbackOptionsLayout.setVisibility(View.VISIBLE);
					mAppSettings.setVoiceFeedback(true);
				}
				else{
					feedbackOptionsLayout.setVisibility(View.GONE);
					mAppSettings.setVoiceFeedback(false);
				}
				
				// Re-entrant: updateUI sets enableVoice again, but a CompoundButton only calls its
				// listener when the state actually changes, so this runs one extra time at most.
				updateUI();

			}
		});
		
		// The time and distance radios are kept as opposites by hand. For example, tapping
		// distance stores based-on-time as false and then unchecks the time radio. That fires this
		// listener with false, which stores false again and changes nothing more, so the chain
		// stops.
		timeInterval.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				mAppSettings.setFeedbackBasedOnTime(isChecked);
				timeInterval.setChecked(mAppSettings.isFeedbackBasedOnTime());
				distanceInterval.setChecked(!mAppSettings.isFeedbackBasedOnTime());
			}
		});
		
		// The mirror of the time listener: a checked distance radio means based-on-time is false.
		distanceInterval.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				mAppSettings.setFeedbackBasedOnTime(!isChecked);
				timeInterval.setChecked(mAppSettings.isFeedbackBasedOnTime());
				distanceInterval.setChecked(!mAppSettings.isFeedbackBasedOnTime());
			}
		});
		
		// Tapping the interval row opens the dialog for whichever mode is stored now, not the mode
		// whose radio was tapped last, although the two are kept the same.
		interval.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mAppSettings.isFeedbackBasedOnTime()){
					displayTimeIntervalAlert();
				}
				else{
					displayDistanceIntervalAlert();
				}
				
			}
		});
		
		// Each metric checkbox writes its own flag straight through. updateUI also calls
		// setChecked on these boxes, which writes the same stored value back whenever the state
		// changes.
		enableDuration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setDurationFeedback(isChecked);
			}
		});
		
		enableDistance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setDistanceFeedback(isChecked);
			}
		});
		
		enableSpeed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setSpeedFeedback(isChecked);
			}
		});
		
		enableCalories.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setCaloriesFeedback(isChecked);
			}
		});
		
		enableSteps.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppSettings.setStepsFeedback(isChecked);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action-bar up arrow acts as the back button, enabled by
			// setDisplayHomeAsUpEnabled in onCreate.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds a new dialog on every call, so the radios always start from the stored minutes. Every
	 * choice is saved the moment it is tapped.
	 */
	private void displayTimeIntervalAlert(){
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.voice_feedback_time_interval_alert);
		final RadioButton minute1 =(RadioButton)dialog.findViewById(R.id.minute1);
		final RadioButton minute2 =(RadioButton)dialog.findViewById(R.id.minute2);
		final RadioButton minute5 =(RadioButton)dialog.findViewById(R.id.minute5);
		final RadioButton minute10 =(RadioButton)dialog.findViewById(R.id.minute10);
		final RadioButton minute15 =(RadioButton)dialog.findViewById(R.id.minute15);
		final RadioButton minute20 =(RadioButton)dialog.findViewById(R.id.minute20);
		Button close =(Button)dialog.findViewById(R.id.close);
		
		// The stored choice is set before the listeners are attached, so opening the dialog does
		// not write anything.
		minute1.setChecked(mAppSettings.isFeedBackMinute1());
		minute2.setChecked(mAppSettings.isFeedBackMinute2());
		minute5.setChecked(mAppSettings.isFeedBackMinute5());
		minute10.setChecked(mAppSettings.isFeedBackMinute10());
		minute15.setChecked(mAppSettings.isFeedBackMinute15());
		minute20.setChecked(mAppSettings.isFeedBackMinute20());
		
		// Each minute radio runs the same pattern: store its value, then re-read all six flags.
		// Unchecking is ignored, because unchecks only happen during that re-sync. For example,
		// picking 5 while 1 was stored calls setFeedbackMinutes(5), then sets minute1 from
		// isFeedBackMinute1(). If that turns minute1 off, its listener sees false and does
		// nothing.
		minute1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(1);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}
			}
		});
		
		minute2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(2);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}
			}
		});
		
		minute5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(5);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}
				
			}
		});
		
		minute10.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(10);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}
				
			}
		});
		
		minute15.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(15);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}
				
			}
		});
		
		minute20.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackMinutes(20);
					minute1.setChecked(mAppSettings.isFeedBackMinute1());
					minute2.setChecked(mAppSettings.isFeedBackMinute2());
					minute5.setChecked(mAppSettings.isFeedBackMinute5());
					minute10.setChecked(mAppSettings.isFeedBackMinute10());
					minute15.setChecked(mAppSettings.isFeedBackMinute15());
					minute20.setChecked(mAppSettings.isFeedBackMinute20());
				}				
			}
		});
		
		// Close only dismisses the dialog. There is no cancel, because each tap has already been
		// written to the settings.
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
	}
	
/**
 * Same structure as the time dialog, with four options. Only the labels depend on the unit, so
 * option3 stores 1.0 whether it reads as kilometres or miles.
 */
private void displayDistanceIntervalAlert(){
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.voice_feedback_distance_interval_alert);
		final RadioButton option1 =(RadioButton)dialog.findViewById(R.id.option1);
		final RadioButton option2 =(RadioButton)dialog.findViewById(R.id.option2);
		final RadioButton option3 =(RadioButton)dialog.findViewById(R.id.option3);
		final RadioButton option4 =(RadioButton)dialog.findViewById(R.id.option4);
		Button close =(Button)dialog.findViewById(R.id.close);
		
		// isKilometers picks the label set. The numbers stored by the listeners below stay the
		// same for both units.
		if(mAppSettings.isKilometers()){
			option1.setText(getString(R.string.OneQuatKilo));
			option2.setText(getString(R.string.HalfKilo));
			option3.setText(getString(R.string.OneKilo));
			option4.setText(getString(R.string.TwoKilo));
		}
		else{
			option1.setText(getString(R.string.OneQuatMile));
			option2.setText(getString(R.string.HalfMile));
			option3.setText(getString(R.string.OneMile));
			option4.setText(getString(R.string.TwoMile));
		}
		
		// Initial checks come from the stored interval before any listener exists, so showing the
		// dialog has no side effects.
		option1.setChecked(mAppSettings.isFeedBackDistanceIntervalOneQuat());
		option2.setChecked(mAppSettings.isFeedBackDistanceIntervalHalf());
		option3.setChecked(mAppSettings.isFeedBackDistanceIntervalOne());
		option4.setChecked(mAppSettings.isFeedBackDistanceIntervalTwo());
		
		option1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// 0.25 is compared by the settings object through
					// isFeedBackDistanceIntervalOneQuat on the re-sync. A value stored as anything
					// other than the four listed would leave no option checked.
					mAppSettings.setFeedbackDistanceIntervalVal(0.25f);
					option1.setChecked(mAppSettings.isFeedBackDistanceIntervalOneQuat());
					option2.setChecked(mAppSettings.isFeedBackDistanceIntervalHalf());
					option3.setChecked(mAppSettings.isFeedBackDistanceIntervalOne());
					option4.setChecked(mAppSettings.isFeedBackDistanceIntervalTwo());
				}			
			}
		});
		
		option2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackDistanceIntervalVal(0.5f);
					option1.setChecked(mAppSettings.isFeedBackDistanceIntervalOneQuat());
					option2.setChecked(mAppSettings.isFeedBackDistanceIntervalHalf());
					option3.setChecked(mAppSettings.isFeedBackDistanceIntervalOne());
					option4.setChecked(mAppSettings.isFeedBackDistanceIntervalTwo());
				}		
				
			}
		});
		
		option3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackDistanceIntervalVal(1.0f);
					option1.setChecked(mAppSettings.isFeedBackDistanceIntervalOneQuat());
					option2.setChecked(mAppSettings.isFeedBackDistanceIntervalHalf());
					option3.setChecked(mAppSettings.isFeedBackDistanceIntervalOne());
					option4.setChecked(mAppSettings.isFeedBackDistanceIntervalTwo());
				}				
				
			}
		});
		
		option4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mAppSettings.setFeedbackDistanceIntervalVal(2.0f);
					option1.setChecked(mAppSettings.isFeedBackDistanceIntervalOneQuat());
					option2.setChecked(mAppSettings.isFeedBackDistanceIntervalHalf());
					option3.setChecked(mAppSettings.isFeedBackDistanceIntervalOne());
					option4.setChecked(mAppSettings.isFeedBackDistanceIntervalTwo());
				}			
				
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Brings the screen in line with the stored settings. It is called from onResume and from the
	 * master switch listener.
	 */
	private void updateUI(){
		// Setting the master box can fire its listener, which calls updateUI again once; the
		// second pass finds nothing left to change.
		enableVoice.setChecked(mAppSettings.getVoiceFeedback());
		if(mAppSettings.getVoiceFeedback()){
			// The visibility checks only flip the panel when needed, so a call that comes from the
			// master listener does not reset what that listener just set.
			if(feedbackOptionsLayout.getVisibility() == View.GONE){
				feedbackOptionsLayout.setVisibility(View.VISIBLE);
			}
			
			// The metric boxes are refreshed only while voice feedback is on. While it is off they
			// keep their last shown state inside the hidden panel.
			enableDuration.setChecked(mAppSettings.getDurationFeedback());
			enableDistance.setChecked(mAppSettings.getDistanceFeedback());
			enableSpeed.setChecked(mAppSettings.getSpeedFeedback());
			enableCalories.setChecked(mAppSettings.getCaloriesFeedback());
			enableSteps.setChecked(mAppSettings.getStepsFeedback());
			
		}
		else{
			if(feedbackOptionsLayout.getVisibility() == View.VISIBLE){
				feedbackOptionsLayout.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so values stored while the screen was away show
		// up again.
		updateUI();
		super.onResume();
	}
}
