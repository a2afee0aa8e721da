/*
 * Shows saved workouts for a chosen date range, with a panel of totals that can be shown or
 * hidden. Each reload goes through GetWorkouts. Its onPreExecute shows a progress dialog. Its
 * onPostExecute calls initializeList, which queries DatabaseHandler by selectDays (plus the month
 * fields), converts units in place and rebuilds the adapter rows; it then sets the range label,
 * which view is visible and the totals. The history and dataHistory lists are kept in step, so row
 * i is always history.get(i), and item click and long-press delete rely on that. Sorting by steps,
 * duration, distance or calories reorders history in memory, while date order and range changes
 * query the database again.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.HistoryModel;
import app.pedometer.models.OverAllModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The view is built once in onCreateView, but no data is loaded there; every onResume starts a
 * fresh load.
 */
public class HomeHistoryFragment extends Fragment {


	/****************** INNER CLASSES **************************/

	private class GetWorkouts extends AsyncTask<String, Void, String> {

		/**
		 * Returns a fixed string, and onPostExecute only hands it on to super.
		 */
		@Override
		protected String doInBackground(String... params) {

			// This runs off the UI thread, so it leaves history and dataHistory alone: they back
			// the shown list, and onPostExecute fills them just before notifying the adapter.

			return "Executed";
		}

		/**
		 * Runs on the UI thread and does the database query itself through initializeList(false),
		 * then refreshes the label, the list and the totals.
		 */
		@Override
		protected void onPostExecute(String result) {

			// Every GetWorkouts shares the one dialog field, so when two loads overlap the later
			// onPostExecute may find it already null; the catch absorbs that.
			try{
				// Close the progress dialog
				dialog.dismiss();
				dialog = null;
			}catch(Exception e){}

			// The screen may have been left while loading; onResume loads again when it comes back.
			if(!isAdded())
				return;

			// Passing false makes initializeList query again using selectDays rather than just
			// rebuild rows from the current history.
			initializeList(false);
			// The adapter holds the dataHistory list itself, so notifying it is enough once that
			// list has been refilled.
			historyAdapter.notifyDataSetChanged();

			//set empty or full message
			String rangeMsg = "";

			// DAYSEMPTY matches no branch, and neither does DAYSMONTH before a month label exists,
			// so those leave the label prefix empty.
			if(selectDays == DAYSALL){
				rangeMsg = getString(R.string.All);
			}else if(selectDays == DAYSMONTH && selectedMothLabel != null){
				rangeMsg = selectedMothLabel;
			}else if(selectDays == DAYS7){
				rangeMsg = getString(R.string.Last7Days);
			}else if(selectDays == DAYS15){
				rangeMsg = getString(R.string.Last15Days);
			}else if(selectDays == DAYS30){
				rangeMsg = getString(R.string.Last30Days);
			}else if(selectDays == DAYS60){
				rangeMsg = getString(R.string.Last60Days);
			}else if(selectDays == DAYS90){
				rangeMsg = getString(R.string.Last90Days);
			}

			if(history != null && history.size() > 0){

				// With 3 workouts in the last 7 days this gives the Last7Days text, then " - 3 ",
				// then the plural Workouts text; exactly one workout uses the singular Workout
				// string.
				rangeMsg = rangeMsg +" - "+String.valueOf(history.size()) +" ";

				if(history.size() == 1){
					rangeMsg = rangeMsg + getString(R.string.Workout);
				}else{
					rangeMsg = rangeMsg + getString(R.string.Workouts);
				}

				rangeText.setText(rangeMsg);

				historyList.setVisibility(View.VISIBLE);
				noAvailableWorkout.setVisibility(View.GONE);

				setupStatistics();

				super.onPostExecute(result);

			}else{

				// INVISIBLE keeps the list's place in the layout, while the message uses GONE when
				// hidden.
				historyList.setVisibility(View.INVISIBLE);
				noAvailableWorkout.setVisibility(View.VISIBLE);

				rangeMsg = rangeMsg + " - 0 " + getString(R.string.Workouts);

				rangeText.setText(rangeMsg);

				// Called in this branch too, so the panel falls back to dashes instead of keeping
				// the previous range's totals.
				setupStatistics();

				super.onPostExecute(result);
			}
		}

