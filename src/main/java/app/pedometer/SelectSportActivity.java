/*
 * Lets the user choose walking or running as the sport. Tapping either layout stores that choice
 * through a PedometerSettings wrapper over the default shared preferences, then finishes with
 * RESULT_OK. The chosen sport is not put in the result, so the caller must read it back from
 * settings. Each start also reports a screen view to Google Analytics.
 */
package app.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class SelectSportActivity extends ActionBarActivity {

	// Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	
	private RelativeLayout walking, running, banner;
	private SharedPreferences mSettings;
	private PedometerSettings mPedometerSettings;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sport_activity);
		
		// Get a tracker object.
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		walking = (RelativeLayout) findViewById(R.id.walkingLayout);
		running = (RelativeLayout) findViewById(R.id.runningLayout);
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.SelectSport));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Get the shared preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both click handlers write through this wrapper before finishing, so onCreate must set it
		// up before any tap can arrive.
		mPedometerSettings = new PedometerSettings(mSettings);
		
		// Load Ad
		new AdMobModel(this, banner);
		
		walking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPedometerSettings.setWalking();
				Intent returnIntent = new Intent();
				// The intent carries no extras; RESULT_OK only signals that a sport was stored.
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

		running.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPedometerSettings.setRunning();
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts as back, so the activity finishes without setResult and the caller
		// gets RESULT_CANCELED.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The view is sent on every start, so coming back to this screen counts again.
		EasyTracker.getInstance().activityStart(this);
		// GA
		mGaTracker.sendView("/SelectSport - Activity");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
