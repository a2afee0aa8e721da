/*
 * Lets the user log a walking or running workout by hand and then stores it. onCreate seeds a
 * ManualEntryModel from the saved preferences and shows its values. Each row opens a dialog, or a
 * separate activity for the sport, that writes a new value into the model and refreshes the
 * matching label. The save button runs SaveOperation, which validates the model, converts miles to
 * kilometers, derives calories, speed and steps, writes the entry through DatabaseHandler and adds
 * it to the stored overall totals. Leaving by back or by the up arrow goes through a discard
 * confirmation.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.ManualEntryModel;
import app.pedometer.models.OverAllModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class ManualEntryActivity extends ActionBarActivity {
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	private ActionBar actionBar;

	private RelativeLayout banner;
	
	private DatabaseHandler db;
	
	private ImageView sportIcon;
	
	private RelativeLayout setSport, setDate, setDuration, setDistance;
	
	private Button save;
	
	private TextView sport, date, duration, distance;
	
	private EditText note;
	
	/**
	 * The workout being built. Every dialog writes into it, each label is refreshed from it, and
	 * SaveOperation reads it when saving.
	 */
	private ManualEntryModel workoutData;

	private PedometerSettings mAppSettings;
	
	/**
	 * Request code that onActivityResult matches to recognize the reply from the sport chooser.
	 */
	private final int CHOOSE_SPORT = 100;
	/**
	 * Factor applied to the stored user weight before it enters the calorie formula.
	 */
	private final float WEIGHT_COEFFICIENT = 2.2f;
	/**
	 * Loaded once in onCreate. A weight changed elsewhere is not seen until the activity is
	 * created again.
	 */
	private float userWeight = 0f;
	
	/**
	 * Date and time parts picked in the two-step date flow. They are fields because the date
	 * dialog fills the date parts and the later time dialog reads them.
	 */
	private int yearTemp, monthTemp, dayTemp, hourTemp, minuteTemp;
	
	private SharedPreferences mSettings;
	
	/**
	 * Progress dialog that SaveOperation creates before saving and removes after saving.
	 */
	private ProgressDialog dialog;
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_entry_activity);
        
        mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		setSport = (RelativeLayout) this.findViewById(R.id.setSport);
		setDate = (RelativeLayout) this.findViewById(R.id.setDate);
		setDuration = (RelativeLayout) this.findViewById(R.id.setDuration);
		setDistance = (RelativeLayout) this.findViewById(R.id.setDistance);
		sport = (TextView) this.findViewById(R.id.sport);
		date = (TextView) this.findViewById(R.id.date);
		duration = (TextView) this.findViewById(R.id.duration);
		distance = (TextView) this.findViewById(R.id.distance);
		sportIcon = (ImageView) this.findViewById(R.id.sportIcon);
		save = (Button) this.findViewById(R.id.save);
		note = (EditText) this.findViewById(R.id.note);
		banner = (RelativeLayout) this.findViewById(R.id.bannerLayout);
		
		// Set the action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.ManualEntry));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Initialize settings
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
	    mAppSettings = new PedometerSettings(mSettings);
        
        //Initialize database
	    db = new DatabaseHandler(this);
	    
		new AdMobModel(this, banner);
		
		userWeight = mAppSettings.getWeight();
		
		workoutData = new ManualEntryModel();
		// Unit and sport default to the user's settings. The four update calls below fill every
		// label from the model, so the screen matches it before any edit.
		workoutData.isKilometers = mAppSettings.isKilometers();
		workoutData.setWorkoutSport(mAppSettings.isRunning());
		
		updateSelectedSport(workoutData.isRunningWorkout());
		updateSelectedDate(workoutData.dateTime);
		updateSelectedDuration(workoutData.duration);
		updateSelectedDistance(workoutData.distance, workoutData.isKilometers);
		
		setSport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManualEntryActivity.this, SelectSportActivity.class);
        		startActivityForResult(intent, CHOOSE_SPORT);
    			ManualEntryActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});
		
		setDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDateAlert();
			}
		});
		
		setDuration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDurationAlert();
			}
		});
		
		setDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDistanceAlert();
			}
		});
		
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new save task.
				new SaveOperation().execute();
			}
		});
		
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.workout_results_activity_menu, menu); 
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Both delete and the up arrow lead to the discard confirmation; home goes there through
	 * onBackPressed.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case R.id.action_delete:
	    	discardWorkoutAlert();
	        break;
	    case android.R.id.home:
        	onBackPressed();
        	break;
        default:
        	result = super.onOptionsItemSelected(item);
		}
	    return result;
	} 
	
    @Override
    public void onBackPressed() {
    	discardWorkoutAlert();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Plays the reverse slide to match the one used when the sport chooser was opened.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	if (requestCode == CHOOSE_SPORT && resultCode == RESULT_OK) {	
    		// The chosen sport is read back from settings, not from the result Intent, and only
    		// when the chooser answered RESULT_OK.
    		workoutData.setWorkoutSport(mAppSettings.isRunning());
    		updateSelectedSport(workoutData.isRunningWorkout());
		}
	}
    
    private void updateSelectedSport(boolean isRunning) {
    	String tempSport = "";
    	String selectedSport = "";
    	
    	if (isRunning) {
			tempSport = getString(R.string.Running);
			sportIcon.setImageResource(R.drawable.running_blue);
		}
		else {
			tempSport = getString(R.string.Walking);
			sportIcon.setImageResource(R.drawable.walking_blue);
		}
		
		selectedSport = getString(R.string.SelectedSport) + " " + tempSport;
		sport.setText(selectedSport);
	}
    
    @SuppressLint("SimpleDateFormat")
	private void updateSelectedDate(long milliSeconds) {
    	// Derives two strings from one timestamp: the form stored in the database and a shorter
    	// form for display.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	Calendar c = Calendar.getInstance();
      	c.setTimeInMillis(milliSeconds);
      	workoutData.dateTimeDb = df.format(c.getTime());
      	workoutData.dateTimeDisplay = workoutData.dateTimeDb.replaceAll("_", " ");
      	// Cuts the display text at fixed positions of the pattern: 0-4 year, 4-6 month, 6-8 day,
      	// 9-11 hour, 11-13 minute. Index 8 is the separator and the seconds are dropped, which
      	// gives "yyyy/MM/dd HH:mm".
      	workoutData.dateTimeDisplay = workoutData.dateTimeDisplay.substring(0, 4) + "/" + 
      			workoutData.dateTimeDisplay.substring(4, 6) + "/" + 
      			workoutData.dateTimeDisplay.substring(6, 8) + " " +
      			workoutData.dateTimeDisplay.substring(9, 11) + ":" +
      			workoutData.dateTimeDisplay.substring(11, 13);
      	date.setText(workoutData.dateTimeDisplay);
	}
    
    private void updateSelectedDuration(long durationValue) {
    	duration.setText(formatTime(durationValue));
	}
    
    private void updateSelectedDistance(float distanceValue, boolean isKilometers) {
    	distance.setText(formatDistance(distanceValue, isKilometers));
	}
    
    /**
     * "#.##" keeps at most two decimals, so 4.5 shows as "4.5 km" and 3.456 as "3.46 km". A zero
     * or negative distance shows as "- km", or "- ml" when not in kilometers.
     */
    private String formatDistance(float distance, boolean isKilometers) {
    	String distanceText = "";
		String unit = "km";
		DecimalFormat dec2 = new DecimalFormat("#.##");
		
		if (!isKilometers) {
			unit = "ml";
		}
		
		String result = "-";
		if (distance > 0) {
			result = dec2.format(distance);
		}
		distanceText = result + " " + unit;
		return (distanceText);
	}
    
    /**
     * Splits a count of seconds into zero-padded fields. For example, 3725 gives 1 h, 2 min and 5
     * s, shown as "01:02:05". Hours are not capped, so 100 hours print as "100".
     */
    private String formatTime(long value) {
    	long hours = value / 3600;
    	long minutes = (value % 3600) / 60;
        long seconds = (value % 3600) % 60;

        return (hours < 10 ? "0" : "") + hours + ":" +
        		(minutes < 10 ? "0" : "") + minutes + ":" +
        		(seconds < 10 ? "0" : "") + seconds;
    }
    
    private void displayDateAlert() {
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
        dialog.setContentView(R.layout.manual_entry_date_alert);
	    
	    // Get Views references.
	    
        Button close = (Button) dialog.findViewById(R.id.close);
        Button set = (Button) dialog.findViewById(R.id.set);
        final DatePicker datePick = (DatePicker) dialog.findViewById(R.id.datePicker);
        
        // Reset to -1 so that the time dialog's check fails unless this dialog's set button
        // actually stored a date.
        yearTemp = -1;
        monthTemp = -1;
        dayTemp = -1;
        
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayTemp = datePick.getDayOfMonth();
				monthTemp = datePick.getMonth();
				yearTemp = datePick.getYear();
				dialog.dismiss();
				// Date and time are chosen in sequence. The time dialog opens only after a date
				// has been set.
				displayTimeAlert();
			}
		});
        
        dialog.show();
    }
    
    private void displayTimeAlert() {
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
        dialog.setContentView(R.layout.manual_entry_time_alert);
	    
	    // Get Views references.
	    
        Button close = (Button) dialog.findViewById(R.id.close);
        Button set = (Button) dialog.findViewById(R.id.set);
        final TimePicker timePick = (TimePicker) dialog.findViewById(R.id.timePicker);
        
        minuteTemp = 0;
        hourTemp = 0;
        
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a value typed into the picker before the hour and minute
				// are read.
				timePick.clearFocus();
				hourTemp = timePick.getCurrentHour();
				minuteTemp = timePick.getCurrentMinute();
				
				// DatePicker months are zero-based like Calendar's, so the month may be 0, while
				// the day and year must be positive.
				if (dayTemp > 0 && monthTemp >= 0 && yearTemp > 0) {
					
					Calendar now = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
			      	// Seconds are set to zero. The result is rejected if it lies in the future,
			      	// and the model keeps its previous time.
			      	calendar.set(yearTemp, monthTemp, dayTemp, hourTemp, minuteTemp, 00);
			      	
			      	if (calendar.getTime().getTime() > now.getTimeInMillis()) {
			      		showToast(getString(R.string.InvalidDate));
			      		dialog.dismiss();
	    				return;
			      	}
			      	
			      	workoutData.dateTime = calendar.getTime().getTime();
			      	updateSelectedDate(workoutData.dateTime);
					
				} else {
					showToast(getString(R.string.InvalidDate));
				}
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}
    
    private void displayDurationAlert() {
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
        dialog.setContentView(R.layout.select_workout_type_duration_alert);
	    
	    // Get Views references.
        Button close = (Button) dialog.findViewById(R.id.close);
        Button set = (Button) dialog.findViewById(R.id.set);
        final NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
        
        // The picker works in minutes from 1 to 600 and starts at 45. The value is stored as
        // seconds, so 45 becomes 2700.
        npInt.setMaxValue(600); 		//maximaly selectable number
	    npInt.setMinValue(1);   		//minimal selectable number
	    npInt.setValue(45);				//beginning selected value
	    npInt.setFocusable(true);
	    npInt.setFocusableInTouchMode(true);
        
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				workoutData.duration = npInt.getValue() * 60;
				dialog.dismiss();
				updateSelectedDuration(workoutData.duration);
			}
		});
        dialog.show();
	}
    
    private void displayDistanceAlert() {
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
        dialog.setContentView(R.layout.select_workout_type_distance_alert);
	    
	    // Get Views references.
        Button close = (Button) dialog.findViewById(R.id.close);
        Button set = (Button) dialog.findViewById(R.id.set);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        final NumberPicker npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
        final NumberPicker npDec = (NumberPicker) dialog.findViewById(R.id.npDec);

        String unit = "";
        if (workoutData.isKilometers) { 
        	unit = getString(R.string.KilometersSh); 
        } else {
        	unit = getString(R.string.MilesSh); 
        }
        
        title.setText(getString(R.string.SelectDistance) + " (" + unit + ")");
        // The distance is built from a whole part of 0-300 and a tenths digit of 0-9, in the
        // current unit. For example, 4 and 5 give 4.5.
        npInt.setMaxValue(300); 		//maximaly selectable number
	    npInt.setMinValue(0);   		//minimal selectable number
	    npInt.setValue(4);				//beginning selected value
	    npInt.setFocusable(true);
	    npInt.setFocusableInTouchMode(true);
	    npDec.setMaxValue(9); 		//maximaly selectable number
	    npDec.setMinValue(0);   		//minimal selectable number
	    npDec.setValue(0);				//beginning selected value
	    npDec.setFocusable(true);
	    npDec.setFocusableInTouchMode(true);
        
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float temp = npInt.getValue() + npDec.getValue() / 10.0f;
				// A whole part of 0 with a tenths digit of 0 gives zero. Zero is refused with a
				// toast, and the dialog stays open so another value can be picked.
				if (temp == 0.0f) {
					showToast(getString(R.string.InvalidNumber));
				} else {
					workoutData.distance = temp;
		        	updateSelectedDistance(workoutData.distance, workoutData.isKilometers);
					dialog.dismiss();
				}
			}
		});
        dialog.show();
	}
    
    private void discardWorkoutAlert() {
		final Dialog dialog = new Dialog(this,R.style.AlertDialog);
        dialog.setContentView(R.layout.discard_workout_alert);
	    
	    // Get Views references.
        Button close = (Button) dialog.findViewById(R.id.close);
        Button discard = (Button) dialog.findViewById(R.id.discard);
        
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        discard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The only path that leaves this screen without saving.
				finish();
			}
		});
        
        dialog.show();
	}
    
    /**
     * Repeats isModelValid's checks in the same order and shows a toast for the first one that
     * fails. A future time is reported before a non-positive duration.
     */
    private void showModelError() {
    	
    	Calendar c = Calendar.getInstance();
    	
    	if (workoutData.dateTime > c.getTimeInMillis())
    		{ showToast(getString(R.string.InvalidDate)); }
    	
    	else if (workoutData.duration <= 0)
    		{ showToast(getString(R.string.InvalidDuration)); }
    	
    }
    
    /**
     * A workout passes when its time is not in the future and its duration is positive. Distance
     * is not checked here.
     */
    private boolean isModelValid() {
    	
    	Calendar c = Calendar.getInstance();
    	
    	return (workoutData.dateTime <= c.getTimeInMillis() &&
    			workoutData.duration > 0);
    	
    }
    
    /**
     * Called by SaveOperation only after validation and after any conversion to kilometers, so the
     * duration is positive. Example: 2700 s gives 0.75 h, and a weight of 70 becomes 154, so
     * calories are sportCoefficient × 154 × 0.75, truncated and floored at 0.
     */
    private void calculateSpeedCaloriesSteps() {
    	float secToHour  = (float)workoutData.duration / 3600f;
    	float weight = userWeight * WEIGHT_COEFFICIENT;
    	
    	workoutData.calories = (int) (workoutData.sportCoefficient * weight * secToHour);
    	workoutData.calories = workoutData.calories >= 0 ? workoutData.calories : 0;
    	
    	// Average speed is distance per hour. For example, 6 over 0.75 h gives 8.
    	workoutData.averageSpeed = workoutData.distance / secToHour;
    	
    	if (workoutData.distance > 0){
    		// Dividing the step length by 100000 puts it in the distance's unit. For example, a
    		// distance of 5 with a step length of 70 gives 5 / 0.0007 = 7142 steps. When the
    		// distance is not positive, steps keep whatever the model already held.
    		workoutData.steps = (long) (workoutData.distance / (mAppSettings.getStepLengthPedometer() / 100000f));
    	}
    }
    
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * onPreExecute shows the progress dialog. doInBackground validates and saves, then returns a
     * status string. onPostExecute hides the dialog and either finishes or reports the error.
     */
    private class SaveOperation extends AsyncTask<String, Void, String> { 		

	    @Override
		protected String doInBackground(String... params) {	 
	    	String status;
	    	if (isModelValid()) {
	    		workoutData.note = note.getText().toString();
	    		
	    		// The conversion comes before the calculation, so speed, steps and the stored
	    		// values are all in kilometers.
	    		if (!workoutData.isKilometers) { workoutData.convertToKilometers(); }
	    		
	    		calculateSpeedCaloriesSteps();
	    		
	    		db.saveManualEntry(workoutData);
	    		
	    		// The overall totals are read, updated with this workout and written back as a
	    		// whole.
	    		OverAllModel overAllTemp = new OverAllModel();
				overAllTemp = db.getOverAll();
				overAllTemp.insertWorkoutToOverAll(workoutData);
				db.updateOverAll(overAllTemp);
	    		
	    		status = "Executed";
	    	} 
	    	else {
	    		status = "ModelError";
	    	}
	        
	    	return status;
		}
	    @Override
	    protected void onPostExecute(String result) { 
	    	//hide pDialog
	    	try
	    	   {
	    		// Wrapped so that a missing progress dialog does not stop the result handling
	    		// below.
	    		ManualEntryActivity.this.dialog.dismiss();
	    	    ManualEntryActivity.this.dialog = null;
	    	   } catch(Exception e) {}
	    	
			// Matches the status strings returned by doInBackground.
			if (result.contentEquals("Executed")) {
		    	showToast(getString(R.string.WorkoutSaved));
		    	finish();
		    }
			
			else if (result.contentEquals("ModelError")) {
				showModelError();
			}
		}
	    
	    @Override
		protected void onPreExecute() {
	    	//show pDialog
	    	dialog = ProgressDialog.show(ManualEntryActivity.this, "",
	                "Loading. Please wait...", true);
		}
	}
    
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Sends one page view each time the screen becomes visible.
        mGaTracker.sendView("/Manual-Entry-Activity");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
}