		/**
		 * The dialog is indeterminate and has an empty title.
		 */
		@Override
		protected void onPreExecute() {

			//Show a progress dialog
			dialog = ProgressDialog.show(getActivity(), "", 
					"Loading. Please wait...", true);

		}
	}


	// Comparator for calories sort
	// Descending order
	public class CustomComparatorCalories implements Comparator<HistoryModel> {
		@Override
		public int compare(HistoryModel o1, HistoryModel o2) {
			// Subtracting o1 from o2 gives descending order: 100 and 250 calories give 150, which
			// is positive, so the 250 workout comes first.
			return o2.calories - o1.calories;

		}

	}

	// Comparator for distance sort
	// Descending order
	public class CustomComparatorDistance implements Comparator<HistoryModel> {
		@Override
		public int compare(HistoryModel o1, HistoryModel o2) {

			// The arguments are swapped, so the larger distance sorts first.
			return Float.compare(o2.distance , o1.distance);
		}

	}

	// Comparator for duration sort
	// Descending order
	public class CustomComparatorDuration implements Comparator<HistoryModel> {
		@Override
		public int compare(HistoryModel o1, HistoryModel o2) {
			// The difference is cast to int, so 3600 against 1800 gives 1800 and the longer
			// workout comes first.
			return (int)( o2.duration - o1.duration);
		}

	}

	// Comparator for steps sort
	// Descending order
	public class CustomComparatorSteps implements Comparator<HistoryModel> {
		@Override
		public int compare(HistoryModel o1, HistoryModel o2) {

			// Same descending pattern as calories, applied to step counts.
			return o2.steps - o1.steps;
		}

	}






	/*****************************  FIELDS ****************************************/
	private final long DAYS7 = 7;
	private final long DAYS15 = 15;
	private final long DAYS30 = 30;
	private final long DAYS60 = 60;
	private final long DAYS90 = 90;
	/**
	 * The negative values are markers, not day counts; initializeList checks for them before it
	 * would build a date range.
	 */
	private final long DAYSALL = -1;
	private final long DAYSMONTH = -2;
	/**
	 * With this value initializeList returns at once, so history and the rows stay as they were.
	 */
	private final long DAYSEMPTY = -3;
	/**
	 * Passed to getTracker in onCreateView.
	 */
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	/**
	 * Captured when the fragment is constructed and only used as the month picker's starting
	 * point.
	 */
	private final Calendar c = Calendar.getInstance();


	private ListView historyList;
	private TextView rangeText, noAvailableWorkout,workoutsNum,durationNum,caloriesNum, avgSpeedNum, avgPaceNum,stepsNum, distanceNum;
	private RelativeLayout header;
	private ScrollView statisticLayout;
	private MenuItem sortMenu;
	/**
	 * Starting value, so the first load shows the last 30 days.
	 */
	private long selectDays = DAYS30;
	private SimpleAdapter historyAdapter = null;
	/**
	 * This same list instance is bound to the SimpleAdapter, so it is cleared and refilled, never
	 * replaced.
	 */
	private ArrayList<HashMap<String, ?>> dataHistory = new ArrayList<HashMap<String, ?>>();
	/**
	 * Replaced on each database load; the item listeners index it by row position.
	 */
	private ArrayList<HistoryModel> history = new ArrayList<HistoryModel>();
	private DatabaseHandler db;
	private ImageView headerArrow;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * -1 until a month is picked; read only when selectDays is DAYSMONTH.
	 */
	private int selectedMonth = -1;
	private int selectedYear = -1;
	/**
	 * Shown as the range label for a picked month.
	 */
	private String selectedMothLabel = null;
	private ProgressDialog dialog;
	private SharedPreferences mSettings = null;
	private PedometerSettings mAppSettings = null;
	private View myView;

