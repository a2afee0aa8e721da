/*
 * Draws bar charts of saved workouts and a statistics dialog inside a fragment, with options-menu
 * items that pick the measure and the date range. The fields dataPosition (which measure) and
 * rangeDays or rangePosition (which range) are the shared state: menu handlers and the month
 * listener set them, then displayChart or displayChartMonth rebuilds the chart into the layout
 * named chart. displayStatisticsDialog reads the same range state, turns it into a list of
 * yyyyMMdd day keys, and asks DatabaseHandler for totals over those days. onCreateView must run
 * first, since it creates the layout reference, database handler and settings that every later
 * method uses.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.charts.AvgSpeedBarChart;
import app.pedometer.charts.CaloriesBarChart;
import app.pedometer.charts.DistanceBarChart;
import app.pedometer.charts.DurationBarChart;
import app.pedometer.charts.StepsBarChart;
import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.StatisticsModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.achartengine.GraphicalView;

public class HomeChartsFragment extends Fragment {
	private View myView;
	private MenuItem dataMenu;
	private RelativeLayout displayLayout;
	private SharedPreferences mSettings;
	private PedometerSettings mPedometerSettings;
	private final String googleAnalyticsKey = "UA-00000000-0";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private final Calendar c = Calendar.getInstance();
	private DatabaseHandler db;
	/**
	 * Selects the measure: 0 duration, 1 steps, 2 distance, 3 calories, 4 average speed; any other
	 * value makes displayChart show the error toast.
	 */
	private int dataPosition = 0;
	/**
	 * Number of days ending today that the day-range charts and statistics cover.
	 */
	private long rangeDays = 15;
	/**
	 * Zero-based Calendar.MONTH of the chosen month; stays -1 until a month is picked.
	 */
	private int selectedMonth = -1;
	private int selectedYear = -1;
	/**
	 * Filled from "%tB %tY", so it holds the full month name and four-digit year, and is shown as
	 * the range text when rangePosition is 3.
	 */
	private String selectedMothLabel = "";
	/**
	 * Prints at most two decimals and drops trailing zeros, so 2.5 prints as "2.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Selects the range: 0, 1 and 2 are the last 7, 15 and 30 days, 3 is the month chosen in the
	 * slider.
	 */
	private int rangePosition = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.home_charts_fragment, container, false);
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		displayLayout = (RelativeLayout) myView.findViewById(R.id.chart);
		setHasOptionsMenu(true);
		db = new DatabaseHandler(getActivity());
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mPedometerSettings = new PedometerSettings(mSettings);
		return myView;
	}
	
	@Override
	public void onResume() {
		// Redraws from dataPosition and rangeDays, so after a pause the day-range chart is shown
		// even if rangePosition is 3.
		displayLayout.removeAllViews();
		displayChart();
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.charts_activity_menu, menu);
		// Kept so setupDataIcon can change this item's icon; only menu callbacks call that method,
		// so the menu already exists then.
		dataMenu = menu.findItem(R.id.action_data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.action_duration:
			// Each measure item also resets the range to the last 15 days, which drops any chosen
			// month.
			dataPosition = 0;
			rangePosition = 1;
			rangeDays = 15;
			setupDataIcon();
			displayChart();
			break;
		case R.id.action_steps:
			dataPosition = 1;
			rangePosition = 1;
			rangeDays = 15;
			setupDataIcon();
			displayChart();
			break;
		case R.id.action_distance:
			dataPosition = 2;
			rangePosition = 1;
			rangeDays = 15;
			setupDataIcon();
			displayChart();
			break;
		case R.id.action_calories:
			dataPosition = 3;
			rangePosition = 1;
			rangeDays = 15;
			setupDataIcon();
			displayChart();
			break;
		case R.id.action_avg_speed:
			dataPosition = 4;
			rangePosition = 1;
			rangeDays = 15;
			setupDataIcon();
			displayChart();
			break;
		case R.id.action_last7:
			rangeDays = 7;
			rangePosition = 0;
			displayChart();
			break;
		case R.id.action_last15:
			rangeDays = 15;
			rangePosition = 1;
			displayChart();
			break;
		case R.id.action_last30:
			rangeDays = 30;
			rangePosition = 2;
			displayChart();
			break;
		case R.id.action_select_month:
			// The month chart itself is drawn by mMonthYearSetListener once a date is set; the
			// call below draws the current day range.
			new MonthYearDateSlider(getActivity(), mMonthYearSetListener, c).show();
			displayChart();
			break;
		case R.id.action_statistics:
			displayStatisticsDialog();
			break;
		case R.id.action_help:
			displayHelpDialog();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so tracking follows this fragment's visible
		// lifetime.
		EasyTracker.getInstance().activityStart(getActivity());
		mGaTracker.sendView("/Charts - Activity");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// Set before drawing so the statistics dialog and getRangeText switch to the chosen
			// month.
			rangePosition = 3;
			selectedMonth = selectedDate.get(Calendar.MONTH);
			selectedYear = selectedDate.get(Calendar.YEAR);
			selectedMothLabel = String.format("%tB %tY", selectedDate, selectedDate);
			displayChartMonth(selectedMonth,selectedYear,selectedMothLabel);
		}
	};

	private void displayStatisticsDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.chart_statistics_alert);
		TextView rangeMsg = (TextView) dialog.findViewById(R.id.rangeMsg);
		TextView workouts = (TextView) dialog.findViewById(R.id.workouts);
		TextView duration = (TextView) dialog.findViewById(R.id.totalTime);
		TextView steps = (TextView) dialog.findViewById(R.id.step);
		TextView distance = (TextView) dialog.findViewById(R.id.totalDistance);
		TextView avgSpeed = (TextView) dialog.findViewById(R.id.avgSpeed);
		TextView calories = (TextView) dialog.findViewById(R.id.totalCalories);
		TextView avgPace = (TextView) dialog.findViewById(R.id.avgPace);
		Button close = (Button) dialog.findViewById(R.id.close);

		StatisticsModel statistics = new StatisticsModel();

		// statistics for the title
		rangeMsg.setText(getString(R.string.Statistics) + " in the " + getRangeText());

		// return the statistics for the workouts in a specific range
		if (rangePosition == 3){
			// The month case uses every calendar day of the chosen month; other cases use the last
			// rangeDays days.
			statistics = db.getWorkoutStatisticsInRange(getDatesOfMonth(selectedMonth, selectedYear));
		} else{
			statistics = db.getWorkoutStatisticsInRange(getWorkoutRange(rangeDays));
		}

		// populate the fields
		workouts.setText(String.valueOf(statistics.workouts));
		duration.setText(formatIntoHHMMSS(statistics.duration));

		// steps
		if (statistics.totalSteps > 1000) {
			// Totals above 1000 print in thousands, so 2500 steps show as "2.5k"; exactly 1000
			// still prints as "1000".
			float stepsTemp = statistics.totalSteps / 1000f;
			steps.setText(df.format(stepsTemp) + "k");
		} else {
			steps.setText(String.valueOf(statistics.totalSteps));
		}

		// calories
		if (statistics.totalCalories > 1000) {
			float caloriesCount = statistics.totalCalories / 1000f;
			calories.setText(df.format(caloriesCount) + " " + getString(R.string.Kcal));
		} else {
			calories.setText(String.valueOf(statistics.totalCalories) + " " + getString(R.string.CaloriesSh));
		}

		// Pace message
		String paceUnit = getString(R.string.PaceKilometers);
		float speedTemp = statistics.avgSpeed;

		// Convert speed and distance if is different than metric
		if (mPedometerSettings.isKilometers()) {
			distance.setText(df.format(statistics.totalDistance) + " " + getString(R.string.KilometersSh));
			avgSpeed.setText(df.format(statistics.avgSpeed) + " " + getString(R.string.KilometersPerHour));
			// Change Pace Message
			if (speedTemp <= 0) {
				statistics.avgPace = 0;
				avgPace.setText("- " + paceUnit);
			} else {
				// Pace is seconds per unit divided by 60: at 5 km/h, 3600 / 5 = 720 and 720 / 60 =
				// 12 minutes per kilometre; the (int) cast drops fractional seconds.
				statistics.avgPace = (int) (3600 / speedTemp);
				statistics.avgPace = statistics.avgPace / 60;
				avgPace.setText(String.valueOf(statistics.avgPace) + " " + paceUnit);
			}
		} else {
			// Stored totals are in kilometres; this branch converts them to miles only for
			// display.
			distance.setText(kilometerTomiles(statistics.totalDistance) + " " + getString(R.string.MilesSh));
			avgSpeed.setText(kilometerTomiles(statistics.avgSpeed) + " " + getString(R.string.MilesPerHour));
			// Change Pace Message
			String paceUnit1 = getString(R.string.PaceMiles);
			// Converted before the pace step, so 5 km/h becomes about 3.107 mi/h and the pace
			// about 19 minutes per mile.
			speedTemp = kmToMi(statistics.avgSpeed);
			if (speedTemp <= 0) {
				statistics.avgPace = 0;
				avgPace.setText("- " + paceUnit1);
			} else {
				statistics.avgPace = (int) (3600 / speedTemp);
				statistics.avgPace = statistics.avgPace / 60;
				avgPace.setText(String.valueOf(statistics.avgPace) + " " + paceUnit1);
			}
		}

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private float kmToMi(float value) {
		// Same factor as kilometerTomiles, but returns the raw float for arithmetic rather than a
		// formatted string.
		return value * 0.621371f;
	}

	private String kilometerTomiles(float value) {
		return df.format(value * 0.621371);
	}

	/**
	 * Splits whole seconds with division and remainder: 3725 gives 1 hour, remainder 125, 2
	 * minutes, 5 seconds, printed "01:02:05"; each part is padded only below 10, so 100 or more
	 * hours print with three digits.
	 */
	private static String formatIntoHHMMSS(int secsIn) {
		int hours = secsIn / 3600,
		remainder = secsIn % 3600,
		minutes = remainder / 60,
		seconds = remainder % 60;
		return (hours < 10 ? "0" : "") + hours
				+ ":" + (minutes < 10 ? "0" : "") + minutes
				+ ":" + (seconds< 10 ? "0" : "") + seconds;
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getDatesOfMonth(int nMonth, int nYear) {
		// Starts from the current time, and all three fields below are set before getActualMaximum
		// reads them.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MONTH, nMonth);
		cal.set(Calendar.YEAR, nYear);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Day count of the chosen month, so a 28-day February yields 28 keys starting with day 01.
		long range = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> dates = new ArrayList<String>();
		for(long i=0; i<range; i++)
		{
			// Each entry steps forward by one calendar day, so a daylight-saving switch skips no
			// date.
			dates.add(sdf.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getWorkoutRange(long lastDays) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> dates = new ArrayList<String>();
		for(long i=lastDays-1; i>=0; i--)
		{
			// Steps back in fixed 24-hour blocks of milliseconds from now; the long literals keep
			// the product in long arithmetic.
			dates.add(sdf.format(System.currentTimeMillis()-i*1000l*60l*60l*24l));
		}
		return dates;
	}

	private void displayHelpDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.charts_help_alert);
		Button close = (Button) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void setupDataIcon() {
		// Only values 0 to 4 change the icon; any other value leaves the previous icon.
		if (dataPosition == 0) {
			dataMenu.setIcon(R.drawable.duration_alert);
		} else if (dataPosition == 1) {
			dataMenu.setIcon(R.drawable.step_alert);
		} else if (dataPosition == 2) {
			dataMenu.setIcon(R.drawable.distance_alert);
		} else if (dataPosition == 3) {
			dataMenu.setIcon(R.drawable.calories_alert);
		} else if (dataPosition == 4) {
			dataMenu.setIcon(R.drawable.speed_alert);
		}
	}

	/**
	 * Returns an empty string for any rangePosition other than 0 to 3.
	 */
	private String getRangeText() {
		String result = "";
		if (rangePosition == 0) {
			result = getString(R.string.Last7Days);
		} else if (rangePosition == 1) {
			result = getString(R.string.Last15Days);
		} else if (rangePosition == 2) {
			result = getString(R.string.Last30Days);
		} else if (rangePosition == 3) {
			result = selectedMothLabel;
		}
		return result;
	}

	private void displayChart() {
		// Each chart class gets the day range and a context, and its execute call builds the view;
		// the distance and speed charts also need the unit setting.
		GraphicalView mChartView = null;
		if (dataPosition == 0) { // duration
			mChartView = new DurationBarChart(rangeDays,getActivity()).execute(getActivity());
		} else if (dataPosition == 1) { // steps
			mChartView = new StepsBarChart(rangeDays,getActivity()).execute(getActivity());
		} else if (dataPosition == 2) { // distance
			mChartView = new DistanceBarChart(rangeDays, mPedometerSettings.isKilometers(),getActivity()).execute(getActivity());
		} else if (dataPosition == 3) { // calories
			mChartView = new CaloriesBarChart(rangeDays,getActivity()).execute(getActivity());
		} else if (dataPosition == 4) { // avgSpeed
			mChartView = new AvgSpeedBarChart(rangeDays,mPedometerSettings.isKilometers(),getActivity()).execute(getActivity());
		}
		// A null view means no case matched, so the old chart is kept and an error toast is shown.
		if (mChartView != null) {
			displayLayout.removeAllViews();
			displayLayout.addView(mChartView);
		} else {
			showToast(getString(R.string.ErrorMessage));
		}
	}

	private void displayChartMonth(int nMonth, int nYear, String MonthLabel) {
		// Looks up the same chart container that displayLayout already holds.
		RelativeLayout layout = (RelativeLayout) myView.findViewById(R.id.chart);
		GraphicalView mChartView = null;
		if (dataPosition == 0) { // duration
			// Month charts take the zero-based month, year and label instead of a day count.
			mChartView = new DurationBarChart(nMonth,nYear,MonthLabel,getActivity()).execute(getActivity());
		} else if (dataPosition == 1) { // steps
			mChartView = new StepsBarChart(nMonth,nYear,MonthLabel,getActivity()).execute(getActivity());
		} else if (dataPosition == 2) { // distance
			mChartView = new DistanceBarChart(nMonth,nYear,MonthLabel,mPedometerSettings.isKilometers(),getActivity()).execute(getActivity());
		} else if (dataPosition == 3) { // calories
			mChartView = new CaloriesBarChart(nMonth,nYear,MonthLabel,getActivity()).execute(getActivity());
		} else if (dataPosition == 4) { // avgSpeed
			mChartView = new AvgSpeedBarChart(nMonth,nYear,MonthLabel,mPedometerSettings.isKilometers(),getActivity()).execute(getActivity());
		}
		if (mChartView != null) {
			layout.removeAllViews();
			layout.addView(mChartView);
		} else {
			showToast(getString(R.string.ErrorMessage));
		}
	}

	private void showToast(String msg) {
		// Uses the short toast duration; every caller passes the error message string.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
