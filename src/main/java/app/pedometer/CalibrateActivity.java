/*
 * Calibrates step-detection sensitivity by comparing the steps StepService counts during a timed
 * walk with the number the user says they took. Start runs a five-second countdown whose ticks
 * beep. When it finishes, the service is started and bound, counts are reset, and each step update
 * travels from mCallback through mHandler into mStepValue on the main thread. Stop cancels the
 * countdown and stops the service; if more than ten steps were counted, it opens a picker whose
 * value adjusts the stored sensitivity before the activity finishes. calibrateHasStart, mIsRunning
 * and mStepValue are the state shared by the button, the dialogs and the service helpers.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.AdMobModel;
import app.pedometer.models.SensitivityModel;
import app.pedometer.services.StepService;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import net.simonvt.numberpicker.NumberPicker;

public class CalibrateActivity extends ActionBarActivity{
	
	private Button start;
	private TextView textTimer;	
	/**
	 * Five-second countdown built once in onCreate and restarted by Start and by both Repeat
	 * buttons; cancelling it in Stop and onDestroy keeps onFinish from starting the service later.
	 */
	private CountDownTimer countDownTimer;
	private MediaPlayer mPlayerBip;
	private MediaPlayer mPlayerStart;	
	
	private SensitivityModel sensModel;
	private SharedPreferences mSettings;
	private PedometerSettings mAppSettings;
	/**
	 * calibrateHasStart is true from Start until Stop and picks the button's action.
	 */
	private boolean calibrateHasStart = false;
	
	private RelativeLayout banner;
	private ActionBar actionBar;
	
	//Service
	private int mStepValue = 0;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; resetValues checks it before
	 * calling into the service.
	 */
	private StepService mService;
	/**
	 * True from startStepService until stopStepService, and it guards unbinding and stopping. It
	 * is set just before bindStepService runs, so unbindService is only reached after a bind.
	 */
	private boolean mIsRunning;
		
	//Google analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	
	/**
	 * Message code that mCallback sends and mHandler matches; a final field with a constant
	 * initialiser can serve as a switch case label.
	 */
	private final int STEPS_MSG = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//Set layout
		setContentView(R.layout.calibrate_activity);
		
		//Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(CalibrateActivity.this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		textTimer = (TextView)findViewById(R.id.textTimer);
		start = (Button)findViewById(R.id.start);
		
		//AdMob
		banner =(RelativeLayout)findViewById(R.id.bannerLayout);
		
		//Set-up the action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.Calibrate));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Sensitivity model
		sensModel = new SensitivityModel();
		
		//Get settings
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mAppSettings = new PedometerSettings(mSettings);	
		
		//Add Ads
		new AdMobModel(CalibrateActivity.this, banner);	
		
		//Load sounds
		mPlayerBip = MediaPlayer.create(this, R.raw.countdown_bip);
		mPlayerStart = MediaPlayer.create(this, R.raw.start);
		
		//Countdown before the step counting starts
		countDownTimer = new CountDownTimer(5000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         
		    	 mPlayerBip.start();
		     }

		     // After the five seconds, the service is started before it is bound, so it keeps
		     // running on its own until stopStepService; the reset follows both calls.
		     public void onFinish() {
		         
		    	 textTimer.setText("Go!!");
		    	 
		    	 mPlayerStart.start();
		    	 
		    	 startStepService();
				 bindStepService();
				 
				 // Every countdown starts the count from zero, so a repeated run is not added to the
				 // last one.
				 resetValues(true);
		    	 
		     }
		  };
		  
		  start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Start branch: mStepValue is zeroed so a stale count from a previous run cannot
				// reach the dialogs.
				if(calibrateHasStart == false){
					
					countDownTimer.start();
					start.setText(getString(R.string.Stop));
					start.setBackgroundResource(R.drawable.button_red); 
					calibrateHasStart = true;
					mStepValue = 0;
				}
				else if(calibrateHasStart == true){
					
					countDownTimer.cancel();
					calibrateHasStart = false;
					textTimer.setText("");
					start.setText(getString(R.string.Start)); 
					start.setBackgroundResource(R.drawable.button_green);
					
					//Stop Step Service
					if (mIsRunning) {
						unbindStepService();
						stopStepService();
				    }
					
					// A run with ten or fewer counted steps is treated as failed. This includes
					// stopping during the countdown, when the service never started and mStepValue
					// stays 0. Eleven or more steps opens the results picker.
					if(mStepValue <= 10){
						showCalibrateErrorDialog();
					}
					else{
						showCalibrateResultsDialog();
					}

				}								
				
			}
		});
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean b = false;
		switch (item.getItemId()) {
		
			case android.R.id.home:				
				onBackPressed();
				b = true;					
				break;		
		
	    default:
	    	b = super.onOptionsItemSelected(item);
	    }
	    return b;

	}
    
	private void showCalibrateErrorDialog(){

		// Offers Repeat, which restarts the countdown with the same state changes as the Start
		// branch, or Close, which only dismisses and leaves the button showing Start.
		final Dialog dialog = new Dialog(CalibrateActivity.this, R.style.AlertDialog);
		dialog.setContentView(R.layout.calibration_error_alert);
		
        //Get button views from the dialog layout
        final Button close = (Button)dialog.findViewById(R.id.close);
        final Button repeat = (Button)dialog.findViewById(R.id.repeat);
        
        //Add listeners        
        repeat.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v){
				dialog.dismiss();
				countDownTimer.start();
				start.setText(getString(R.string.Stop));
				start.setBackgroundResource(R.drawable.button_red); 
				calibrateHasStart = true;
				mStepValue = 0;				
			}
		});
                
        close.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v){
				
				dialog.dismiss();
			}
		});
        
        //Display dialog
        dialog.show();	
	}
	
	private void showCalibrateResultsDialog(){

		final Dialog dialog = new Dialog(CalibrateActivity.this, R.style.AlertDialog);
		dialog.setContentView(R.layout.calibrate_results_alert);
		
        //Get views from the dialog layout
        final NumberPicker npInt =(NumberPicker)dialog.findViewById(R.id.npInt);        
        final Button save = (Button)dialog.findViewById(R.id.save);
        final Button repeat = (Button)dialog.findViewById(R.id.repeat);
        final Button close = (Button)dialog.findViewById(R.id.close);
        
        //Current sensitivity, 1.0 by default
        final float currentSens = Float.parseFloat(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD)));
                
        // The picker starts at the counted steps and ranges from 10 up to 50 above it, so the user
        // can enter how many steps were really taken; with 40 counted it offers 10 to 90.
        npInt.setMaxValue(mStepValue + 50);
        npInt.setMinValue(10);
        npInt.setValue(mStepValue);
        npInt.setFocusable(true);
        npInt.setFocusableInTouchMode(true);
        
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(npInt.getValue()<=0){
					
					showToast(getString(R.string.InvalidNumber));
				}
				else{
				
					// Each step the user reports above the counted total lowers sensitivity by
					// 0.01, and each step below raises it. Example: sensitivity 1.0, 40 counted
					// and 50 entered gives 1.0 - 10 × 0.01 = 0.90; entering 30 gives 1.10. Since
					// the picker stops at 50 above the count, one save lowers it by at most 0.50.
					float newSens = currentSens - ((npInt.getValue() - mStepValue)*(0.01f));
					
					// Values under 0.20 are rejected with a toast and the dialog stays open;
					// accepted values are saved along with the calibration flag, and the activity
					// finishes.
					if(newSens >= 0.20f){
						
						//Update sensitivity value
						mAppSettings.setSensitivityCalibration(newSens);
						mAppSettings.setCalibrateSelected(true);
											
						dialog.dismiss();
						finish();
					}
					else{
						
						showToast(getString(R.string.InvalidNumber));
					}
				}
			}
		});
        
        // Restarts calibration exactly as the Start branch does, without leaving the activity.
        repeat.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v){
				dialog.dismiss();
				countDownTimer.start();
				start.setText(getString(R.string.Stop));
				start.setBackgroundResource(R.drawable.button_red);
				calibrateHasStart = true;
				mStepValue = 0;				
			}
		});
                
        close.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v){
				
				dialog.dismiss();
			}
		});

        //Display dialog
        dialog.show();	
	}
	
	private void showToast(String msg){
		 
		int duration = Toast.LENGTH_SHORT;			
		Toast toast = Toast.makeText(CalibrateActivity.this, msg, duration);
		toast.show();
	}

	//get the step service and register the callback once bound
	private ServiceConnection mConnection = new ServiceConnection() {
		
		// Registering mCallback here is what lets step counts reach mStepValue; no updates arrive
		// before the connection does.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((StepService.StepBinder)service).getService();
			mService.registerCallback(mCallback);
			mService.reloadSettings();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	//forward step updates from the service to the handler
	private StepService.ICallback mCallback = new StepService.ICallback() {
		
		@Override
		public void stepsChanged(int value) {
			// Posts the count as arg1 through mHandler, so mStepValue is written on the main
			// thread, where the handler was created, rather than on the caller's thread.
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		@Override
		public void paceChanged(int value) {}

		@Override
		public void distanceChanged(float value) {}

		@Override
		public void speedChanged(float value) {}

		@Override
		public void caloriesChanged(float value) {}
	};

    /**
     * Created during activity construction with no looper given, so it is bound to the main
     * thread's looper and handleMessage runs there; the lint suppression covers the handler being
     * a non-static inner class.
     */
    @SuppressLint("HandlerLeak")
	//receive step update msgs from step service
	private Handler mHandler = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STEPS_MSG:
                mStepValue = msg.arg1;
                break;
            
            default:
                super.handleMessage(msg);
            }
        }
        
    };
    
    
    //start step service to count steps
    private void startStepService() {
		
        if (! mIsRunning) {
            mIsRunning = true; 
            startService(new Intent(CalibrateActivity.this, 
                    StepService.class));
        }        
    }
    
    //bind step service
    private void bindStepService() {
    	
    	// The two flags are separate bits, so adding them is the same as combining them with OR.
    	bindService(new Intent(CalibrateActivity.this, 
                StepService.class), mConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }

    //unbind service
    private void unbindStepService() {
    	unbindService(mConnection);
    }
 
    //stop service
    private void stopStepService() {
    	
    	// Stops the started service even when it has not connected yet.
    	if (mIsRunning) {
            stopService(new Intent(CalibrateActivity.this,
                  StepService.class));
        }
        mIsRunning = false;
    }
    
    
    //reset step value
    private void resetValues(boolean updateDisplay) {
    	
        // With a connected, running service, the reset goes through the service. Otherwise, when
        // updateDisplay is true, zeros for steps, pace, distance, speed and calories are committed
        // to the "state" preferences; with false, nothing happens.
        if (mService != null && mIsRunning) {
            mService.resetValues();  
        }
        else {        	
        	
            SharedPreferences state = getSharedPreferences("state", 0);
            SharedPreferences.Editor stateEditor = state.edit();
            if (updateDisplay) {
                stateEditor.putInt("steps", 0);
                stateEditor.putInt("pace", 0);
                stateEditor.putFloat("distance", 0);
                stateEditor.putFloat("speed", 0);
                stateEditor.putFloat("calories", 0);
                stateEditor.commit();
            }            
        }
    }
	@Override
    public void onStart() {
        super.onStart();
        
        //Google Analytics --EasyTracker automatically starts tracking
		EasyTracker.getInstance().activityStart(this);
		mGaTracker.sendView("/Calibrate-Activity");
    }
	
	@Override
    public void onStop() {
        super.onStop();
	   
       //Google Analytics --EasyTracker automatically stops tracking
	   EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
    public void onDestroy() {
       
		// Leaving mid-calibration ends the countdown and the service run as Stop does.
		countDownTimer.cancel();
		if (mIsRunning) {
			unbindStepService();
			stopStepService();
		}
		
		// MediaPlayer.create returns null when a sound cannot be loaded, so each player is
		// released only if it exists.
		if(mPlayerBip != null){
			mPlayerBip.release();
		}
		if(mPlayerStart != null){
			mPlayerStart.release();
		}
		
		super.onDestroy();
    }
	}
