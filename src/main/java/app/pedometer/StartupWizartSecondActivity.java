/*
 * Second step of the startup wizard: it loads the stored user into the name, sex, height and
 * weight fields, validates what the user enters and writes it back to the database. When the
 * settings are not in kilometers, height and weight are shown in inches and pounds and converted
 * back to centimeters and kilograms before saving. A successful save also derives running and
 * walking step lengths from height and sex and stores them with the weight in PedometerSettings.
 * It then finishes and opens the third step, while Back and Up reopen the first step.
 */
package app.pedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.UserModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StartupWizartSecondActivity extends ActionBarActivity {

	// Google Analytics - Tracker ID
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";

	// User
	private UserModel user = null;

	// Controls
	private Button save;
	/**
	 * Position 0 is male and any other position is female; the sex listener copies this into
	 * isMale, which saveSelections reads.
	 */
	private Spinner sex;
	/**
	 * Position 0 selects metric and position 1 imperial, matching the order of UnitsArray.
	 */
	private Spinner units;
	private EditText name;
	private EditText height;
	private EditText weight;
	private TextView heightUnits;
	private TextView weightUnits;
	private RelativeLayout banner;
	private DatabaseHandler db;

	// Selected sex
	private boolean isMale = true;

	// Step length constants
	private final float walkingConstantMen = 0.415f;
	private final float walkingConstantFemale = 0.413f;
	/**
	 * Each constant multiplies the metric height in centimeters. For example, a 170 cm male gets a
	 * walking step of 170 * 0.415 = 70.55 and a running step of 170 * 0.675 = 114.75, in the same
	 * unit as the height.
	 */
	private final float runningConstantMen = 0.675f;
	private final float runningConstantFemale = 0.673f;

	// App settings
	private PedometerSettings mAppSettings;

	// Settings
	SharedPreferences mSettings;

	// Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	// Action bar
	private ActionBar actionBar;

	// Helpers: always a point, as Float.valueOf in saveSelections reads the weight back
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	// On create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_wizart_second_activity);

		// Initialize tracker
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker is created here because onStart and the save handler both send through
		// mGaTracker.
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		save = (Button) findViewById(R.id.save);
		sex = (Spinner) findViewById(R.id.sex);
		units = (Spinner) findViewById(R.id.units);
		name = (EditText) findViewById(R.id.name);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		heightUnits = (TextView) findViewById(R.id.heightUnits);
		weightUnits = (TextView) findViewById(R.id.weightUnits);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);

		// Action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.StartupWizard));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// AdMob
		new AdMobModel(this, banner);

		// The handler must exist before initializeSelections and updateSelections, which read the
		// user from it.
		db = new DatabaseHandler(this);

		// Adapters
		ArrayAdapter<CharSequence> adapterSex = ArrayAdapter.createFromResource(this, R.array.SexArray,
				android.R.layout.simple_spinner_item);
		adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> adapterUnits = ArrayAdapter.createFromResource(this, R.array.UnitsArray,
				android.R.layout.simple_spinner_item);
		adapterUnits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Adapters are attached before initializeSelections so that its setSelection calls have
		// items to select.
		units.setAdapter(adapterUnits);
		sex.setAdapter(adapterSex);

		// Settings
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mAppSettings = new PedometerSettings(mSettings);

		// Needs db and mAppSettings, so it must run after both are created.
		initializeSelections();

		sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the selected position.
				if (arg2 == 0) {
					isMale = true;
				} else {
					isMale = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					// updateSelections then reloads the stored user and rewrites height and weight
					// in the chosen units, which replaces any unsaved edits in those two fields.
					mAppSettings.setMetric("metric");
				} else if (arg2 == 1) {
					mAppSettings.setMetric("imperial");
				}

				updateSelections();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// On a failed validation, saveSelections has already marked the bad fields with
				// errors, and the screen stays open.
				if (saveSelections()) {
					// Google Analytics
					mGaTracker.sendEvent("ui_action", "button_press", "next screen startup wizart2", 1L);

					// This step removes itself before opening the next one, so the third step has
					// to start it again explicitly to go back.
					finish();
					showToast(getString(R.string.ProfileChangesSaved));

					// Start next activity
					Intent intent = new Intent(getBaseContext(), StartupWizartThirdActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
	}

	// On options item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:

			// Up closes this step and starts a fresh first step instead of relying on the back
			// stack.
			finish();

			// Return to previous activity
			Intent intent = new Intent(getBaseContext(), StartupWizartFirstActivity.class);
			startActivity(intent);

			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	// On start
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);

		// A screen view is sent on each start, so it is sent again whenever the activity returns
		// to the foreground.
		mGaTracker.sendView("/StartupWizart2 - Activity");
	}

	// On stop
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	// Update selections
	private void updateSelections() {
		// The database holds metric values, which are converted only for display. For example, 180
		// cm becomes 70.87, rounded to 71 in, and 80 kg becomes 176.37 lb.
		user = db.getUserInformation();

		// Metric text and labels are written first and are overwritten only in the imperial case.
		units.setSelection(0); // default is metric units
		height.setText(String.valueOf(user.height));
		weight.setText(df.format(user.weight));
		heightUnits.setText(getString(R.string.CentimetersSh));
		weightUnits.setText(getString(R.string.KilogramsSh));

		if (!mAppSettings.isKilometers()) {
			units.setSelection(1);
			height.setText(String.valueOf(Math.round(user.height * 0.393701)));
			weight.setText(df.format(user.weight * 2.20462));
			heightUnits.setText(getString(R.string.InchesSh));
			weightUnits.setText(getString(R.string.PoundsSh));
		}
	}

	// Initialize selections
	private void initializeSelections() {
		// Runs once from onCreate and, unlike updateSelections, also fills in the name and sex
		// from the stored user.
		user = db.getUserInformation();

		units.setSelection(0); // default is metric units
		sex.setSelection(0); // default is male.
		name.setText(user.name);
		height.setText(String.valueOf(user.height));
		weight.setText(df.format(user.weight));

		if (!mAppSettings.isKilometers()) {
			units.setSelection(1);
			height.setText(String.valueOf(Math.round(user.height * 0.393701)));
			weight.setText(df.format(user.weight * 2.20462));
			heightUnits.setText(getString(R.string.InchesSh));
			weightUnits.setText(getString(R.string.PoundsSh));
		}

		// Position 1 of the sex spinner means female.
		if (!user.isMale) {
			sex.setSelection(1);
		}
	}

	// Save selections
	private boolean saveSelections() {
		// Both range checks always run, so the height and weight fields can show errors at the
		// same time.
		boolean result = true;
		String userName = name.getText().toString();
		// Empty or non-numeric text parses to 0, which is below every minimum and so fails the
		// check. Height must be a whole number: "180.5" also becomes 0.
		int userHeight = tryParseInt(height.getText().toString());
		float userWeight = tryParseFloat(weight.getText().toString());
		int sex = (isMale) ? 1 : 0;
		// Metric limits are 100 to 250 cm and 30 to 200 kg, both inclusive.
		int minHeight = 100;
		int maxHeight = 250;
		float minWeight = 30;
		float maxWeight = 200;

		if (!mAppSettings.isKilometers()) { // in inches
			// Imperial limits are 40 to 100 in and 65 to 450 lb.
			minHeight = 40;
			maxHeight = 100;
			minWeight = 65;
			maxWeight = 450;
		}

		// Check for user height
		if (userHeight < minHeight || userHeight > maxHeight) {
			if (!mAppSettings.isKilometers()) {
				height.setError(getString(R.string.HeightErrorMsgInches));
				result = false;
			} else {
				height.setError(getString(R.string.HeightErrorMsgCm));
				result = false;
			}
		}

		// Check for user weight
		if (userWeight < minWeight || userWeight > maxWeight) {
			if (!mAppSettings.isKilometers()) {
				weight.setError(getString(R.string.WeightErrorMsgPounds));
				result = false;
			} else {
				weight.setError(getString(R.string.WeightErrorMsgKg));
				result = false;
			}
		}

		// If all fields are ok (user's inserted everything corectly) then save to database
		if (result == true) {
			if (!mAppSettings.isKilometers()) {
				// For example, 72 in becomes round(182.88) = 183 cm, and 150 lb becomes about
				// 68.04 kg.
				userHeight = Math.round(userHeight * 2.54f);
				userWeight = userWeight * 0.453592f;
			}

			// user.id and user.image come from the user loaded most recently by
			// initializeSelections or updateSelections.
			db.updateUser(user.id, userName, sex, userHeight, userWeight, user.image);

			// The step lengths and the weight passed to setWeight are always metric, because any
			// imperial input was converted above.
			if (isMale) { // Male
				mAppSettings.setStepLengthRunning(userHeight * runningConstantMen);
				mAppSettings.setStepLengthWalking(userHeight * walkingConstantMen);
			} else { // Female
				mAppSettings.setStepLengthRunning(userHeight * runningConstantFemale);
				mAppSettings.setStepLengthWalking(userHeight * walkingConstantFemale);
			}

			// Set the weight value to be used for caloric consumption calculation
			mAppSettings.setWeight(userWeight);
		}

		return result;
	}

	// Try parse to int
	private int tryParseInt(String value) {
		// Returns 0 when the text does not parse, and callers treat 0 as out of range.
		int result = 0;

		try {
			result = Integer.valueOf(value);
		} catch (NumberFormatException nfe) {
		}

		return result;
	}

	// Try parse to float
	private float tryParseFloat(String value) {
		// Returns 0 when the text does not parse. Float.valueOf expects a point as the decimal
		// separator, which the Locale.US formatter writes.
		float result = 0;

		try {
			result = Float.valueOf(value);
		} catch (NumberFormatException nfe) {
		}

		return result;
	}

	// Show toast message
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// On physical back button pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the first step explicitly; other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

			// Return to previous activity
			Intent intent = new Intent(getBaseContext(), StartupWizartFirstActivity.class);
			startActivity(intent);
		}

		// Returning true for Back consumes the key, so the default back handling does not also
		// run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
