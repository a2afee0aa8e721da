/*
 * Shows one stored workout, chosen by the workoutId int extra, across four bottom tabs: status,
 * splits, chart and map. Each tab is a fragment swapped into content_frame. Each resume, refresh,
 * note save or note delete runs GetWorkoutDetails. It reads the workout from DatabaseHandler on a
 * background thread into the shared workoutData field. Its onPostExecute then formats the data for
 * the unit preference, hides tabs whose data is absent and rebuilds the status fragment. Deleting
 * a workout also subtracts it from the stored overall totals before the screen closes.
 */
package app.pedometer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.OverAllModel;
import app.pedometer.models.WorkoutDetailsModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * The status fragment calls back through these two interfaces, so saving or deleting a note writes
 * through this activity's DatabaseHandler and then reloads the workout.
 */
public class WorkoutDetailsActivity extends ActionBarActivity implements WorkoutDetailsFragmentStatus.onSaveNote,
		WorkoutDetailsFragmentStatus.onDeleteNote {

	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	/**
	 * Tab ids compared in changeTab. currentTabId starts at -1, which matches none of them, so the
	 * first changeTab call always builds a fragment.
	 */
	private final int STATUS_TAB_ID = 0;
	private final int SPLITS_TAB_ID = 1;
	private final int CHART_TAB_ID = 2;
	private final int MAP_TAB_ID = 3;
	/**
	 * Written by GetWorkoutDetails off the UI thread and read on it by changeTab and the delete
	 * handler. It is null until the first load returns, so a tab clicked before then is handed
	 * null.
	 */
	private WorkoutDetailsModel workoutData = null;
	private LinearLayout statusTab;
	private LinearLayout splitsTab;
	private LinearLayout chartTab;
	private LinearLayout mapTab;
	private ActionBar actionBar;
	private DatabaseHandler db;
	private SharedPreferences mSettings;
	private PedometerSettings mAppSettings;
	private WorkoutDetailsFragmentStatus statusFragment;
	private WorkoutDetailsFragmentSplits splitsFragment;
	private WorkoutDetailsFragmentChart chartFragment;
	private WorkoutDetailsFragmentMap mapFragment;
	private RelativeLayout banner;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private int currentTabId = -1;
	/**
	 * Stays -1 when the intent has no extras; extras without the key give 0. onCreate rejects
	 * both.
	 */
	private int workoutId = -1;
	private boolean isKilometers = true;
	/**
	 * The one shared loading spinner. onPreExecute sets it and onPostExecute clears it, so it is
	 * non-null while a load is pending.
	 */
	private ProgressDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_details_activity);

		banner = (RelativeLayout) findViewById(R.id.bannerLayout);

		// Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		new AdMobModel(this, banner);

		Bundle extraBundle = getIntent().getExtras();

		if (extraBundle != null) {
			workoutId = extraBundle.getInt("workoutId", 0);
		}

		// Ids of 0 or below show an error and close the screen. finish() returns normally, so the
		// setup below still runs.
		if (workoutId <= 0) {
			showToast(getString(R.string.ErrorMessage));
			finish();
		}

		statusTab = (LinearLayout) findViewById(R.id.statusTab);
		chartTab = (LinearLayout) findViewById(R.id.chartTab);
		mapTab = (LinearLayout) findViewById(R.id.mapTab);
		splitsTab = (LinearLayout) findViewById(R.id.splitsTab);

		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.WorkoutDetails));
		actionBar.setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(this);

		// Preferences initialization
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mAppSettings = new PedometerSettings(mSettings);
		// Read only here, so a unit change takes effect in this screen only after the activity is
		// recreated.
		isKilometers = mAppSettings.isKilometers();

		// Click listeners of tabs in the bottom of the screen
		statusTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(STATUS_TAB_ID, false);
			}
		});

		chartTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(CHART_TAB_ID, false);
			}
		});

		mapTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(MAP_TAB_ID, false);
			}
		});

		splitsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(SPLITS_TAB_ID, false);
			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Rate dialog of the app
		if (!mAppSettings.getNotDisplayRateAgain()) {
			// Counts this visit toward the rate prompt unless the user chose not to see it again.
			mAppSettings.setVisitTimes(mAppSettings.getVisitTimes() + 1);
		}

		super.onPostCreate(savedInstanceState);
	}

	public void onResume() {
		// Runs on every resume, so returning from another screen shows current data; the load ends
		// by rebuilding the status tab.
		new GetWorkoutDetails().execute();
		super.onResume();
	}

	public void onBackPressed() {
		WorkoutDetailsFragmentStatus myFragment = (WorkoutDetailsFragmentStatus) getSupportFragmentManager().findFragmentByTag("Status");

		// Back leaves the activity only while the status fragment is visible; from any other tab
		// it first switches to status.
		if (myFragment != null && myFragment.isVisible()) {
			super.onBackPressed();
		} else {
			changeTab(STATUS_TAB_ID, false);
			supportInvalidateOptionsMenu();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.workout_details_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	// Menu options
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {

		// Up in the action bar follows the same status-first back rule.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_refresh:
			new GetWorkoutDetails().execute();
			break;
			
		case R.id.action_delete:
			deleteWorkoutAlert();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	// Depending on the tabId passed
	// loads the necessary fragments and injects them into the content_frame
	private void changeTab(int tabId, boolean actionRefresh) {

		// The forced flag lets a reload replace the fragment of the tab already shown; a click on
		// the active tab does nothing. Each branch builds a new fragment and gives it whatever
		// workoutData holds at that moment.
		if (tabId != currentTabId || actionRefresh == true) {

			resetTabColors();

			currentTabId = tabId;

			supportInvalidateOptionsMenu();
			
			if (tabId == STATUS_TAB_ID) {
				
				statusFragment = new WorkoutDetailsFragmentStatus();
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				statusFragment.setWorkoutData(workoutData);

				ft.replace(R.id.content_frame, statusFragment, "Status");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// A load may end after the screen is left; the next resume's load shows it again.
				ft.commitAllowingStateLoss();
				
				// resetTabColors cleared all four tabs above, so the chosen tab is the only gray
				// one.
				statusTab.setBackgroundResource(R.color.gray);
				
			} else if (tabId == SPLITS_TAB_ID) {
				
				splitsFragment = new WorkoutDetailsFragmentSplits();
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				splitsFragment.setWorkoutData(workoutData);

				ft.replace(R.id.content_frame, splitsFragment, "Splits");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
				
				splitsTab.setBackgroundResource(R.color.gray);
				
			} else if (tabId == CHART_TAB_ID) {
				
				chartFragment = new WorkoutDetailsFragmentChart();
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				chartFragment.setWorkoutData(workoutData);

				ft.replace(R.id.content_frame, chartFragment, "Chart");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
				
				chartTab.setBackgroundResource(R.color.gray);
				
			} else if (tabId == MAP_TAB_ID) {
				
				mapFragment = new WorkoutDetailsFragmentMap();
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				mapFragment.setWorkoutData(workoutData);

				ft.replace(R.id.content_frame, mapFragment, "Map");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
				
				mapTab.setBackgroundResource(R.color.gray);
				
			}
		}
	}

	// Reset the tabs color in the bottom menu
	private void resetTabColors() {
		statusTab.setBackgroundResource(R.color.noColor);
		splitsTab.setBackgroundResource(R.color.noColor);
		chartTab.setBackgroundResource(R.color.noColor);
		mapTab.setBackgroundResource(R.color.noColor);
	}

	@Override
	public void onSaveNote(String note) {
		// The note is written first, then the workout is reloaded so the rebuilt status fragment
		// shows it.
		db.updateWorkoutNote(workoutId, note);
		
		showToast(getString(R.string.NoteSaved));
		
		new GetWorkoutDetails().execute();
	}
	
	@Override
	public void onDeleteNote() {
		
		db.updateWorkoutNote(workoutId, "");
		
		showToast(getString(R.string.NoteDeleted));
		
		new GetWorkoutDetails().execute();
	}
	
	// Asks for confirmation before deleting the workout
    private void deleteWorkoutAlert() {

		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		
		dialog.setContentView(R.layout.delete_workout_alert);
		
		Button delete = (Button) dialog.findViewById(R.id.delete);
		Button close = (Button) dialog.findViewById(R.id.close);
		
		// Puts the status tab behind the dialog; nothing happens if it is already current.
		changeTab(STATUS_TAB_ID, false);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The row is removed first. Its figures are then subtracted from the overall
				// totals using workoutData, so workoutData must still hold this workout as last
				// loaded.
				db.deleteWorkout(workoutId);
				
				OverAllModel overAllModel = new OverAllModel();
				// The model made above is replaced at once by the value from getOverAll.
				overAllModel = db.getOverAll();
				overAllModel.deleteWorkoutFromOverAll(workoutData);
				
				db.updateOverAll(overAllModel);
				
				dialog.dismiss();
				
				showToast(getString(R.string.WorkoutDeleted));
				
				finish();
			}
		});

		dialog.show();
    }

	// Google Analytics
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop. A screen view is sent on every start, so coming back
		// to this screen counts again.
		EasyTracker.getInstance().activityStart(this);
		// Send a screen view when the Activity is displayed to the user.
		mGaTracker.sendView("/WorkoutDetailsPage");
	}

	// Google Analytics
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private void showToast(String msg){
		Toast.makeText(WorkoutDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The String result is only a status flag, "Executed" or "NotExecuted", checked in
	 * onPostExecute; params are not read.
	 */
	private class GetWorkoutDetails extends AsyncTask<String, Void, String>	{
		@Override
		protected String doInBackground(String... params) {
			String ret = "NotExecuted";
			
			// Only -1 counts as no workout here; any other id goes to the database.
			if (workoutId == -1) {
				ret = "NotExecuted";
			} else {
				workoutData = db.getWorkoutDetails(workoutId);
				ret = "Executed";
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			
	    	 // Dismisses and clears the shared spinner. Any exception here, such as from no
	    	 // spinner being set, is swallowed so the result is still handled.
	    	 try {    		 
	 			dialog.dismiss();
	 			dialog = null;
	 			} catch (Exception ex) {}
			
			// On "NotExecuted" only the error toast is shown; tabs and fragments stay as they
			// were.
			if (!result.contentEquals("Executed")) {
				showToast(getString(R.string.ErrorMessage));
			} else {
				
				// Passes the unit flag read in onCreate. This runs before the tab visibility
				// checks and the status fragment rebuild below.
				workoutData.builtStrings(WorkoutDetailsActivity.this, isKilometers);
				
				// Hide map tab if there is not map data
				if (!workoutData.hasGpsPoints()) {
					mapTab.setVisibility(View.GONE);
				} else {
					mapTab.setVisibility(View.VISIBLE);
				}
				
				// Hide chart tab if there is no speedZones data
				if (!workoutData.hasSpeedZones()) {
					chartTab.setVisibility(View.GONE);
				} else {
					chartTab.setVisibility(View.VISIBLE);
				}
				
				// Hide splits tab if there is no splits data
				if (!workoutData.hasSplits()) {
					splitsTab.setVisibility(View.GONE);
				} else {
					splitsTab.setVisibility(View.VISIBLE);
				}
				
				// true forces a new status fragment even when that tab is already shown, so it
				// gets the reloaded data. A screen destroyed meanwhile (e.g. rotated) is left as it
				// is; its successor loads on its own.
				if (!getSupportFragmentManager().isDestroyed())
					changeTab(STATUS_TAB_ID, true);
				
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			
			// Indeterminate spinner shown until onPostExecute dismisses it. A load started while
			// another runs keeps the spinner already shown.
			if (dialog == null)
				dialog = ProgressDialog.show(WorkoutDetailsActivity.this, "", "Loading. Please wait...", true);
			
		}
	}
}
