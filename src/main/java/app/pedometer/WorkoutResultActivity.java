/*
 * Shows the result of a finished workout passed in the launching Intent and lets the user save or
 * discard it. onCreate formats the workout data, and onPostCreate hides the tabs that have no data
 * and opens the status tab. changeTab swaps a new fragment into content_frame for each tab and
 * hands it the same workoutData. The status fragment reports note edits back through
 * onNoteChanged. Saving runs SaveOperation off the main thread, which stores the workout and folds
 * it into the overall totals before the activity closes; discarding closes it without a database
 * write.
 */
package app.pedometer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.OverAllModel;
import app.pedometer.models.PedometerStartModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class WorkoutResultActivity extends ActionBarActivity implements
		WorkoutResultFragmentStatus.onNoteChanged {

	// UI's
	private RelativeLayout banner;
	private LinearLayout statusTab;
	private LinearLayout splitsTab;
	private LinearLayout chartTab;
	private LinearLayout mapTab;
	private Button save;

	// Classes
	private WorkoutResultFragmentStatus statusFragment;
	private WorkoutResultFragmentSplits splitsFragment;
	private WorkoutResultFragmentChart chartFragment;
	private WorkoutResultFragmentMap mapFragment;
	private DatabaseHandler db;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	// Data
	private final String googleAnalyticsKey = "UA-00000000-0";
	/**
	 * Tab ids are compared in changeTab. currentTabId starts at -1, which matches none of them, so
	 * the first changeTab call always builds a fragment.
	 */
	private final int STATUS_TAB_ID = 0;
	private final int SPLIT_TAP_ID = 1;
	private final int CHART_TAB_ID = 2;
	private final int MAP_TAB_ID = 3;
	private int currentTabId = -1;
	private ProgressDialog dialog = null;
	private ActionBar actionBar;
	/**
	 * Stays null when the Intent has no extras. onPostCreate uses that null to skip tab setup
	 * while the activity finishes.
	 */
	private PedometerStartModel workoutData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.workout_result_activity);

		// Init Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		// Init UI
		statusTab = (LinearLayout) findViewById(R.id.statusTab);
		splitsTab = (LinearLayout) findViewById(R.id.splitsTab);
		chartTab = (LinearLayout) findViewById(R.id.chartTab);
		mapTab = (LinearLayout) findViewById(R.id.mapTab);
		save = (Button) findViewById(R.id.save);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.WorkoutResults));

		// Init AdMob
		new AdMobModel(this, banner);

		// Get workout data
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			workoutData = (PedometerStartModel) getIntent()
					.getSerializableExtra("workout_data");

			// Format workout results
			workoutData.doubleToLatLng();
			workoutData.formatAvgSpeed(this);
			workoutData.formatAvgPace(this);
			workoutData.formatAvgStepFreq(this);
			workoutData.calculateSpeedZonePercentage();
		} else {
			// Show error message and close
			showToast(getString(R.string.ErrorMessage));
			// finish() does not end onCreate, so the database handler and tab listeners below are
			// still set up on this path.
			finish();
		}

		// Init DB
		db = new DatabaseHandler(this);

		// Set Events
		statusTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(STATUS_TAB_ID);
			}
		});

		splitsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(SPLIT_TAP_ID);
			}
		});

		chartTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(CHART_TAB_ID);
			}
		});

		mapTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(MAP_TAB_ID);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(STATUS_TAB_ID);
				// Puts the status tab on screen, then starts the background save.
				new SaveOperation().execute();
			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		// No workout data, activity is already finishing
		if (workoutData == null) {
			super.onPostCreate(savedInstanceState);
			return;
		}

		// Show/hide tabs depending on data received
		if (!workoutData.hasSplits())
			splitsTab.setVisibility(View.GONE);
		if (!workoutData.hasSpeedZones())
			chartTab.setVisibility(View.GONE);
		if (!workoutData.hasGpsPoints())
			mapTab.setVisibility(View.GONE);

		// Change tab
		changeTab(STATUS_TAB_ID);

		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Sets workout data
	 * 
	 * 
	 * @param data
	 */
	public void setWorkoutData(PedometerStartModel data) {
		this.workoutData = data;
	}

	@Override
	public void onBackPressed() {
		// Back on the status tab asks whether to discard the workout. Back on any other tab
		// returns to status instead, so leaving by back always passes through the discard dialog.
		WorkoutResultFragmentStatus myFragment = (WorkoutResultFragmentStatus) getSupportFragmentManager()
				.findFragmentByTag("Status");
		if (myFragment != null && myFragment.isVisible()) {
			discardWorkoutAlert();
		} else {
			changeTab(STATUS_TAB_ID);
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Create menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.workout_results_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * On Prepare menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handle menu item selection
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_delete:
			discardWorkoutAlert();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Change tab with given id
	 * 
	 * @param tabId
	 */
	private void changeTab(int tabId) {
		// Repeat taps on the current tab do nothing. Otherwise all tabs are reset to noColor, the
		// menu is rebuilt, and a new fragment is created and given workoutData. replace removes
		// whatever fragment was in content_frame, and only the chosen tab is then marked gray.
		if (tabId != currentTabId) {
			resetTabColors();
			currentTabId = tabId;
			supportInvalidateOptionsMenu();

			if (tabId == STATUS_TAB_ID) {
				statusFragment = new WorkoutResultFragmentStatus();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				statusFragment.setWorkoutData(workoutData);
				transaction.replace(R.id.content_frame, statusFragment,
						"Status");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
				statusTab.setBackgroundResource(R.color.gray);
			} else if (tabId == SPLIT_TAP_ID) {
				splitsFragment = new WorkoutResultFragmentSplits();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				splitsFragment.setWorkoutData(workoutData);
				transaction.replace(R.id.content_frame, splitsFragment,
						"Chart");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
				splitsTab.setBackgroundResource(R.color.gray);
			} else if (tabId == CHART_TAB_ID) {
				chartFragment = new WorkoutResultFragmentChart();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				chartFragment.setWorkoutData(workoutData);
				transaction.replace(R.id.content_frame, chartFragment,
						"Chart");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
				chartTab.setBackgroundResource(R.color.gray);
			} else if (tabId == MAP_TAB_ID) {
				mapFragment = new WorkoutResultFragmentMap();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				mapFragment.setWorkoutData(workoutData);
				transaction.replace(R.id.content_frame, mapFragment, "Map");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
				mapTab.setBackgroundResource(R.color.gray);
			}
		}
	}

	/**
	 * Reset tab colors
	 */
	private void resetTabColors() {
		statusTab.setBackgroundResource(R.color.noColor);
		splitsTab.setBackgroundResource(R.color.noColor);
		chartTab.setBackgroundResource(R.color.noColor);
		mapTab.setBackgroundResource(R.color.noColor);
	}

	/**
	 * Show discard workout alert
	 */
	private void discardWorkoutAlert() {
		final Dialog onDialog = new Dialog(this, R.style.AlertDialog);
		onDialog.setContentView(R.layout.discard_workout_alert);
		Button close = (Button) onDialog.findViewById(R.id.close);
		Button discard = (Button) onDialog.findViewById(R.id.discard);

		// Because this switches to status before the dialog opens, pressing close leaves the user
		// on the status tab, where a second back press opens this dialog again.
		changeTab(STATUS_TAB_ID);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialog.dismiss();
			}
		});
		discard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialog.dismiss();
				// Discard only closes the activity. The database is written only by SaveOperation.
				finish();
			}
		});
		onDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Register Screen View
		EasyTracker.getInstance().activityStart(this);
		mGaTracker.sendView("/WorkoutResult - Activity");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Show toast message
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNoteChanged(String note) {
		// Stores the edited note on workoutData, so SaveOperation writes it along with the rest of
		// the workout.
		this.workoutData.note = note;
	}

	/**
	 * Save current workout operation
	 */
	private class SaveOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			// Runs on a background thread. It saves the workout, then reads the stored overall
			// totals, adds this workout to them and writes them back.
			db.saveWorkout(workoutData);

			// Load over all
			OverAllModel overAllTemp = new OverAllModel();
			overAllTemp = db.getOverAll();
			overAllTemp.insertWorkoutToOverAll(workoutData);
			db.updateOverAll(overAllTemp);

			// onPostExecute checks for this exact string before it shows the saved toast and
			// closes the activity.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Closes the progress dialog opened in onPreExecute and clears the field.
				dialog.dismiss();
				dialog = null;
			} catch (Exception ex) {

			}
			if (!result.contentEquals("Executed"))
				showToast(getString(R.string.ErrorMessage));
			else {
				showToast(getString(R.string.WorkoutSaved));
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Opens on the main thread before doInBackground starts and stays up until
			// onPostExecute dismisses it.
			dialog = ProgressDialog
					.show(WorkoutResultActivity.this, "",
							"Saving workout. Please wait...", true);
		}
	}
}