	/******************************* MONTH DATE PICKER*********************************/

	private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {

		public void onDateSet(DateSlider view, Calendar selectedDate) {


			// The picked month and year are stored before the reload, because initializeList reads
			// them when the reload's result comes back.
			selectDays = DAYSMONTH;
			selectedMonth = selectedDate.get(Calendar.MONTH);
			selectedYear = selectedDate.get(Calendar.YEAR);

			// %tB gives the full month name and %tY the four-digit year, in the default locale.
			selectedMothLabel = String.format("%tB %tY",selectedDate,selectedDate);

			//new instance of GetWorkouts will execute the task
			new GetWorkouts().execute();

		}
	};





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.home_history_fragment, container, false);

		mGaInstance =  GoogleAnalytics.getInstance(getActivity());
		// The tracker sends the screen view in onStart and the "View all history" event.
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		historyList = (ListView) myView.findViewById(android.R.id.list);
		rangeText = (TextView) myView.findViewById(R.id.rangeText);
		noAvailableWorkout = (TextView) myView.findViewById(R.id.noAvailableWorkout);
		header = (RelativeLayout) myView.findViewById(R.id.header);
		statisticLayout = (ScrollView) myView.findViewById(R.id.statisticsLayout);
		headerArrow = (ImageView) myView.findViewById(R.id.headerArrow);

		//statistics views
		workoutsNum = (TextView) myView.findViewById(R.id.totalWorkouts);
		distanceNum = (TextView) myView.findViewById(R.id.totalDistance);
		durationNum = (TextView) myView.findViewById(R.id.totalDuration);
		caloriesNum = (TextView) myView.findViewById(R.id.totalCalories);
		avgSpeedNum = (TextView) myView.findViewById(R.id.totalAvgSpeed);
		stepsNum = (TextView) myView.findViewById(R.id.totalSteps);
		avgPaceNum = (TextView) myView.findViewById(R.id.totalAvgPace);

		setHasOptionsMenu(true);

		//get the preferences of distance
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// isKilometers on these settings decides units for the rows, the totals and the delete
		// step.
		mAppSettings = new PedometerSettings(mSettings);

		db = new DatabaseHandler(getActivity());

		//create simple adapter
		historyAdapter = new SimpleAdapter(
				getActivity(),
				dataHistory,
				R.layout.home_history_row,
				new String[] {"Date","WorkoutType","Icon", "Duration","Distance"},
				new int[] {R.id.date, R.id.workoutType, R.id.workoutIcon, R.id.duration, R.id.distance});

		historyList.setAdapter(historyAdapter);


		//on header click show / hide layout
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//if visible
				if(statisticLayout.getVisibility() == View.VISIBLE){
					statisticLayout.setVisibility(View.GONE);
					headerArrow.setImageResource(R.drawable.move_down_blue);
				}else{
					statisticLayout.setVisibility(View.VISIBLE);
					headerArrow.setImageResource(R.drawable.move_up_blue);
				}
			}
		});

		//create listener on item click and long click
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				Intent i = new Intent(getActivity(), WorkoutDetailsActivity.class);
				// The position can index history directly because initializeList builds the rows
				// in history order.
				i.putExtra("workoutId", history.get(position).id);
				startActivity(i);

				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);


			}
		});


		historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {

				//show delete alert dialog
				deleteWorkoutAlert(pos);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		return myView;
	}



	/**
	 * This also loads again after coming back from the details screen, so deletions and edits made
	 * elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//new instance of GetWorkouts will execute the task
		new GetWorkouts().execute();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.history_activity_menu, menu);
		// Kept so the sort cases can change the sort icon to show the active order.
		sortMenu = menu.findItem(R.id.action_sort);//keep the menu item
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		// Range items set selectDays and query again; steps, duration, distance and calories sorts
		// reorder the loaded history without touching the database.
		switch (item.getItemId()) {

		case R.id.action_last7:
			selectDays = DAYS7;
			new GetWorkouts().execute();
			return true;
		case R.id.action_last15:
			selectDays = DAYS15;
			new GetWorkouts().execute();
			return true;
		case R.id.action_last30:
			selectDays = DAYS30;
			new GetWorkouts().execute();
			return true;
		case R.id.action_last60:
			selectDays = DAYS60;
			new GetWorkouts().execute();
			return true;
		case R.id.action_last90:
			selectDays = DAYS90;
			new GetWorkouts().execute();
			return true;
		case R.id.action_all:
			// Only the "all" choice sends an analytics event.
			mGaTracker.sendEvent("ui_action", "button_press", "View all history", 1L);
			selectDays = DAYSALL;
			new GetWorkouts().execute();
			return true;
		case R.id.action_select_month:
			// The range type is set and the reload starts from mMonthYearSetListener once a month
			// is chosen, so Cancel keeps the current range.
			new MonthYearDateSlider(getActivity(), mMonthYearSetListener, c).show();
			return true;
		// Date order comes from reloading, so it is whatever order the database query returns.
		case R.id.action_date_sort:
			sortMenu.setIcon(R.drawable.calendar_alert);
			new GetWorkouts().execute();//recall history
			return true;
		case R.id.action_steps_sort:
			sortMenu.setIcon(R.drawable.step_alert);
			// Sorted in place, then initializeList(true) rebuilds rows without querying or
			// converting units a second time.
			Collections.sort(history, new CustomComparatorSteps());
			initializeList(true);
			historyAdapter.notifyDataSetChanged();
			return true;
		case R.id.action_duration_sort:
			sortMenu.setIcon(R.drawable.duration_alert);
			Collections.sort(history, new CustomComparatorDuration());
			initializeList(true);
			historyAdapter.notifyDataSetChanged();
			return true;
		case R.id.action_distance_sort:
			sortMenu.setIcon(R.drawable.distance_alert);
			Collections.sort(history, new CustomComparatorDistance());
			initializeList(true);
			historyAdapter.notifyDataSetChanged();
			return true;
		case R.id.action_calories_sort:
			sortMenu.setIcon(R.drawable.calories_alert);
			Collections.sort(history, new CustomComparatorCalories());
			initializeList(true);
			historyAdapter.notifyDataSetChanged();
			return true; 
		// Reloads the current range, which also resets any in-memory sort order.
		case R.id.action_refresh:
			//new instance of GetWorkouts will execute the task
			new GetWorkouts().execute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(getActivity());
		mGaTracker.sendView("/History-Activity");

	}


	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}


	/**
	 * The position is the row that was long-pressed, and it is read again when Delete is tapped.
	 */
	private void deleteWorkoutAlert(final int position){

		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.delete_workout_alert);
		Button delete = (Button)dialog.findViewById(R.id.delete);
		Button close = (Button)dialog.findViewById(R.id.close);

		// if button is clicked, close the custom dialog
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// if button is clicked, delete workout
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//delete workout
				db.deleteWorkout(history.get(position).id);

				//update over all statistics
				OverAllModel overAllTemp = new OverAllModel();
				// The fresh OverAllModel is replaced by the one read from the database.
				overAllTemp = db.getOverAll();
				// The totals are kilometres; the shown row is in miles with imperial units.
				if(!mAppSettings.isKilometers())
					history.get(position).distance /= 0.621371f;
				overAllTemp.deleteWorkoutFromOverAll(history.get(position));
				// The adjusted totals are written back before the reload.
				db.updateOverAll(overAllTemp);

				dialog.dismiss();

				//new instance of GetWorkouts will execute the task
				new GetWorkouts().execute();


			}
		});

		dialog.show();

	}

	/**
	 * This method update the statistic layout data.
	 * Values are labelled with the selected distance unit.
	 */
	private void setupStatistics(){

		// An empty or null history shows dashes and skips the sums, which avoids dividing by a
		// zero workout count.
		if(history == null || history.size() <= 0){
			workoutsNum.setText("-");
			distanceNum.setText("-");
			durationNum.setText("-");
			caloriesNum.setText("-");
			avgSpeedNum.setText("-");
			avgPaceNum.setText("-");
			stepsNum.setText("-");
			return;
		}

		// At most two decimals with trailing zeros dropped: 3.50 is shown as "3.5".
		DecimalFormat df = new DecimalFormat("#.##");


		int totalWorkouts = history.size();
		int totalSteps = 0;
		// Sums per-workout durations, which formatIntoHHMMSS treats as seconds.
		int totalDuration = 0;
		int totalCalories = 0;
		float totalDistance = 0;
		// Holds the sum of the per-workout average speeds and is later divided by the count;
		// speeds of 4 and 6 give 5, however long each workout was.
		float totalAvgSpeed = 0;
		int totalAvgPace = 0;


		for(int i = 0; i < history.size();i++){
			totalDistance += history.get(i).distance;
			totalDuration += history.get(i).duration;
			totalCalories += history.get(i).calories;
			totalAvgSpeed += history.get(i).avgSpeed;
			totalSteps += history.get(i).steps;
		}

		workoutsNum.setText(String.valueOf(totalWorkouts));

		//format time
		String timeText = formatIntoHHMMSS(totalDuration);
		durationNum.setText(timeText);

		//steps 
		if(totalSteps >= 1000){
			float steps = ((float)totalSteps)/1000;
			stepsNum.setText(df.format(steps)+" k");
		}else{
			stepsNum.setText(String.valueOf(totalSteps));
		}

		// Strictly above 1000, so 1000 keeps the short calories label, while 1500 is shown as
		// "1.5" with the Kcal label.
		if(totalCalories > 1000){
			float caloriesCount = totalCalories / 1000.0f ;
			caloriesNum.setText(df.format(caloriesCount)+" "+getString(R.string.Kcal));
		}else{
			caloriesNum.setText(String.valueOf(totalCalories)+" "+getString(R.string.CaloriesSh));
		}



		if(mAppSettings.isKilometers()){
			totalAvgSpeed = totalAvgSpeed  / totalWorkouts;
			distanceNum.setText(df.format(totalDistance)+" "+getString(R.string.KilometersSh));
			avgSpeedNum.setText(df.format(totalAvgSpeed)+" "+getString(R.string.KilometersPerHour));
			// 3600 divided by speed gives seconds per unit, and the division by 60 truncates to
			// whole minutes: 6 km/h gives 600 s, so 10; 7 km/h gives 514 s, so 8.
			totalAvgPace = (int) (3600 / totalAvgSpeed);
			totalAvgPace = totalAvgPace / 60;
			// With no average speed there is no pace, so "-" is shown.
			avgPaceNum.setText((totalAvgSpeed > 0 ? String.valueOf(totalAvgPace) : "-")+" "+getString(R.string.PaceKilometers));

		}else{
			totalAvgSpeed = totalAvgSpeed  / totalWorkouts;
			distanceNum.setText(df.format(totalDistance)+" "+getString(R.string.MilesSh));
			avgSpeedNum.setText(df.format(totalAvgSpeed)+" "+getString(R.string.MilesPerHour));
			// Same pace arithmetic as the kilometre branch, applied to miles per hour.
			totalAvgPace = (int) (3600 / totalAvgSpeed);
			totalAvgPace = totalAvgPace / 60;
			// With no average speed there is no pace, so "-" is shown.
			avgPaceNum.setText((totalAvgSpeed > 0 ? String.valueOf(totalAvgPace) : "-")+" "+getString(R.string.PaceMiles));

		}



	}

	/**************************** METHODS *******************************/


	public void initializeList(boolean isUpdate){

		// With isUpdate true, the query and the miles conversion are skipped, since the models
		// already hold converted values after an in-memory sort.
		DecimalFormat df = new DecimalFormat("#.##");


		//initialize history by category
		if(!isUpdate){
			if(selectDays == DAYSEMPTY){
				return; 
			}else if(selectDays == DAYSALL){
				history = db.getAllHistory();
			}else if(selectDays == DAYSMONTH){
				history = db.getWorkoutsInMonth(selectedMonth, selectedYear);
			}else{
				// Other positive values are day counts, turned into date strings for the query.
				history = db.getWorkoutsInRange(getWorkoutRange(selectDays));
			}
		}


		//if history is not null and kilometers is unchecked change the history unit to miles
		if(!isUpdate && !mAppSettings.isKilometers() && history != null){
			// The loaded models are converted in place, once per load, so the row labels, the
			// statistics sums and the sort comparators all see miles.
			for(int i = 0; i < history.size(); i++){
				history.get(i).convertToMiles();
			}
		}

		//clear the list
		if(dataHistory.size() > 0){
			// Cleared rather than replaced, because the adapter holds this instance.
			dataHistory.clear();
		}

		HashMap<String, Object> map=new HashMap<String, Object>(); 

		//build a row for each workout
		for(int i = 0; i < history.size(); i++){

			map = new HashMap<String, Object>(); 

			map.put("Date", history.get(i).date);
			map.put("Duration", getString(R.string.Dutation)+" "+formatIntoHHMMSS(history.get(i).duration));

			// Exactly one icon is chosen: basic workouts get blue, others get green when the goal
			// was met and the failed or red icon otherwise.
			if(history.get(i).isRunning){

				if(history.get(i).isBasic){
					map.put("Icon", R.drawable.running_blue);
				}else if(!history.get(i).isBasic && history.get(i).isGoalSuccess){
					map.put("Icon", R.drawable.running_green);
				}else if(!history.get(i).isBasic && !history.get(i).isGoalSuccess){
					map.put("Icon", R.drawable.running_failed);
				}

				map.put("WorkoutType", getString(R.string.Running));

			}else{
				if(history.get(i).isBasic){
					map.put("Icon", R.drawable.walking_blue);
				}else if(!history.get(i).isBasic && history.get(i).isGoalSuccess){
					map.put("Icon", R.drawable.walking_green);
				}else if(!history.get(i).isBasic && !history.get(i).isGoalSuccess){
					map.put("Icon", R.drawable.walking_red);
				}

				map.put("WorkoutType", getString(R.string.Walking));
			}

			// The distance was already converted when loading, so only the unit label differs
			// here.
			if(!mAppSettings.isKilometers()){
				map.put("Distance", getString(R.string.Distance)+" "+df.format(history.get(i).distance)+" "+getString(R.string.MilesSh));
			}else{
				map.put("Distance", getString(R.string.Distance)+" "+df.format(history.get(i).distance)+" "+getString(R.string.KilometersSh));
			}

			dataHistory.add(map);//add workout at list
		}


	}


	/**
	 * Returns one yyyyMMdd string per day, today first: 7 gives today and the six days before it.
	 * Zero or a negative count gives an empty list.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getWorkoutRange(long days){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> dates = new ArrayList<String>();

		// one date string per day, going back from today
		for(long i = 0; i < days; i++){
			// Steps back in fixed 86,400,000 ms days from the current time.
			dates.add(sdf.format(System.currentTimeMillis() - (86400000L * i)));
		}

		return dates;
	}

	/**
	 * Formats a number of seconds as zero-padded hours, minutes and seconds: 3725 gives
	 * "01:02:05". Hours are not capped, so 360000 seconds gives "100:00:00".
	 */
	private static String formatIntoHHMMSS(long secsIn) {

		long hours = secsIn / 3600,
				remainder = secsIn % 3600,
				minutes = remainder / 60,
				seconds = remainder % 60;

		return ( (hours < 10 ? "0" : "") + hours
				+ ":" + (minutes < 10 ? "0" : "") + minutes
				+ ":" + (seconds< 10 ? "0" : "") + seconds );
	}


}
