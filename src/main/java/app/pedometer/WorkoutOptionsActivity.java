/*
 * Presents workout option checkboxes that take their state from PedometerSettings in onResume and
 * write each change straight back through a listener, so nothing is saved on exit. The built-in
 * music and auto-start music boxes are coupled: auto music can stay on only while the built-in
 * player is on. Tapping the voice feedback row opens VoiceFeedbackActivity with a slide
 * transition. Tapping the low power description opens an explanatory dialog. onStart and onStop
 * report the screen to Google Analytics.
 */
package app.pedometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class WorkoutOptionsActivity extends ActionBarActivity {

	// UI's
	private RelativeLayout voiceFeedback;
	private CheckBox buildInMusic;
	private CheckBox autoMusic;
	private CheckBox autoWorkout;
	private CheckBox liveSplits;
	private CheckBox liveMap;
	private CheckBox liveChart;
	private CheckBox trackRoute;
	private CheckBox nightMode;
	private CheckBox lowPower;
	private RelativeLayout lowPowerDesc;
	private RelativeLayout banner;

	// Classes
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Wraps the default SharedPreferences; every checkbox listener writes through it as soon as a
	 * box changes.
	 */
	private PedometerSettings mAppSettings;

	// Other
	private SharedPreferences mSettings;
	private ActionBar actionBar;
	private final String googleAnalyticsKey = "UA-00000000-0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_options_activity);

		// Init Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker made from this key is used in onStart to send the screen view, and onCreate
		// always runs before onStart.
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		// Init ui's
		voiceFeedback = (RelativeLayout) findViewById(R.id.speak);
		buildInMusic = (CheckBox) findViewById(R.id.buildInMusic);
		autoMusic = (CheckBox) findViewById(R.id.autoMusicCkeck);
		autoWorkout = (CheckBox) findViewById(R.id.autoWorkoutCkeck);
		liveSplits = (CheckBox) findViewById(R.id.enableSplits);
		liveChart = (CheckBox) findViewById(R.id.enableCharts);
		liveMap = (CheckBox) findViewById(R.id.enableMap);
		trackRoute = (CheckBox) findViewById(R.id.enableTrackRoute);
		nightMode = (CheckBox) findViewById(R.id.enableNightMode);
		lowPower = (CheckBox) findViewById(R.id.enableLowPower);
		lowPowerDesc = (RelativeLayout) findViewById(R.id.lowPowerLayout);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);

		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.WorkoutOptions));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Init Shared Preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Must exist before onResume restores the boxes, because both the restore and every
		// listener call into it.
		mAppSettings = new PedometerSettings(mSettings);

		// Init AdMob
		new AdMobModel(this, banner);

		// Events
		voiceFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent newIntent = new Intent(WorkoutOptionsActivity.this,
						VoiceFeedbackActivity.class);
				startActivity(newIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// Turning the built-in player off also turns auto music off, in settings and on screen.
		// autoMusic.setChecked(false) fires that box's own listener, which stores false a second
		// time. Turning the player on leaves auto music as it was.
		buildInMusic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setBuildInMusicPlayer(isChecked);
						if (!isChecked) {
							mAppSettings.setStartMusic(isChecked);
							autoMusic.setChecked(isChecked);
						}
					}
				});

		autoMusic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning auto music on forces the built-in player on.
						// buildInMusic.setChecked(true) re-enters the listener above, which only
						// stores true again. Turning auto music off leaves the player setting
						// alone.
						if (isChecked) {

							mAppSettings.setBuildInMusicPlayer(isChecked);
							buildInMusic.setChecked(isChecked);
						}
						mAppSettings.setStartMusic(isChecked);
					}
				});

		autoWorkout
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setAutoWorkoutStart(isChecked);
					}
				});

		// LiveUpdate
		liveSplits
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setActivityDisplayLiveSplits(isChecked);
					}
				});

		liveMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mAppSettings.setActivityDisplayLiveMap(isChecked);
			}
		});

		liveChart
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						mAppSettings.setActivityDisplayLiveChart(isChecked);
					}
				});

		// Track Route
		trackRoute
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setActivityTrackRoute(isChecked);
					}
				});

		// Night Mode
		nightMode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setActivityNightMode(isChecked);
					}
				});

		// Low Power
		lowPower
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppSettings.setActivityLowPower(isChecked);
					}
				});

		// Low Power alert
		lowPowerDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				displayLowPowerAlert();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Treats the action bar up arrow as the back key, so the screen closes with the same
			// slide-free back behaviour.
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Displays low power alert
	 */
	private void displayLowPowerAlert() {
		// Builds a new dialog from the alert style and layout on each tap. Its close button only
		// dismisses it and changes no setting.
		final Dialog onDialog = new Dialog(this, R.style.AlertDialog);
		onDialog.setContentView(R.layout.workout_options_power_alert);
		Button close = (Button) onDialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialog.dismiss();
			}
		});
		onDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores every box each time the screen returns, including on return from
		// VoiceFeedbackActivity. setChecked fires a listener only when the state changes, and the
		// listener then writes back the value just read. buildInMusic is restored first. If
		// turning it off fires its listener, that listener also stores auto music as off before
		// the next line reads it, so both boxes end unchecked.
		buildInMusic.setChecked(mAppSettings.getBuildInMusicPlayer());
		autoMusic.setChecked(mAppSettings.getStartMusic());
		autoWorkout.setChecked(mAppSettings.getAutoWorkoutStart());
		liveSplits.setChecked(mAppSettings.getActivityDisplayLiveSplits());
		liveMap.setChecked(mAppSettings.getActivityDisplayLiveMap());
		liveChart.setChecked(mAppSettings.getActivityDisplayLiveChart());
		trackRoute.setChecked(mAppSettings.getActivityTrackRoute());
		lowPower.setChecked(mAppSettings.getActivityLowPower());
		nightMode.setChecked(mAppSettings.getActivityNightMode());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Register Screen View
		EasyTracker.getInstance().activityStart(this);
		// Screen views are sent under this fixed path name, separate from the EasyTracker start
		// and stop calls.
		mGaTracker.sendView("/WorkoutOptionsActivity");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
