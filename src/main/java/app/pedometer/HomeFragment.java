/*
 * Runs the home screen. On creation it makes sure the database has an overall-stats row and a
 * default user, then wires the buttons to the host callbacks, the chart-range dialog and the
 * new-workout screen. Each resume takes one of three paths: open the startup wizard, rebuild the
 * overall stats from the workout history in the background and then reload, or just load the stats
 * in the background. Loaded stats are converted to miles when needed, written to the text views,
 * and a calories bar chart is drawn for the stored day range. Both background tasks share the
 * single progress `dialog` field and fill the `overall` and `user` fields.
 */
package app.pedometer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.charts.HomeCaloriesChartBar;
import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.HistoryModel;
import app.pedometer.models.OverAllModel;
import app.pedometer.models.SensitivityModel;
import app.pedometer.models.UserModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.GraphicalView;

/**
 * The host Activity must implement both nested callback interfaces, because onAttach casts it to
 * each of them.
 */
public class HomeFragment extends Fragment {
	/**
	 * Rebuilt in onStart as well as onCreateView, each time from the default shared preferences.
	 */
	private PedometerSettings mAppSettings;
	private SharedPreferences mSettings;
	private DatabaseHandler db;
	/**
	 * Progress dialog shared by both background tasks: each task sets it in onPreExecute and
	 * dismisses and clears it in onPostExecute.
	 */
	private ProgressDialog dialog;
	private TextView workoutNum, workoutCal, workoutDist, workoutDur, workoutSteps, workoutAvgSpeed, userName;
	private ImageView userImage;
	private RelativeLayout newWorkout, profileLayout, chartLayout;
	private Button chartsMore, chartsOptions;
	private TextView chartTitle;
	private onProfileClick profilePasser;
	private onChartsClick chartsPasser;
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Replaced by the loading task's background step and read on the UI thread only after that
	 * step has finished.
	 */
	private OverAllModel overall = new OverAllModel();
	/**
	 * Prints at most two decimals, e.g. 3.14159 gives "3.14" and 2.5 gives "2.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private UserModel user = null;
	/**
	 * Number of days the chart covers; only 7, 15 and 30 get a title and button image.
	 * displayChart overwrites it from settings.
	 */
	private int chartDataRange = 15;
	/**
	 * Set when the range dialog changes the selection, so closing the dialog redraws the chart
	 * only if something changed.
	 */
	private boolean needupdateTemp = false;
	private View myView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		myView = inflater.inflate(R.layout.home_fragment, container, false);
		// Get tracker.
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		workoutNum = (TextView) myView.findViewById(R.id.workoutNum);
		workoutCal = (TextView) myView.findViewById(R.id.caloriesNum);
		workoutDist = (TextView) myView.findViewById(R.id.distanceNum);
		workoutDur = (TextView) myView.findViewById(R.id.durationNum);
		workoutSteps = (TextView) myView.findViewById(R.id.stepsNum);
		workoutAvgSpeed = (TextView) myView.findViewById(R.id.avgSpeedNum);
		userImage = (ImageView) myView.findViewById(R.id.profileImage);
		userName = (TextView) myView.findViewById(R.id.profileName);
		newWorkout = (RelativeLayout) myView.findViewById(R.id.newWorkout);
		profileLayout = (RelativeLayout) myView.findViewById(R.id.profileLayout);
		chartsMore = (Button) myView.findViewById(R.id.chartsMore);
		chartsOptions = (Button) myView.findViewById(R.id.chartsOptions);
		chartLayout = (RelativeLayout) myView.findViewById(R.id.chartView);
		chartTitle = (TextView) myView.findViewById(R.id.range);

		// Read from preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAppSettings = new PedometerSettings(mSettings);
		db = new DatabaseHandler(getActivity());
		// The overall row is created before any task reads it with getOverAll.
		if (!db.isOverAllExists())
			db.insertDefaulOverAll();

