package app.pedometer;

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
import android.widget.ImageView;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.OverAllModel;
import app.pedometer.models.UserModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;

/**
 * Shows lifetime workout totals and the user's profile, reloaded from the database on a background
 * task every time the fragment resumes.
 */
public class HomeProfileFragment extends Fragment {

	// Local objects.
	private UserModel user; // User Model
	/**
	 * Starts non-null so the field holds an object before the first load; user stays null until
	 * GetData finishes, so updateUserInformation is only called from onPostExecute.
	 */
	private OverAllModel overall = new OverAllModel(); // Overall Workouts

	private View myView;

	private TextView workouts; // TextView for total workouts

	private TextView workoutsRunning; // TextView for running workouts

	private TextView workoutsWalking; // TextView for walking workouts

	private TextView steps; // TextView for total steps

	private TextView duration; // TextView for total workout duration

	private TextView distance; // TextView for total distance

	private TextView longestSession; // TextView for longest session

	private TextView maxDistance; // TextView for maximum distance in a session

	private TextView avgSpeed; // TextView for average speed

	private TextView avgPace; // TextView for average pace

	private TextView goalsAchieved; // TextView for goal achieved

	private TextView goalsFailed; // TextView for goal failed

	private TextView calories; // TextView for total calories

	private TextView name; // TextView for name

	private TextView height; // TextView for height

	private TextView weight; // TextView for weight

	private ImageView userImage; // Profile picture

	private DatabaseHandler db; // Database Handler instance

	/**
	 * Keeps at most two decimals, e.g. 12.34 stays "12.34" and 1.5 shows as "1.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.##"); // Decimal Format

	private ProgressDialog dialog; // Progress Dialog

	private GetData getData; // Load started by the last resume

	/** PedometerSettings in order to implement Meters vs. Imperial units */
	private PedometerSettings mAppSettings; // Pedometer App Settings

	/** Used by reading earlier saved values */
	private SharedPreferences mSettings; // Shared Preferences

	/** Google Analytics **/
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X"; // Google
																// Analytics
																// Key
	private GoogleAnalytics mGaInstance; // Google Analytics Instance

	private Tracker mGaTracker; // Google Analytics Tracker

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment machinery.
		myView = inflater.inflate(R.layout.home_profile_fragment, container,
				false);

		/** Creating Google Analytics Tracker */
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		workouts = (TextView) myView.findViewById(R.id.workouts);

		workoutsRunning = (TextView) myView.findViewById(R.id.runningWorkouts);

		workoutsWalking = (TextView) myView.findViewById(R.id.walkingWorkouts);

		steps = (TextView) myView.findViewById(R.id.totalSteps);

		duration = (TextView) myView.findViewById(R.id.totalTime);

		distance = (TextView) myView.findViewById(R.id.totalDistance);

		longestSession = (TextView) myView.findViewById(R.id.longestSession);

		maxDistance = (TextView) myView.findViewById(R.id.maxDistance);

		avgSpeed = (TextView) myView.findViewById(R.id.avgSpeed);

		avgPace = (TextView) myView.findViewById(R.id.avgPace);

		goalsAchieved = (TextView) myView.findViewById(R.id.goalsAchived);

		goalsFailed = (TextView) myView.findViewById(R.id.goalsFailed);

		calories = (TextView) myView.findViewById(R.id.totalCalories);

		name = (TextView) myView.findViewById(R.id.name);

		height = (TextView) myView.findViewById(R.id.height);

		weight = (TextView) myView.findViewById(R.id.weight);

		userImage = (ImageView) myView.findViewById(R.id.profilePicture);

		/** Getting Shared Preferences */
		mSettings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		mAppSettings = new PedometerSettings(mSettings);

