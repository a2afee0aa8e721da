/*
 * Final startup wizard step: it shows a banner and a finish button. The button clears the wizard
 * flag in PedometerSettings and closes the activity without starting anything new. Up and Back
 * close this step and explicitly start the second step again, because the second step finished
 * itself before it opened this one. The start and stop of the activity are reported to analytics,
 * and each start sends a screen view.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class StartupWizartThirdActivity extends ActionBarActivity {

	// Google Analytics - Tracker ID
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	private Button finish;
	private RelativeLayout banner;

	// App settings
	private PedometerSettings mAppSettings;

	// Settings
	private SharedPreferences mSettings;

	// Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	// Action bar
	private ActionBar actionBar;

	// On create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_wizart_third_activity);

		// Initialize tracker
		mGaInstance = GoogleAnalytics.getInstance(this);
		// Created in onCreate so the tracker is ready before onStart sends the view.
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		finish = (Button) findViewById(R.id.finish);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);

		// Action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.StartupWizard));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Settings
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The settings wrapper has to exist before the finish button can clear the wizard flag.
		mAppSettings = new PedometerSettings(mSettings);

		// AdMob
		new AdMobModel(this, banner);

		finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The flag is written before finish, so it is already stored when the activity
				// closes.
				mAppSettings.setStartUpWizzart(false);
				finish();
			}
		});
	}

	// On options item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:

			// Up closes this step and starts a new second step, which reloads the saved profile
			// into its fields.
			finish();

			// Return to previous activity
			Intent intent = new Intent(getBaseContext(), StartupWizartSecondActivity.class);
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

		mGaTracker.sendView("/StartupWizart3 - Activity");
	}

	// On stop
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}
	
	// On physical back button pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the second step; other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

			// Return to previous activity
			Intent intent = new Intent(getBaseContext(), StartupWizartSecondActivity.class);
			startActivity(intent);
		}

		// Back is consumed here so the default handling does not also close the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