		if (db.userCount() <= 0) { // Insert default user!
			// The default profile picture is decoded from resources and stored as JPEG bytes at
			// quality 100.
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.profile_default_image);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] bitMapData = stream.toByteArray();
			db.insertDefaultUser(bitMapData);
		}

		chartsMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chartsPasser is set in onAttach, which runs before onCreateView, so it is ready
				// when the button is clicked.
				chartsPasser.onChartsClick();
			}
		});

		chartsOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // Choosing the chart range
				displayChartsAlert();
			}
		});

		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profilePasser.onProfileClick();
			}
		});

		newWorkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // starting new workout!
				Intent i = new Intent(getActivity(), NewWorkoutActivity.class);
				HomeFragment.this.startActivity(i);
				// Called right after startActivity so the slide animation replaces the default
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The wizard takes priority. In this resume neither the stats load nor the rebuild runs.
		if (mAppSettings.getStartUpWizzart()) { // start the wizzard!
			Intent i = new Intent(getActivity(), StartupWizartFirstActivity.class);
			startActivity(i);
		} else if (mAppSettings.getResetOverAll()) {
			new ResetOverAllOperation().execute();
			// Alongside the rebuild, sensitivity goes back to standard with zero calibration and
			// no calibration selected.
			SensitivityModel sensModel = new SensitivityModel();
			mAppSettings.setSensitivity(sensModel.STANDARD);
			mAppSettings.setSensitivityCalibration(0f);
			mAppSettings.setCalibrateSelected(false);

		} else { // continue as normal. View the stats.
			new GetHomeModelOperation().execute();
		}
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// Throws ClassCastException if the host does not implement the interface.
		profilePasser = (onProfileClick) a;
		chartsPasser = (onChartsClick) a;
	}

	public interface onProfileClick {
		public void onProfileClick();
	}

	public interface onChartsClick {
		public void onChartsClick();
	}

	private class GetHomeModelOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(final String... args) {
			// Do the database stuff!
			overall = db.getOverAll();
			// Both fields are assigned off the UI thread and used only in onPostExecute, after
			// this step returns.
			user = db.getUserInformation();
			return "Executed";
		}

		@Override
		protected void onPostExecute(final String success) {
			try {
				// Any exception, for example from a null dialog, is ignored so that the stats
				// still display.
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
			// The screen may have been left while loading; onResume loads again when it comes back.
			if (!isAdded())
				return;
			// The models were just loaded, so each load converts them once. Converting them again
			// would shrink the values a second time.
			if (!mAppSettings.isKilometers()) { // convert to miles!
				overall.convertToMiles();
				user.convertToMiles();
			}
			updateUI();
			// Display Chart..
			displayChart();
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
		}
	}

	private class ResetOverAllOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(final String... args) {
			// Rebuild the overall stats from the whole history
			OverAllModel overAllTemp = new OverAllModel();
			// The stored row is loaded and then passed to cleanOverAll, so the sums below start
			// from the cleared model.
			overAllTemp = db.getOverAll();
			ArrayList<HistoryModel> historyTemp = new ArrayList<HistoryModel>();
			historyTemp = db.getAllHistory();
			overAllTemp.cleanOverAll();
			// With no history, the cleared model is stored as it is. Returning here also avoids
			// dividing by zero workouts below.
			if (historyTemp == null || historyTemp.size() == 0) {
				db.updateOverAll(overAllTemp);
				return "Executed";
			}
			for (int i = 0; i < historyTemp.size(); i++) {
				overAllTemp.totalDuration += historyTemp.get(i).duration;
				overAllTemp.totalDistance += historyTemp.get(i).distance;
				overAllTemp.totalSteps += historyTemp.get(i).steps;
				overAllTemp.totalCalories += historyTemp.get(i).calories;
				// The speeds are summed here and divided by the workout count afterwards. That
				// gives the mean of the per-workout averages, e.g. 4 and 6 give 5.
				overAllTemp.avgSpeed += historyTemp.get(i).avgSpeed;
				if (historyTemp.get(i).isRunning)
					overAllTemp.workoutsRunning++;
				else
					overAllTemp.workoutsWalking++;
				if (overAllTemp.maxDistance < historyTemp.get(i).distance)
					overAllTemp.maxDistance = historyTemp.get(i).distance;
				if (overAllTemp.longestSession < historyTemp.get(i).duration)
					overAllTemp.longestSession = historyTemp.get(i).duration;
				// Only non-basic workouts count as goal workouts, and workoutsAchived counts the
				// successful ones among them.
				if (!historyTemp.get(i).isBasic) {
					overAllTemp.goalWorkouts++;
					if (historyTemp.get(i).isGoalSuccess)
						overAllTemp.workoutsAchived++;
				}
			}
			// The total counts every history entry, running and walking alike.
			overAllTemp.totalWorkouts = historyTemp.size();
			overAllTemp.avgSpeed /= overAllTemp.totalWorkouts;
			db.updateOverAll(overAllTemp);
			return "Executed";
		}
		
		@Override
		protected void onPostExecute(final String success) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
			// The flag is cleared only after the rebuild has finished, so the next onResume loads
			// the stats instead of rebuilding again. The reload then shows the rebuilt totals, if
			// the screen is still shown.
			mAppSettings.setResetOverAll(false);
			if (isAdded())
				new GetHomeModelOperation().execute();
		}
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
		}
	}

	private void displayChart() { // display the chart!
		// The range is read from settings on every draw, so a choice saved by the dialog takes
		// effect on the next redraw.
		chartDataRange = mAppSettings.getHomeChartRage();
		HomeCaloriesChartBar mChart = new HomeCaloriesChartBar(chartDataRange, getActivity());
		GraphicalView mChartView = mChart.execute(getActivity());
		// If the chart cannot be built, a toast is shown and the previous chart view stays in
		// place.
		if (mChartView == null) {
			showToast(getString(R.string.ErrorMessage));
			return;
		}
		chartLayout.removeAllViews();
		chartLayout.addView(mChartView);
		String chartTlt = "";
		// Any other range leaves the title text empty, giving just "Calories - " and leaving the
		// button image unchanged.
		if (chartDataRange == 7) {
			chartTlt = getString(R.string.Last7Days);
			chartsOptions.setBackgroundResource(R.drawable.days_7_blue);
		} else if (chartDataRange == 15) {
			chartTlt = getString(R.string.Last15Days);
			chartsOptions.setBackgroundResource(R.drawable.days_15_blue);
		} else if (chartDataRange == 30) {
			chartTlt = getString(R.string.Last30Days);
			chartsOptions.setBackgroundResource(R.drawable.days_30_blue);
		}
		chartTitle.setText(getString(R.string.Calories) + " - " + chartTlt);
	}

	private void displayChartsAlert() {
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.home_fragment_chart_alert);

		final RadioButton last7 = (RadioButton) dialog.findViewById(R.id.last7);
		final RadioButton last15 = (RadioButton) dialog.findViewById(R.id.last15);
		final RadioButton last30 = (RadioButton) dialog.findViewById(R.id.last30);
		Button close = (Button) dialog.findViewById(R.id.close);

		// Cleared before the listeners are attached, so only changes made in this dialog cause a
		// redraw.
		needupdateTemp = false;
		// A range other than 7, 15 or 30 leaves all three buttons unchecked.
		if (chartDataRange == 7) {
			last7.setChecked(true);
			last15.setChecked(false);
			last30.setChecked(false);
		} else if (chartDataRange == 15) {
			last7.setChecked(false);
			last15.setChecked(true);
			last30.setChecked(false);
		} else if (chartDataRange == 30) {
			last7.setChecked(false);
			last15.setChecked(false);
			last30.setChecked(true);
		}

		last7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chartDataRange = 7;
					// The choice is saved as soon as it is picked, not when the dialog is closed.
					mAppSettings.setHomeChartRage(chartDataRange);
					// The other two buttons are unchecked here by hand. Their listeners then get
					// isChecked false and do nothing, so no loop follows.
					last7.setChecked(true);
					last15.setChecked(false);
					last30.setChecked(false);
					needupdateTemp = true;
				}
			}
		});

		last15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chartDataRange = 15;
					mAppSettings.setHomeChartRage(chartDataRange);
					last7.setChecked(false);
					last15.setChecked(true);
					last30.setChecked(false);
					needupdateTemp = true;
				}
			}
		});

		last30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chartDataRange = 30;
					mAppSettings.setHomeChartRage(chartDataRange);
					last7.setChecked(false);
					last15.setChecked(false);
					last30.setChecked(true);
					needupdateTemp = true;
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chart is redrawn after closing only when a new range was picked.
				dialog.dismiss();
				if (needupdateTemp)
					displayChart();
			}
		});
		dialog.show();
	}

	private void updateUI() { // Updating User stats and info to the Screen
		// A null or empty name hides the whole profile block.
		if (user.name != null && user.name.length() > 0) {
			profileLayout.setVisibility(View.VISIBLE);
			userName.setText(user.name);
			// A recycled bitmap is skipped, because drawing it would throw.
			if (user.image != null && !user.image.isRecycled())
				userImage.setImageBitmap(user.image);
		} else // If the user name is empty we will hide the entire layout! 
			profileLayout.setVisibility(View.GONE);
		// Uses the singular label only for exactly one workout.
		if (overall.totalWorkouts == 1)
			workoutNum.setText(overall.totalWorkouts + " " + getString(R.string.Workout));
		else
			workoutNum.setText(overall.totalWorkouts + " " + getString(R.string.Workouts));
		workoutDur.setText(formatIntoHHMM(overall.totalDuration));
		// From 1000 steps the count is shown in thousands, e.g. 2500 gives "2.5 k". Calories
		// switch only above 1000, so exactly 1000 calories still shows "1000".
		if (overall.totalSteps >= 1000) {
			// The float cast keeps the fraction; integer division would turn 2500 into 2.
			float steps = (float) overall.totalSteps / 1000;
			workoutSteps.setText(df.format(steps) + " k");
		} else
			workoutSteps.setText(String.valueOf(overall.totalSteps));
		if (overall.totalCalories > 1000) {
			float caloriesCount = (float) overall.totalCalories / 1000f;
			workoutCal.setText(df.format(caloriesCount) + " " + getString(R.string.Kcal));
		} else
			workoutCal.setText(overall.totalCalories + " " + getString(R.string.CaloriesSh));
		// Distance and speed were already converted when loaded; this branch only picks the unit
		// label.
		if (!mAppSettings.isKilometers()) { // Miles
			workoutDist.setText(df.format(overall.totalDistance) + " "
					+ getString(R.string.MilesSh));
			workoutAvgSpeed.setText(df.format(overall.avgSpeed) + " "
					+ getString(R.string.MilesPerHour));
		} else { // Kilometers
			workoutDist.setText(df.format(overall.totalDistance) + " "
					+ getString(R.string.KilometersSh));
			workoutAvgSpeed.setText(df.format(overall.avgSpeed) + " "
					+ getString(R.string.KilometersPerHour));
		}
	}

	private String formatIntoHHMM(long total_time) {
		// total_time is in seconds. For example, 3725 gives hours 1 and minutes 2, shown as
		// "01:02". Leftover seconds are dropped, and more than 99 hours prints more than two hour
		// digits.
		long hours = total_time / 3600;
		long minutes = (total_time % 3600) / 60;
		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Preferences are read again on every start, so settings changed on other screens apply
		// here.
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAppSettings = new PedometerSettings(mSettings);
		// Paired with activityStop in onStop so that analytics tracks when the screen is visible.
		EasyTracker.getInstance().activityStart(getActivity());
		mGaTracker.sendView("/HomePage");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