		db = new DatabaseHandler(getActivity());

		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		return myView;
	}

	/**
	 * Updating data when activity resume.
	 */
	@Override
	public void onResume() {
		/**
		 * Getting data from back thread. All time consuming operation is
		 * running in back thread.
		 */
		getData = (GetData) new GetData().execute();

		// The load has already been queued by this point; it runs asynchronously and updates the
		// views when it completes, unless onPause cancels it first.
		super.onResume();
	}

	/**
	 * Cancels a load still running and closes its dialog; the next resume loads again. A detached
	 * fragment has no views or strings to fill, and a second resume must not hide the first dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();

		getData.cancel(false);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Methods required for starting Google Analytics
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so every start is balanced.
		EasyTracker.getInstance().activityStart(getActivity());
		// The screen name for the current Activity.
		mGaTracker.sendView("/UserProfilePage");
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(getActivity());
	}

	/**
	 * Creating three dot menu to display more options such as editing user
	 * profile and the BMI calculator.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_activity_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Edit and BMI items report handled; other items go to super.
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.action_edit:
			/** Displaying user's profile editor */
			Intent intent = new Intent(getActivity(),
					EditProfileActivity.class);
			startActivity(intent);

			// Must follow startActivity to take effect on that transition.
			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
			break;
		case R.id.action_bmi:
			/** Displaying BMI calculator */
			Intent intentBmi = new Intent(getActivity(),
					BMICalculatorActivity.class);
			startActivity(intentBmi);

			getActivity().overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Updating user's information into corresponding TextViews.
	 */
	private void updateUserInformation() {
		// Display user name. If there is no value, displaying "Unknown".
		if (user.name != null && user.name.length() > 0) {
			name.setText(user.name);
		} else {
			name.setText(getString(R.string.Unknown));
		}

		// Displaying profile picture
		if (user.image != null && !user.image.isRecycled()) {
			userImage.setImageBitmap(user.image);
		}

		workouts.setText(String.valueOf(overall.totalWorkouts));

		workoutsRunning.setText(String.valueOf(overall.workoutsRunning));

		workoutsWalking.setText(String.valueOf(overall.workoutsWalking));

		// Counts above 1000 are shown in thousands, e.g. 12340 steps become "12.34k"; exactly 1000
		// still shows as "1000".
		if (overall.totalSteps > 1000) {
			float temp = ((float) overall.totalSteps) / 1000f;
			steps.setText(df.format(temp) + "k");
		} else {
			steps.setText(String.valueOf(overall.totalSteps));
		}

		// Same thousands scaling as steps, but the unit label also changes, from the short
		// calories label to the Kcal label.
		if (overall.totalCalories > 1000) {
			float temp = ((float) overall.totalCalories) / 1000f;
			calories.setText(df.format(temp) + " "
					+ getString(R.string.Kcal));
		} else {
			calories.setText(String.valueOf(overall.totalCalories) + " "
					+ getString(R.string.CaloriesSh));
		}

		// Converting SECONDS into HH:MM:SS format
		duration.setText(formatIntoHHMMSS(overall.totalDuration));

		// Converting SECONDS into HH:MM:SS format
		longestSession.setText(formatIntoHHMMSS(overall.longestSession));

		goalsAchieved.setText(String.valueOf(overall.workoutsAchived));

		// Failed goals are not stored but derived as goal workouts minus achieved ones.
		goalsFailed.setText(String.valueOf(overall.goalWorkouts
				- overall.workoutsAchived));

		// When miles are chosen, onPostExecute has already converted the values, so the branches
		// here differ only in labels and height rounding.
		if (mAppSettings.isKilometers()) {
			distance.setText(df.format(overall.totalDistance)
					+ " " + getString(R.string.KilometersSh));

			avgSpeed.setText(df.format(overall.avgSpeed) + " "
					+ getString(R.string.KilometersPerHour));

			maxDistance.setText(df.format(overall.maxDistance)
					+ " " + getString(R.string.KilometersSh));

			height.setText(String.valueOf(user.height) + " "
					+ getString(R.string.CentimetersSh));

			weight.setText(df.format(user.weight) + " "
					+ getString(R.string.KilogramsSh));

			// Convert average speed into minutes per kilometer
			int temp = 0;
			// The guard avoids dividing by zero. Pace is whole minutes per unit: 3600 / speed
			// gives seconds per unit, truncated, then integer-divided by 60. For example, 8 km/h
			// gives 450 s, which shows as 7.
			if (overall.avgSpeed > 0) {
				temp = (int) (3600f / overall.avgSpeed) / 60;
			}
			avgPace.setText(String.valueOf(temp) + " "
					+ getString(R.string.PaceKilometers));
		} else {
			distance.setText(df.format(overall.totalDistance)
					+ " " + getString(R.string.MilesSh));

			avgSpeed.setText(df.format(overall.avgSpeed) + " "
					+ getString(R.string.MilesPerHour));

			maxDistance.setText(df.format(overall.maxDistance)
					+ " " + getString(R.string.MilesSh));

			height.setText(String.valueOf(Math.round(user.height)) + " "
					+ getString(R.string.InchesSh));

			weight.setText(df.format(user.weight) + " "
					+ getString(R.string.PoundsSh));

			// Convert average speed into minutes per mile
			int temp = 0;
			// Same whole-minute pace as the kilometer branch, per mile.
			if (overall.avgSpeed > 0) {
				temp = (int) (3600f / overall.avgSpeed) / 60;
			}

			avgPace.setText(String.valueOf(temp) + " "
					+ getString(R.string.PaceMiles));
		}
	}

	/**
	 * Formatting given number of seconds into HH:MM:SS format
	 * 
	 * @param total_time
	 *            Given time in seconds to convert into HH:MM:SS format
	 * @return string Formatted string in HH:MM:SS
	 */
	private String formatIntoHHMMSS(long total_time) {
		// For example, 3725 seconds gives "01:02:05". Hours are padded to two digits only; 100 or
		// more hours print in full.
		long hours = total_time / 3600;
		long remainder = total_time % 3600;
		long minutes = remainder / 60;
		long seconds = remainder % 60;

		return (hours < 10 ? "0" : "") + hours + ":"
				+ (minutes < 10 ? "0" : "") + minutes + ":"
				+ (seconds < 10 ? "0" : "") + seconds;
	}

	/**
	 * Asynchronous thread to run database operation in background and update
	 * information as soon as it finished the operation.
	 * 
	 */
	private class GetData extends AsyncTask<String, Void, String> {

		/**
		 * Getting Overall and User Information in background in order to avoid
		 * screen from slow down.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the fields are read back in onPostExecute on the UI thread.
			overall = db.getOverAll();

			user = db.getUserInformation();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Any failure while dismissing is swallowed so the views still get updated.
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {

			}

			/** In case user's preference unit is miles, convert units */
			if (mAppSettings.isKilometers() == false) {
				// Each load converts freshly fetched objects once, so the display code can treat
				// the values as already in miles.
				overall.convertToMiles();

				user.convertToMiles();
			}

			updateUserInformation();
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the load and dismissed in onPostExecute; true makes
			// the progress indeterminate.
			dialog = ProgressDialog.show(getActivity(), "",
					"Loading. Please wait...", true);
		}
	}
}
