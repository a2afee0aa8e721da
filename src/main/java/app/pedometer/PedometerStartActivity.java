/*
 * Runs a live step-counting workout screen. It starts and binds StepService, turns the service's
 * callbacks into messages handled on mHandler, and keeps workoutData (steps, distance, speed,
 * calories, splits, route) up to date. A self-reposting one-second Runnable drives the clock, goal
 * progress, widget broadcasts, time-based voice feedback and the step-frequency chart, while
 * distance messages drive splits and distance-based feedback. Start, pause, resume and stop share
 * isRunning, isPause, startTime and timeWhenStopped, so they must run in that order. A built-in
 * shuffle player with playlists and search runs alongside, and stopWorkout hands workoutData to
 * the results screen.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.pedometer.charts.LiveStepFreqBarChart;
import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.MusicRunningModel;
import app.pedometer.models.PedometerStartModel;
import app.pedometer.services.GPS;
import app.pedometer.services.IGPSActivity;
import app.pedometer.services.StepService;
import app.pedometer.services.WorkoutSpeakHelper;
import app.pedometer.widget.WidgetProviderLargeBlack;
import app.pedometer.widget.WidgetProviderLargeWhite;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IGPSActivity so the GPS helper can deliver positions through locationChanged and ask
 * for the location-settings prompt through displayGPSSettingsDialog.
 */
public class PedometerStartActivity extends ActionBarActivity implements
		IGPSActivity {

	/**
	 * Sentinel values for selectedMusic: NO_MUSIC_CODE means no source and ALL_MUSIC_CODE means
	 * every song found on the device; any other value is passed to
	 * DatabaseHandler.getPlaylistSongs as a playlist id.
	 */
	private final int							NO_MUSIC_CODE				= -500;
	private final int							ALL_MUSIC_CODE				= -501;
	/**
	 * Request code for SelectPlaylistActivity; onActivityResult only acts on results that carry
	 * this code.
	 */
	private final int							OPEN_MUSIC					= 100;

	// Start button
	private Button								start;

	// Pause button
	private Button								pause;

	// Textiew workout duration value
	private TextView							durationValue;

	// Textiew workout duration value in map page
	private TextView							durationValueMap;

	// Textiew distance value in map page
	private TextView							distanceValueMap;

	// TextView workout steps value
	private TextView							stepsValue;

	// TextView workout distance value
	private TextView							distanceValue;

	// TextView workout calories
	private TextView							caloriesValue;

	// TextView workout speed
	private TextView							speedValue;

	// TextView workout pace
	private TextView							paceValue;

	// TextView song name
	private TextView							songName;

	// ListView with songs
	private ListView							songList;

	// Edit text for find song
	private EditText							findSongEt;

	// Button play 1
	private Button								playBtn1;

	// Button play 2
	private Button								playBtn2;

	// Button next song
	private Button								nextSongBt;

	// Button previous song
	private Button								prevSongBt;

	// Button no music options
	private Button								noMusicBtn;

	// Button playlist options
	private Button								playlistBtn;

	// Button shuffle options
	private Button								shuffleBtn;

	// Button find song options
	private Button								findSongBtn;

	// Drawer layout
	private DrawerLayout						mDrawerLayout;

	// Frame layout
	private FrameLayout							drawerLayout;

	// Action Bar
	private ActionBar							actionBar;

	// Action Bar Toggle
	private ActionBarDrawerToggle				mDrawerToggle;

	// Workout progress RelativeLayout
	private RelativeLayout						progressLayout;

	// Workout progress textview
	private TextView							workoutProgressTxt;

	// Progress bar
	private ProgressBar							progressBar;

	// Status page
	private RelativeLayout						statusPage;

	// Map page
	private RelativeLayout						mapPage;

	// Splits page
	private RelativeLayout						splitPage;

	// Chart page
	private RelativeLayout						chartPage;

	// Layout for live chart
	private RelativeLayout						liveChartLayout;

	// TextView for slower splits
	private TextView							slowerSection;

	// TextView for faster splits
	private TextView							fasterSection;

	// TextView for distance split
	private TextView							currentSplitDistance;

	// Listview for splits
	private ListView							splitsListView;

	// Listview adapter for splits
	private ArrayAdapter<Long>					splitsAdapter;

	// Button map page
	private Button								mapPageBtn;

	// Button status page
	private Button								statusPageBtn;

	// Button splits page
	private Button								splitsPageBtn;

	// Button chart page
	private Button								chartPageBtn;

	// SharedPreferences
	private SharedPreferences					mSettings;

	// Pedometer Setting object
	private PedometerSettings					mAppSettings;

	// Media Player
	private MediaPlayer							mMediaPlayer;

	/**
	 * Current music source, read by initializeMusic and initializeSongList; with NO_MUSIC_CODE the
	 * song list stays empty and the play button opens showMusicDialog instead of playing.
	 */
	private int									selectedMusic				= ALL_MUSIC_CODE;

	/**
	 * Index into musicPlayed of the song now loaded; each play path sets it to the last index, and
	 * playPrevSong walks it back, stopping at 0.
	 */
	private int									songPosition				= 0;

	/**
	 * Which of the four pages below findDisplayPage should show; the page buttons and onResume set
	 * it before calling findDisplayPage.
	 */
	private int									currentDisplayPage			= 1;

	private final int							STATUS_PAGE					= 1;
	private final int							SPLIT_PAGE					= 2;
	private final int							CHART_PAGE					= 3;
	private final int							MAP_PAGE					= 4;

	/**
	 * musicPlaying turns true once a song has been prepared, even when playSong(false) leaves it
	 * unstarted; musicPause then tells playMusicButton whether to start or pause it.
	 */
	private boolean								musicPlaying				= false;
	private boolean								musicPause					= false;
	private boolean								nightMode					= false;
	private boolean								isKilometers				= true;
	private boolean								displayMap					= true;
	private boolean								displayMusicAction			= false;
	private boolean								displaySplits				= true;
	private boolean								displayChart				= false;
	private boolean								trackRoute					= true;
	private boolean								voiceFeedback				= true;
	private boolean								voiceFeedbackTimeBase		= true;
	/**
	 * isRunning tracks whether this screen has started StepService, isPause the paused state, and
	 * isStartPress whether Start was pressed, which turns the Start button into Stop. mQuitting
	 * picks the save variant in onPause, and fromOptions makes onResume reload settings after the
	 * options screen.
	 */
	private boolean								isRunning					= false;
	private boolean								isPause						= false;
	private boolean								isStartPress				= false;
	private boolean								mQuitting					= false;
	private boolean								fromOptions					= false;

	/**
	 * Song collections: musicAll holds every song of the current source, musicNotPlayed is the
	 * pool random picks are drawn from and removed from, musicPlayed is the history playPrevSong
	 * walks back through, and musicSearch holds search hits whose indices match the list rows
	 * while it is non-empty.
	 */
	private ArrayList<MusicRunningModel>		musicNotPlayed				= null;
	private ArrayList<MusicRunningModel>		musicPlayed					= null;
	private ArrayList<MusicRunningModel>		musicAll					= null;
	private ArrayList<MusicRunningModel>		musicSearch					= null;

	/**
	 * Row data for songsAdapter, one map per song with a single "name" key matching the adapter's
	 * from array; it is cleared and refilled but never replaced, so the adapter built in onCreate
	 * keeps seeing it.
	 */
	private ArrayList<HashMap<String, ?>>		songData					= new ArrayList<HashMap<String, ?>>();
	private SimpleAdapter						songsAdapter				= null;

	/**
	 * Stays null unless displayMap is set, in which case initializeMap fills it from the map
	 * fragment.
	 */
	private GoogleMap							mapView						= null;

	/**
	 * Marker for the latest position; locationChanged removes it before adding the new one, so
	 * only one current-position marker is on the map.
	 */
	private Marker								currentMarker				= null;

	private GPS									gps;

	private WorkoutSpeakHelper					speakHelper					= null;

	private PedometerStartModel					workoutData;

	/**
	 * Clock state for updateTimerThread, both in elapsedRealtime milliseconds. Pausing stores
	 * timeWhenStopped as startTime minus now, a negative elapsed time, and resuming sets startTime
	 * to now plus that value. Example: start at 10000 and pause at 70000 give -60000; resume at
	 * 100000 gives startTime 40000, so the next tick reads 60 seconds again.
	 */
	private long								startTime					= 0;
	private long								timeWhenStopped				= 0;

	/**
	 * Created with the activity, so updateTimerThread runs on the main thread and may touch views.
	 */
	private Handler								chronometerHandler			= new Handler();

	private String								distanceUnit				= "km";
	private LiveStepFreqBarChart				stepFreqChartBar			= null;

	/**
	 * Count of consecutive ticks on which the reported speed equals prevSpeedValue; after three
	 * such ticks the shown speed and pace drop to zero.
	 */
	private int									sameSpeedSecCount			= 0;
	private float								prevSpeedValue				= 0;

	/** Service that monitors our movement */
	private StepService							mService;

	/**
	 * One id shared by showNotification, updateNotification and removeNotification, so each call
	 * replaces or cancels the same notification.
	 */
	private final int							NOTIFICATION_ID				= 1010;
	private NotificationCompat.Builder			builder						= null;
	private IntentFilter						mIntentFilter;

	/**
	 * Message codes built in mCallback and switched on in mHandler; PACE_MSG is sent but handled
	 * as a no-op.
	 */
	final private int							STEPS_MSG					= 1;
	final private int							PACE_MSG					= 2;
	final private int							DISTANCE_MSG				= 3;
	final private int							SPEED_MSG					= 4;
	final private int							CALORIES_MSG				= 5;

	/**
	 * Registered in onPostCreate for phone-state and outgoing-call broadcasts. When the phone is
	 * ringing it pauses built-in music and shows play icons; nothing here resumes the music, so
	 * after the call it is resumed with the play button.
	 */
	private BroadcastReceiver					mIntentReceiver				= new BroadcastReceiver() {
																				@Override
																				public void onReceive(
																						Context context,
																						Intent intent) {

																					Bundle bundle = intent
																							.getExtras();
																					// A broadcast without extras carries no state to
																					// check.
																					if (bundle == null) {
																						return;
																					}

																					String state = bundle
																							.getString(TelephonyManager.EXTRA_STATE);

																					// Only the ringing state acts, and only if a song is
																					// playing and not already paused.
																					if (state != null
																							&& state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
																						if (musicPlaying
																								&& !musicPause
																								&& mMediaPlayer != null) {
																							mMediaPlayer
																									.pause();
																							musicPause = true;
																							if (nightMode)
																								playBtn1.setBackgroundResource(R.drawable.play_white);
																							else
																								playBtn1.setBackgroundResource(R.drawable.play_black);
																							// The second play button uses the black icon in both
																							// themes.
																							playBtn2.setBackgroundResource(R.drawable.play_black);
																						}
																					}

																				}
																			};

	/**
	 * Clock tick: computes the duration, queues itself one second later, then refreshes every
	 * time-driven value. It keeps running until removeCallbacks in pauseWorkout, stopWorkout,
	 * resetValues or onDestroy.
	 */
	private Runnable							updateTimerThread			= new Runnable() {
																				public void run() {
																					// Duration comes from the clock rather than from
																					// counting ticks, so late ticks do not make it
																					// drift; e.g. startTime 40000 and now 100500 give 60
																					// seconds.
																					long millis = SystemClock.elapsedRealtime()
																							- startTime;
																					long seconds = millis / 1000;
																					workoutData.duration = seconds;
																					// The next run is queued here, at the start of this
																					// one, so each tick schedules exactly one successor.
																					chronometerHandler
																							.postDelayed(
																									this,
																									1000);

																					// duration ++
																					workoutData.splitsModel.currentDuration++;
																					workoutData.splitsModel.currentDurationDisplayed++;

																					// Calculate Time based status
																					calculateTimeBasedStatus();

																					// Update progress bar
																					updateProgressBar();

																					// Update Wiget view
																					updateWidgetDuration();

																					// Time-based feedback only; isTimeToSpeakTimeBased
																					// decides from the elapsed seconds, while the
																					// distance-based variant is handled in mHandler.
																					if (voiceFeedback
																							&& voiceFeedbackTimeBase
																							&& speakHelper != null
																							&& speakHelper
																									.isTimeToSpeakTimeBased(seconds))
																						speakHelper
																								.sayTimeBased(
																										buildSpeakMsg(),
																										seconds);

																					// Speed arrives only through SPEED_MSG, so an
																					// unchanged value is treated as stale. Example: with
																					// prevSpeedValue already 5.2, three more ticks at
																					// 5.2 raise the count to 3 and show zero speed and
																					// pace; the count keeps rising while the speed stays
																					// 0 and resets when a different value arrives.
																					if (workoutData.speed == prevSpeedValue) {
																						sameSpeedSecCount++;
																						if (sameSpeedSecCount >= 3) {
																							workoutData.speed = 0;
																							workoutData
																									.formatSpeed(PedometerStartActivity.this);
																							workoutData
																									.formatPace(PedometerStartActivity.this);
																							speedValue
																									.setText(workoutData.speedStr);
																							paceValue
																									.setText(workoutData.paceStr);
																						}
																					} else
																						sameSpeedSecCount = 0;

																					prevSpeedValue = workoutData.speed;

																					// Records the current speed once per second into the
																					// speed zones.
																					workoutData
																							.addToSpeedZone(workoutData.speed);

																					// The frequency lists act as fixed-length sliding
																					// windows: one value is appended and the oldest
																					// removed per tick, so they keep the size they were
																					// created with and the chart gets the same number of
																					// bars each time.
																					workoutData
																							.calculateStepFreq();
																					workoutData.stepFreqValues
																							.add(workoutData.stepFreq);
																					workoutData.stepFreqValues
																							.remove(0);

																					workoutData.avgStepFreqValues
																							.add(workoutData.avgStepFreq);
																					workoutData.avgStepFreqValues
																							.remove(0);

																					// The chart is redrawn only while its layout is
																					// visible, though the windows keep advancing in the
																					// background.
																					if (stepFreqChartBar != null
																							&& liveChartLayout
																									.getVisibility() == View.VISIBLE)
																						stepFreqChartBar
																								.updateChart(
																										workoutData.stepFreqValues,
																										workoutData.avgStepFreqValues);

																				}
																			};

	/**
	 * Initialization of background service which we use in order for it to
	 * count steps for us.
	 */
	private ServiceConnection					mConnection					= new ServiceConnection() {
																				// Runs after bindService completes: takes the
																				// service instance from the binder, registers
																				// mCallback so its updates reach mHandler, and has
																				// it reload settings.
																				public void onServiceConnected(
																						ComponentName className,
																						IBinder service) {
																					mService = ((StepService.StepBinder) service)
																							.getService();
																					mService.registerCallback(mCallback);
																					mService.reloadSettings();
																				}

																				public void onServiceDisconnected(
																						ComponentName className) {
																					// Android calls this when the connection is lost,
																					// not on unbind; clearing mService makes resetValues
																					// and stopStepService take their non-service paths.
																					mService = null;
																				}
																			};

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: settings are read before workoutData and GPS are built, GPS before
		// initializeMap (which reads its last location), and initializeSplits before
		// initializeStatusUI, whose theme code uses the splits list view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_start_activity);

		// Initialization of layout components
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout = (FrameLayout) findViewById(R.id.drawer);
		start = (Button) findViewById(R.id.start);
		pause = (Button) findViewById(R.id.pause);
		durationValue = (TextView) findViewById(R.id.duration);
		durationValueMap = (TextView) findViewById(R.id.durationMap);
		distanceValueMap = (TextView) findViewById(R.id.distanceMap);
		stepsValue = (TextView) findViewById(R.id.steps);
		distanceValue = (TextView) findViewById(R.id.distance);
		caloriesValue = (TextView) findViewById(R.id.calories);
		speedValue = (TextView) findViewById(R.id.speed);
		paceValue = (TextView) findViewById(R.id.pace);
		songName = (TextView) findViewById(R.id.song_name);
		songList = (ListView) findViewById(R.id.songList);
		findSongEt = (EditText) findViewById(R.id.searchSongName);
		playBtn1 = (Button) findViewById(R.id.play1);
		playBtn2 = (Button) findViewById(R.id.play2);
		nextSongBt = (Button) findViewById(R.id.next);
		prevSongBt = (Button) findViewById(R.id.previous);
		noMusicBtn = (Button) findViewById(R.id.noMusic);
		playlistBtn = (Button) findViewById(R.id.playlist);
		shuffleBtn = (Button) findViewById(R.id.suffle);
		findSongBtn = (Button) findViewById(R.id.searchSong);
		statusPage = (RelativeLayout) findViewById(R.id.status_page);
		mapPage = (RelativeLayout) findViewById(R.id.map_page);
		splitPage = (RelativeLayout) findViewById(R.id.split_page);
		chartPage = (RelativeLayout) findViewById(R.id.chart_page);
		liveChartLayout = (RelativeLayout) findViewById(R.id.live_chart);
		workoutProgressTxt = (TextView) findViewById(R.id.workoutProgress);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressBar = (ProgressBar) findViewById(R.id.workout_progressBar);
		mapPageBtn = (Button) findViewById(R.id.mapPageBtn);
		statusPageBtn = (Button) findViewById(R.id.statusPageBtn);
		splitsPageBtn = (Button) findViewById(R.id.splitsPageBtn);
		chartPageBtn = (Button) findViewById(R.id.chartPageBtn);

		// Set drawer layout
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Set Action bar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Set Action bar toggle
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(getString(R.string.AppName));
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				actionBar.setTitle(getString(R.string.Music));
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};

		// The toggle listens to the drawer so its icon and the titles set above follow opening and
		// closing.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Initialization of SharedPreferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Settings are read once here; onResume rereads night mode, voice feedback, splits and
		// chart after the options screen, but not units, map or route tracking.
		mAppSettings = new PedometerSettings(mSettings);
		isKilometers = mAppSettings.isKilometers();
		displayMap = mAppSettings.getActivityDisplayLiveMap();
		displaySplits = mAppSettings.getActivityDisplayLiveSplits();
		displayChart = mAppSettings.getActivityDisplayLiveChart();
		trackRoute = mAppSettings.getActivityTrackRoute();
		nightMode = mAppSettings.getActivityNightMode();
		voiceFeedback = mAppSettings.getVoiceFeedback();
		voiceFeedbackTimeBase = mAppSettings.isFeedbackBasedOnTime();

		// The model takes the unit choice and the step length configured for the pedometer.
		workoutData = new PedometerStartModel(this, isKilometers, mAppSettings.getStepLengthPedometer());
		// Workout is a running or a walking one
		workoutData.exersiceIsRunning = mAppSettings.isRunning();

		// GPS is created only when positions are needed; with displayMap set it exists, which
		// initializeMap relies on.
		if (trackRoute || displayMap)
			gps = new GPS(this, isKilometers, mAppSettings.getActivityLowPower());

		// Activity data
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Goal mode is on unless the caller sends is_basic true or omits it; the workout then
			// also needs a goal parameter and a nonzero target.
			workoutData.isGoal = !extras.getBoolean("is_basic", true);
			selectedMusic = extras.getInt("music_code", ALL_MUSIC_CODE);
			if (workoutData.isGoal) {
				// Activate goal workout
				workoutData.goalModel.goalParameter = extras.getInt("goal_parameter", 0);
				// A zero parameter means no goal type was chosen.
				if (workoutData.goalModel.goalParameter == 0)
					workoutData.isGoal = false;
				else {
					workoutData.goalModel.goalValue1 = extras.getLong("goal_value1", 0);
					// 50 - distance within a duration goal
					if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_DISTANCE_DURATION)
						workoutData.goalModel.goalValue2 = extras.getLong("goal_value2", 0);
					// A zero target turns the goal off, which also keeps updateProgressBar from
					// dividing by zero.
					if (workoutData.goalModel.goalValue1 == 0)
						workoutData.isGoal = false;
					if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_DISTANCE_DURATION
							&& workoutData.goalModel.goalValue1 == 0
							&& workoutData.goalModel.goalValue2 == 0)
						workoutData.isGoal = false;
				}
			}
		} else {
			// Launched without extras, e.g. from the notification's intent, the screen runs a
			// basic workout with all device music.
			workoutData.isGoal = false;
			selectedMusic = ALL_MUSIC_CODE;
		}

		// Display workout goal info (progress bar)
		if (workoutData.isGoal) {
			progressLayout.setVisibility(View.VISIBLE);
			updateProgressBar();
		} else {
			progressLayout.setVisibility(View.GONE);
			// Without a goal, goalModel is dropped; code reading it checks isGoal first.
			workoutData.goalModel = null;
		}

		// Set distance unit string
		if (!isKilometers)
			distanceUnit = "ml";

		// Initialization of built in music player
		if (mAppSettings.getBuildInMusicPlayer()) {
			// Initialize list for songs
			songsAdapter = new SimpleAdapter(this, songData, R.layout.running_song_row, new String[] { "name" },
					new int[] { R.id.name });
			// The built-in player shows songData and loads the songs off the main thread via
			// InitialMusicOperation, which also prepares the first random song.
			songList.setAdapter(songsAdapter);

			// Retrieve songs, shuffle and get the first random song
			new InitialMusicOperation().execute();
		} else {
			((RelativeLayout) findViewById(R.id.musicLayout)).setVisibility(View.GONE);
			// Without the built-in player the music panel is hidden, the drawer locked shut, and
			// this flag keeps the external-player action visible in onPrepareOptionsMenu.
			displayMusicAction = true;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}

		// Initialize Map
		initializeMap();

		// Initialize Text Voice Feedback
		initializeVoiceFeedback();

		// Initialize Splits
		initializeSplits();

		// Intialize status UI
		initializeStatusUI();

		// For phone call control
		mIntentFilter = new IntentFilter();
		// Filter for mIntentReceiver, registered in onPostCreate.
		mIntentFilter.addAction("android.intent.action.PHONE_STATE");
		mIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");

		// Button Start
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same button starts the workout first and afterwards opens the stop
				// confirmation.
				if (!isStartPress)
					startWorkout();
				else
					stopWorkout();
			}
		});

		// Button Pause
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pausing needs a running, unpaused workout and resuming needs one that was
				// started and paused, so presses before Start do nothing.
				if (isRunning && !isPause) {
					pauseWorkout();
				} else if (isStartPress && isPause) {
					resumeWorkout();
				}
			}
		});

		// Button - map page
		mapPageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each page button records the target page and lets findDisplayPage swap
				// visibility.
				currentDisplayPage = MAP_PAGE;
				findDisplayPage();
			}
		});

		// Button - status page
		statusPageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDisplayPage = STATUS_PAGE;
				findDisplayPage();
			}
		});

		// Button - splits page
		splitsPageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDisplayPage = SPLIT_PAGE;
				findDisplayPage();
			}
		});

		// Button - chart page
		chartPageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDisplayPage = CHART_PAGE;
				findDisplayPage();
			}
		});

		// Edit text for search song
		findSongEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches only when the IME action label is "actionDone"; returning false leaves
				// the event to default handling.
				if (findSongEt.getImeActionLabel().equals("actionDone"))
					searchForSong();
				return false;
			}
		});

		// Button search for song
		findSongBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchForSong();
			}
		});

		// Button no music
		noMusicBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No-music mode: the player is stopped and released, and initializeSongList then
				// builds no rows because selectedMusic is NO_MUSIC_CODE, emptying the list.
				resetMediaPlayer();
				selectedMusic = NO_MUSIC_CODE;
				musicPlaying = false;
				songName.setText("");
				if (nightMode)
					playBtn1.setBackgroundResource(R.drawable.play_white);
				else
					playBtn1.setBackgroundResource(R.drawable.play_black);
				playBtn2.setBackgroundResource(R.drawable.play_black);
				initializeSongList();
				songsAdapter.notifyDataSetChanged();
				mDrawerLayout.closeDrawer(drawerLayout);
			}
		});

		// Button load playlist
		playlistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Music stops before the playlist picker opens; the chosen playlist arrives in
				// onActivityResult.
				resetMediaPlayer();
				musicPlaying = false;
				songName.setText("");
				if (nightMode)
					playBtn1.setBackgroundResource(R.drawable.play_white);
				else
					playBtn1.setBackgroundResource(R.drawable.play_black);
				playBtn2.setBackgroundResource(R.drawable.play_black);
				Intent i = new Intent(PedometerStartActivity.this, SelectPlaylistActivity.class);
				startActivityForResult(i, OPEN_MUSIC);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			}
		});

		// Button load shuffle options
		shuffleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shuffle reloads every song on the device and starts a random one.
				playMusic(ALL_MUSIC_CODE);
			}
		});

		// Button play 1 (play / pause)
		playBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first play button acts only with the built-in player enabled; the second
				// calls playMusicButton unconditionally.
				if (mAppSettings.getBuildInMusicPlayer())
					playMusicButton();
			}
		});

		// Button play 2 (play / pause)
		playBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMusicButton();
			}
		});

		// Button next song
		nextSongBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skipping works only while a song is playing. playNextSong needs a player that
				// has not yet been given a source, hence the new MediaPlayer before the call.
				if (musicPlaying && !musicPause) {
					resetMediaPlayer();
					mMediaPlayer = new MediaPlayer();
					playNextSong();
					// The completion listener reinstalls itself on every new player, so songs keep
					// following one another from the random pool.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							resetMediaPlayer();
							mMediaPlayer = new MediaPlayer();
							mMediaPlayer.setOnCompletionListener(this);
							playNextSong();
						}
					});
				}
			}
		});

		// Button previous song
		prevSongBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPrevSong();
			}
		});

		// Song on click
		songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions index musicSearch while it holds results and musicAll otherwise,
				// matching how initializeSongSearchList and initializeSongList fill the rows.
				resetMediaPlayer();
				mMediaPlayer = new MediaPlayer();
				try {
					if (musicSearch != null && musicSearch.size() > 0) {
						mMediaPlayer.setDataSource(musicSearch.get(position).path);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						musicPlaying = true;
						songName.setText(musicSearch.get(position).songName);
						// The picked song joins the history for playPrevSong but stays in
						// musicNotPlayed, so shuffle can still pick it later.
						musicPlayed.add(musicSearch.get(position));
						songPosition = musicPlayed.size() - 1;
					} else {
						mMediaPlayer.setDataSource(musicAll.get(position).path);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						musicPlaying = true;
						songName.setText(musicAll.get(position).songName);
						musicPlayed.add(musicAll.get(position));
						songPosition = musicPlayed.size() - 1;
					}

					// Hides the keyboard that the search field may have left open.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findSongEt.getWindowToken(), 0);

					if (nightMode)
						playBtn1.setBackgroundResource(R.drawable.pause_white);
					else
						playBtn1.setBackgroundResource(R.drawable.pause_black);
					playBtn2.setBackgroundResource(R.drawable.pause_black);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							resetMediaPlayer();
							mMediaPlayer = new MediaPlayer();
							mMediaPlayer.setOnCompletionListener(this);
							playNextSong();
						}
					});
				} catch (IllegalArgumentException e) {
					// A song that cannot be opened or prepared is only logged, and the drawer
					// still closes below.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDrawerLayout.closeDrawer(drawerLayout);
			}
		});
	}

	@Override
	protected void onResume() {
		// GPS restarts with the current low-power setting each time the screen returns.
		if (gps != null)
			gps.resumeGPS(mAppSettings.getActivityLowPower());

		// Whether the service runs comes from saved settings, so a recreated screen reattaches to
		// a running workout; the stored flag is cleared right after use and rewritten in onPause.
		isRunning = mAppSettings.isServiceRunning();

		// Start the service if this is considered to be an application start,
		// and we are not already running.
		if (!isRunning && mAppSettings.isNewStart() && isStartPress) {
			// A new service is started only for a new start after Start was pressed; otherwise a
			// running service is just rebound so its callbacks resume.
			startStepService();
			bindStepService();
		} else if (isRunning) {
			bindStepService();
		}
		mAppSettings.clearServiceRunning();

		// After Options reload settings
		if (fromOptions) {
			// Reset first so the reload runs once per trip to the options screen; after the page
			// changes below, splits views, voice intervals, page buttons and theme are set up
			// again with the new settings.
			fromOptions = false;

			// Reload general settings
			nightMode = mAppSettings.getActivityNightMode();
			voiceFeedback = mAppSettings.getVoiceFeedback();
			voiceFeedbackTimeBase = mAppSettings.isFeedbackBasedOnTime();

			// Status Pages
			// Display / undisplay splits
			if (displaySplits != mAppSettings.getActivityDisplayLiveSplits()) {
				displaySplits = mAppSettings.getActivityDisplayLiveSplits();
				if (displaySplits) {
					currentDisplayPage = SPLIT_PAGE;
					findDisplayPage();
				} else if (currentDisplayPage == SPLIT_PAGE) {
					currentDisplayPage = STATUS_PAGE;
					findDisplayPage();
				}
			}
			// Display / undisplay chart
			if (displayChart != mAppSettings.getActivityDisplayLiveChart()) {
				displayChart = mAppSettings.getActivityDisplayLiveChart();
				if (displayChart) {
					// The chart is rebuilt from scratch; turning it off drops the chart object so
					// updateTimerThread stops drawing into it.
					liveChartLayout.removeAllViews();
					displayChartView();
					currentDisplayPage = CHART_PAGE;
					findDisplayPage();
				} else {
					stepFreqChartBar = null;
					liveChartLayout.removeAllViews();
					if (currentDisplayPage == CHART_PAGE) {
						currentDisplayPage = STATUS_PAGE;
						findDisplayPage();
					}
				}
			}

			// Initialize Splits
			initializeSplits();

			// Initialize Text Voice Feedback
			initializeVoiceFeedback();

			// Intialize status UI
			initializeStatusUI();

		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// The binding is released while the screen is hidden; a started service keeps running and
		// onResume binds again.
		if (isRunning) {
			unbindStepService();
		}
		// After stopWorkout sets mQuitting the null-timestamp variant is saved; otherwise the
		// running flag is saved with a timestamp.
		if (mQuitting) {
			mAppSettings.saveServiceRunningWithNullTimestamp(isRunning);
		} else {
			mAppSettings.saveServiceRunningWithTimestamp(isRunning);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tick keeps reposting itself, so it is removed before views and the model go away.
		chronometerHandler.removeCallbacks(updateTimerThread);
		// The receiver, registered once in onPostCreate, stays registered while the screen is off,
		// since the music plays on until the player is reset below. The IllegalArgumentException
		// thrown if it was never registered is ignored.
		try {
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {
		}
		musicPlaying = false;
		resetMediaPlayer();
		if (gps != null)
			gps.stopGPS();
		// Text-to-speech is shut down only when voice feedback is on and a helper was created.
		if (voiceFeedback && speakHelper != null)
			speakHelper.shutdownTTS();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back closes the drawer first; with no workout running or paused it leaves the screen,
		// otherwise it goes through the same stop confirmation as the Stop button.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(drawerLayout);
		if (drawerOpen)
			mDrawerLayout.closeDrawer(drawerLayout);
		else if (!isRunning && !isPause)
			finish();
		else
			stopWorkout();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Registered here rather than in onResume, so it pairs with the unregister in onDestroy and
		// calls pause the music while the screen is off too.
		registerReceiver(mIntentReceiver, mIntentFilter);

		// Update Wiget view
		updateWidgetView();

		// Display Chart view
		if (displayChart) {
			// The live chart is built once the views exist; a configured auto start follows only
			// for an idle screen, so neither a running nor a paused workout is restarted.
			liveChartLayout.removeAllViews();
			displayChartView();
		}

		// Workout start
		if (!isRunning && !isPause && mAppSettings.getAutoWorkoutStart())
			startWorkout();

		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from the playlist screen counts, and only if it carries a "code";
		// that id becomes the source and playback starts at once.
		if (requestCode == OPEN_MUSIC && resultCode == RESULT_OK) {
			if (data.getExtras().containsKey("code")) {
				selectedMusic = data.getIntExtra("code", NO_MUSIC_CODE);
				playMusic(selectedMusic);
			}
		}
	}

	/**
	 * Called by GPS per fix: with tracking on, the point is appended to the route, and with the
	 * map on, the current marker is replaced and the newest route segment drawn.
	 */
	public void locationChanged(double longitude, double latitude) {
		if (trackRoute) {
			LatLng currentPosition = new LatLng(latitude, longitude);
			workoutData.gpsPoints.add(currentPosition);
		}
		if (displayMap) {
			if (currentMarker != null)
				currentMarker.remove();
			LatLng currentPosition = new LatLng(latitude, longitude);
			if (workoutData.exersiceIsRunning)
				currentMarker = mapView.addMarker(new MarkerOptions().position(currentPosition).title("Current position")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_end)));
			else
				currentMarker = mapView.addMarker(new MarkerOptions().position(currentPosition).title("Current position")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_end)));
			// Route drawing needs both the map and tracking, because the segment comes from
			// gpsPoints.
			if (trackRoute)
				updateActivityRoute();
		}
	}

	@Override
	public void displayGPSSettingsDialog() {
		// The prompt can be turned off in settings; its settings button opens the system location
		// settings.
		if (!mAppSettings.getDisplayGpsAlert())
			return;
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.gps_settings_alert);
		Button close = (Button) dialog.findViewById(R.id.close);
		Button settings = (Button) dialog.findViewById(R.id.settings);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pedometer_start_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content
		// view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(drawerLayout);
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);

		// The external music action stays visible only when the built-in player is off, as set
		// through displayMusicAction in onCreate.
		if (!displayMusicAction) {
			menu.findItem(R.id.action_music).setVisible(false);
			return super.onPrepareOptionsMenu(menu);
		}else
			return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;

		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.action_settings:
			// Set before leaving so onResume reloads the changed settings when the user returns.
			fromOptions = true;
			Intent i = new Intent(this, PedometerStartOptionsActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			return true;
		case R.id.action_music:
			// Opens the device's own music player.
			Intent music = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
			startActivity(music);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Save workout progress time based */
	private void calculateTimeBasedStatus() {
		// Duration str
		workoutData.durationStr = formatIntoHHMMSS(workoutData.duration);
		updateTimeBasedUi();
	}

	/** Update UI - time */
	private void updateTimeBasedUi() {
		if (isRunning && !isPause) {
			// Duration views change only while running and not paused.
			durationValue.setText(workoutData.durationStr);
			durationValueMap.setText(workoutData.durationStr);
		}
	}

	/** Update goal progress bar */
	private void updateProgressBar() {
		// Runs only while a goal is active and still undecided, so once goalComplete or goalFailed
		// is set the bar freezes and its announcement is spoken once. Percentages use long integer
		// division and are truncated.
		if (workoutData.isGoal && !workoutData.goalModel.goalComplete && !workoutData.goalModel.goalFailed) {
			boolean goalIsComplete = false;
			long percentege = 1;
			// Calculate percentage
			if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_DURATION) {
				// Duration goal
				percentege = workoutData.duration * 100 / workoutData.goalModel.goalValue1;
				// Duration goal in seconds; e.g. 450 s of an 1800 s target gives 25%.
				progressBar.setProgress((int) percentege);
				if (workoutData.goalModel.goalValue1 <= workoutData.duration)
					goalIsComplete = true;
			} else if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_DISTANCE) {
				// Distance goal
				long valueDi;
				if (!isKilometers) {
					// Distance is scaled by 1000 before comparison, so the target is in
					// thousandths of the distance unit; e.g. 2.5 becomes 2500, which against 5000
					// gives 50%.
					valueDi = (long) (workoutData.distance * 1000F);
				} else {
					valueDi = (long) (workoutData.distance * 1000F);
				}
				percentege = 100 * valueDi / workoutData.goalModel.goalValue1;
				progressBar.setProgress((int) percentege);
				if (workoutData.goalModel.goalValue1 <= valueDi)
					goalIsComplete = true;
			} else if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_DISTANCE_DURATION) {
				// value 1 - distance / value 2 - time
				long valueDi = (long) (workoutData.distance * 1000F);
				// Distance within a time limit: complete when the distance is reached by
				// goalValue2 seconds, failed when time runs out first. E.g. target 5000 within
				// 1800 s: 4000 at 1801 s fails, 5000 at 1700 s completes, and while neither holds
				// only the bar moves.
				percentege = 100 * valueDi / workoutData.goalModel.goalValue1;
				progressBar.setProgress((int) percentege);
				if (workoutData.duration <= workoutData.goalModel.goalValue2
						&& valueDi >= workoutData.goalModel.goalValue1)
					goalIsComplete = true;
				else if (workoutData.duration > workoutData.goalModel.goalValue2
						&& workoutData.goalModel.goalValue1 > valueDi)
					workoutData.goalModel.goalFailed = true;
			} else if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_CALORIES) {
				// Calories goal
				percentege = workoutData.calories * 100 / workoutData.goalModel.goalValue1;
				// Calories and steps compare raw counts; e.g. 2500 of 10000 steps gives 25%.
				progressBar.setProgress((int) percentege);
				if (workoutData.goalModel.goalValue1 <= workoutData.calories)
					goalIsComplete = true;
			} else if (workoutData.goalModel.goalParameter == workoutData.goalModel.GOAL_STEPS) {
				// Steps goal
				percentege = workoutData.steps * 100 / workoutData.goalModel.goalValue1;
				progressBar.setProgress((int) percentege);
				if (workoutData.goalModel.goalValue1 <= workoutData.steps)
					goalIsComplete = true;
			}
			// The outcome is applied once: completion sets the title and 100%, progress shows the
			// percentage, failure sets the failed title. Only the progress branch sends the
			// percentage to the widgets.
			if (!workoutData.goalModel.goalComplete && goalIsComplete && !workoutData.goalModel.goalFailed) {
				workoutData.goalModel.goalComplete = true;
				TextView progressTitle = (TextView) findViewById(R.id.workoutProgressText);
				progressTitle.setText(getString(R.string.GoalCompleted));
				workoutProgressTxt.setText("100%");
				// Voice feedback - Goal completed
				if (voiceFeedback && speakHelper != null)
					speakHelper.sayFreeText(getString(R.string.GoalCompleted));
			} else if (!workoutData.goalModel.goalComplete && !goalIsComplete && !workoutData.goalModel.goalFailed) {
				workoutProgressTxt.setText(percentege + "%");
				// Update wiget progress bar
				updateWidgetProgressBar((int) percentege);
			} else if (workoutData.goalModel.goalFailed) {
				TextView progressTitle = (TextView) findViewById(R.id.workoutProgressText);
				progressTitle.setText(getString(R.string.GoalFailed));
				// Voice feedback - Goal failed
				if (voiceFeedback && speakHelper != null)
					speakHelper.sayFreeText(getString(R.string.GoalFailed));
			}
		}
	}

	/** Voice feedback - Build msg */
	private String buildSpeakMsg() {
		// Builds the spoken summary from the enabled parts, each part after duration joined with a
		// "." separator; duration is whole minutes and distance and speed use one decimal ("#.#"),
		// converted with kmToMi for miles. Example: 754 s and 5 km in miles give "12" minutes then
		// "3.1" miles. With duration off the message begins with ".".
		String msg = "";
		DecimalFormat df = new DecimalFormat("#.#");
		if (mAppSettings.getDurationFeedback()) {
			int minutes = (int) (workoutData.duration / 60);
			msg = minutes + " " + getString(R.string.Minutes);
		}
		if (mAppSettings.getDistanceFeedback()) {
			float distanceTemp = workoutData.distance;
			String unit;
			if (isKilometers)
				unit = getString(R.string.Kilometers);
			else {
				unit = getString(R.string.Miles);
				distanceTemp = kmToMi(distanceTemp);
			}
			msg += "." + df.format(distanceTemp) + " " + unit;
		}
		if (mAppSettings.getSpeedFeedback()) {
			float speedTemp = workoutData.speed;
			String unit;
			if (isKilometers)
				unit = getString(R.string.KilometerPerHourFull);
			else {
				unit = getString(R.string.MilesPerHourFull);
				speedTemp = kmToMi(speedTemp);
			}
			msg += "." + df.format(speedTemp) + " " + unit;
		}
		if (mAppSettings.getCaloriesFeedback())
			msg += "." + workoutData.calories + " " + getString(R.string.Calories);
		if (mAppSettings.getStepsFeedback())
			msg += "." + workoutData.steps + " " + getString(R.string.Steps);
		return msg;
	}

	/** Intialize status UI */
	private void initializeStatusUI() {
		// Map page
		if (displayMap)
			mapPageBtn.setVisibility(View.VISIBLE);
		else
			mapPageBtn.setVisibility(View.GONE);
		// Splits page
		if (displaySplits)
			splitsPageBtn.setVisibility(View.VISIBLE);
		else
			splitsPageBtn.setVisibility(View.GONE);
		// Chart page
		if (displayChart)
			chartPageBtn.setVisibility(View.VISIBLE);
		else
			chartPageBtn.setVisibility(View.GONE);

		// Page buttons follow the display settings before the theme is applied; statusPageBtn is
		// not touched here.
		initializeUIMode();
	}

	/** Intialize UI mode */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initializeUIMode() {
		// Views are looked up on each call, which happens from onCreate and again from onResume
		// after the options screen; each themed view gets either the night or the day style.
		FrameLayout main = (FrameLayout) findViewById(R.id.content_frame);
		RelativeLayout musicLayout = (RelativeLayout) findViewById(R.id.musicLayout);
		TextView workoutProgressTitle = (TextView) findViewById(R.id.workoutProgressText);
		LinearLayout spec1 = (LinearLayout) findViewById(R.id.spec1);
		LinearLayout spec3 = (LinearLayout) findViewById(R.id.spec3);
		LinearLayout spec5 = (LinearLayout) findViewById(R.id.spec5);
		LinearLayout mapSpecs = (LinearLayout) findViewById(R.id.mapSpecs);
		LinearLayout splitHeader = (LinearLayout) findViewById(R.id.header);
		ImageView durationIcon = (ImageView) findViewById(R.id.durationIcon);
		ImageView stepsIcon = (ImageView) findViewById(R.id.stepsIcon);
		ImageView distanceIcon = (ImageView) findViewById(R.id.distanceIcon);
		ImageView caloriesIcon = (ImageView) findViewById(R.id.caloriesIcon);
		ImageView speedIcon = (ImageView) findViewById(R.id.speedIcon);
		ImageView paceIcon = (ImageView) findViewById(R.id.paceIcon);

		TextView durationTitle = (TextView) findViewById(R.id.durationTitle);
		TextView stepsTitle = (TextView) findViewById(R.id.stepsTitle);
		TextView distanceTitle = (TextView) findViewById(R.id.distanceTitle);
		TextView caloriesTitle = (TextView) findViewById(R.id.caloriesTitle);
		TextView speedTitle = (TextView) findViewById(R.id.speedTitle);
		TextView paceTitle = (TextView) findViewById(R.id.paceTitle);

		ImageView musicIcon = (ImageView) findViewById(R.id.musicIcon);

		TextView splitTitle = (TextView) findViewById(R.id.splitTitle);
		TextView splitDistance = (TextView) findViewById(R.id.splitDistance);

		// Night mode: dark backgrounds, white text and white icons.
		if (nightMode) {
			main.setBackgroundColor(getResources().getColor(R.color.backround));
			musicLayout.setBackgroundColor(getResources().getColor(R.color.gray));
			spec1.setBackgroundColor(getResources().getColor(R.color.lighterBackground));
			spec3.setBackgroundColor(getResources().getColor(R.color.lighterBackground));
			spec5.setBackgroundColor(getResources().getColor(R.color.lighterBackground));
			mapSpecs.setBackgroundColor(getResources().getColor(R.color.lighterBackground));
			splitHeader.setBackgroundColor(getResources().getColor(R.color.gray));
			pause.setBackgroundResource(R.drawable.button_pause_running_night);
			workoutProgressTitle.setTextAppearance(this, R.style.TitleWhite);
			workoutProgressTxt.setTextAppearance(this, R.style.TitleWhite);
			durationTitle.setTextAppearance(this, R.style.TitleWhite);
			stepsTitle.setTextAppearance(this, R.style.TitleWhite);
			distanceTitle.setTextAppearance(this, R.style.TitleWhite);
			caloriesTitle.setTextAppearance(this, R.style.TitleWhite);
			speedTitle.setTextAppearance(this, R.style.TitleWhite);
			paceTitle.setTextAppearance(this, R.style.TitleWhite);
			splitTitle.setTextAppearance(this, R.style.TitleWhite);
			durationValue.setTextAppearance(this, R.style.TitleWhiteBold);
			stepsValue.setTextAppearance(this, R.style.TitleWhiteBold);
			distanceValue.setTextAppearance(this, R.style.TitleWhiteBold);
			caloriesValue.setTextAppearance(this, R.style.TitleWhiteBold);
			speedValue.setTextAppearance(this, R.style.TitleWhiteBold);
			paceValue.setTextAppearance(this, R.style.TitleWhiteBold);
			durationValueMap.setTextAppearance(this, R.style.TitleWhiteBold);
			distanceValueMap.setTextAppearance(this, R.style.TitleWhiteBold);
			splitDistance.setTextAppearance(this, R.style.TitleWhiteBold);
			songName.setTextAppearance(this, R.style.NormalTextWhiteBold);
			musicIcon.setImageResource(R.drawable.music_white);
			durationIcon.setImageResource(R.drawable.duration_white);
			stepsIcon.setImageResource(R.drawable.step_white);
			distanceIcon.setImageResource(R.drawable.distance_white);
			caloriesIcon.setImageResource(R.drawable.calories_white);
			speedIcon.setImageResource(R.drawable.speed_white);
			paceIcon.setImageResource(R.drawable.pace_white);

			// The play icon follows the player's real state rather than musicPlaying.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				playBtn1.setBackgroundResource(R.drawable.pause_white);
			else
				playBtn1.setBackgroundResource(R.drawable.play_white);

			// Listview for splits
			if (displaySplits && workoutData.splitsModel != null && workoutData.splitsModel.splitsDisplayed != null) {
				// The split adapter is rebuilt with the row layout of the current theme;
				// splitsListView is set only when splits are enabled, which the guard above
				// matches.
				splitsAdapter = new SplitsArrayAdapter(this, workoutData.splitsModel.splitsDisplayed, isKilometers,
						nightMode);
				splitsListView.setAdapter(splitsAdapter);
			}

		} else {
			// Day mode mirrors the night branch with light colours, black text and blue icons.
			main.setBackgroundColor(getResources().getColor(R.color.lightGray));
			musicLayout.setBackgroundColor(getResources().getColor(R.color.white));
			spec1.setBackgroundColor(getResources().getColor(R.color.lighterGray));
			spec3.setBackgroundColor(getResources().getColor(R.color.lighterGray));
			spec5.setBackgroundColor(getResources().getColor(R.color.lighterGray));
			mapSpecs.setBackgroundColor(getResources().getColor(R.color.lighterGray));
			splitHeader.setBackgroundColor(getResources().getColor(R.color.lighterGray));
			pause.setBackgroundResource(R.drawable.button_pause_running);
			workoutProgressTitle.setTextAppearance(this, R.style.TitleBlack);
			workoutProgressTxt.setTextAppearance(this, R.style.TitleBlack);
			durationTitle.setTextAppearance(this, R.style.TitleBlack);
			stepsTitle.setTextAppearance(this, R.style.TitleBlack);
			distanceTitle.setTextAppearance(this, R.style.TitleBlack);
			caloriesTitle.setTextAppearance(this, R.style.TitleBlack);
			speedTitle.setTextAppearance(this, R.style.TitleBlack);
			paceTitle.setTextAppearance(this, R.style.TitleBlack);
			splitTitle.setTextAppearance(this, R.style.TitleBlack);
			durationValue.setTextAppearance(this, R.style.TitleBlackBold);
			stepsValue.setTextAppearance(this, R.style.TitleBlackBold);
			distanceValue.setTextAppearance(this, R.style.TitleBlackBold);
			caloriesValue.setTextAppearance(this, R.style.TitleBlackBold);
			speedValue.setTextAppearance(this, R.style.TitleBlackBold);
			paceValue.setTextAppearance(this, R.style.TitleBlackBold);
			durationValueMap.setTextAppearance(this, R.style.TitleBlackBold);
			distanceValueMap.setTextAppearance(this, R.style.TitleBlackBold);
			splitDistance.setTextAppearance(this, R.style.TitleBlackBold);
			songName.setTextAppearance(this, R.style.NormalTextBlackBold);
			musicIcon.setImageResource(R.drawable.music_black);
			durationIcon.setImageResource(R.drawable.duration_blue);
			stepsIcon.setImageResource(R.drawable.step_blue);
			distanceIcon.setImageResource(R.drawable.distance_blue);
			caloriesIcon.setImageResource(R.drawable.calories_blue);
			speedIcon.setImageResource(R.drawable.speed_blue);
			paceIcon.setImageResource(R.drawable.pace_blue);

			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				playBtn1.setBackgroundResource(R.drawable.pause_black);
			else
				playBtn1.setBackgroundResource(R.drawable.play_black);

			// Listview for splits
			if (displaySplits && workoutData.splitsModel != null && workoutData.splitsModel.splitsDisplayed != null) {
				splitsAdapter = new SplitsArrayAdapter(this, workoutData.splitsModel.splitsDisplayed, isKilometers);
				splitsListView.setAdapter(splitsAdapter);
			}
		}
	}

	/** Display chart view */
	private void displayChartView() {
		// Live Chart
		stepFreqChartBar = null;
		// Any old chart view is removed before a new chart is built from the current frequency
		// windows; the view is added only if execute produced one.
		liveChartLayout.removeAllViews();
		stepFreqChartBar = new LiveStepFreqBarChart(workoutData.stepFreqValues, workoutData.avgStepFreqValues);
		stepFreqChartBar.execute(this);
		if (stepFreqChartBar.mChartView != null) {
			stepFreqChartBar.mChartView.refreshDrawableState();
			liveChartLayout.addView(stepFreqChartBar.mChartView);
		}
	}

	/** Initialize map */
	private void initializeMap() {
		if (displayMap) {
			// MapsInitializer runs before BitmapDescriptorFactory is used for the markers.
			MapsInitializer.initialize(getApplicationContext());
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mapView);
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;
			mapView = mapFragment.getMap();

			// gps exists here because onCreate creates it whenever displayMap is set; without a
			// last known fix no marker or camera move is set up.
			Location currentLocation = gps.getLastKnownLocation();
			if (currentLocation != null) {
				LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				// The marker icon depends on whether the workout is a run or a walk.
				if (workoutData.exersiceIsRunning)
					currentMarker = mapView.addMarker(new MarkerOptions().position(currentPosition)
							.title("Current position").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_end)));
				else
					currentMarker = mapView.addMarker(new MarkerOptions().position(currentPosition)
							.title("Current position").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_end)));
				// Position camera at current location
				if (mapView != null && currentMarker != null)
					mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						// One-shot: on the first camera change the camera animates to the marker
						// at zoom 15, then the listener removes itself so later camera moves are
						// left alone.
						@Override
						public void onCameraChange(CameraPosition position) {
							// Move camera.
							CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(),
									15);
							mapView.animateCamera(cameraUpdate);
							mapView.setOnCameraChangeListener(null);
						}
					});
			}
		}
	}

	/** Update activity route */
	private void updateActivityRoute() {
		// Draws only the newest segment, between the last two points, so each fix adds one piece.
		// With 1 point nothing is drawn; with exactly 2 (gpsPointLength 0) the segment and the
		// start marker are added; with 3 or more only the segment.
		int gpsPointLength = workoutData.gpsPoints.size() - 2;
		if (gpsPointLength >= 0) {
			LatLng firstPoint = workoutData.gpsPoints.get(workoutData.gpsPoints.size() - 2);
			LatLng secondPoint = workoutData.gpsPoints.get(workoutData.gpsPoints.size() - 1);
			mapView.addPolyline(new PolylineOptions().add(firstPoint, secondPoint).width(10)
					.color(getResources().getColor(R.color.green)));

			if (gpsPointLength == 0) {
				if (workoutData.exersiceIsRunning)
					mapView.addMarker(new MarkerOptions().position(firstPoint).title(getString(R.string.StartingPosition))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_running_start)));
				else
					mapView.addMarker(new MarkerOptions().position(firstPoint).title(getString(R.string.StartingPosition))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_walking_start)));
			}
		}
	}

	/** Initialize voice feedback */
	private void initializeVoiceFeedback() {
		// The helper is built once with the minute interval and a distance interval in kilometres,
		// converted from miles when needed (e.g. 1 mile becomes 1.60934). Later calls only update
		// the interval of the active mode.
		if (voiceFeedback) {
			if (speakHelper == null) {
				if (isKilometers) {
					speakHelper = new WorkoutSpeakHelper(this, mAppSettings.getFeedbackMinutes(),
							mAppSettings.getFeedbackDistanceIntervalVal());
				} else {
					speakHelper = new WorkoutSpeakHelper(this, mAppSettings.getFeedbackMinutes(),
							mlToKm(mAppSettings.getFeedbackDistanceIntervalVal()));
				}
			} else {
				// Set minutes interval if is time based
				if (voiceFeedbackTimeBase) {
					speakHelper.setIntervalTime(mAppSettings.getFeedbackMinutes());
				} else {
					// Set distance interval if is distance based
					if (isKilometers) {
						speakHelper.setIntervalDistance(mAppSettings.getFeedbackDistanceIntervalVal());
					} else {
						speakHelper.setIntervalDistance(mlToKm(mAppSettings.getFeedbackDistanceIntervalVal()));
					}
				}
			}
		}
	}

	/** Initialize splits modules */
	private void initializeSplits() {
		// Split views are looked up only when splits are shown; otherwise the fields stay null and
		// the code using them is guarded by displaySplits.
		if (displaySplits) {
			// Text view for slower splits
			slowerSection = (TextView) findViewById(R.id.slowerSection);

			// Text view for faster splits
			fasterSection = (TextView) findViewById(R.id.fasterSection);

			// Text view for distance split
			currentSplitDistance = (TextView) findViewById(R.id.splitDistance);

			// Listview for splits
			splitsListView = (ListView) findViewById(R.id.splits);
		}
	}

	/** Update splits UI */
	private void updateSplitsUI() {
		if (displaySplits) {
			// Current distance str
			DecimalFormat dec2 = new DecimalFormat("#.##");
			// Current split distance with up to two decimals, or "-" at zero; e.g. 0.456 shows
			// "0.46 km".
			String distanceSplit = workoutData.splitsModel.currentDistanceDisplayed > 0 ? dec2
					.format(workoutData.splitsModel.currentDistanceDisplayed) : "-";
			distanceSplit = distanceSplit + " " + distanceUnit;
			currentSplitDistance.setText(distanceSplit);
			// The heavier work runs once per new split: slowest and fastest times, a rebuilt
			// adapter and, with tracking, a map marker; then the flag is cleared.
			if (workoutData.splitsModel.isNeedUpdate) {
				String slowerSplit = formatIntoHHMMSS(workoutData.splitsModel.slowerSession);
				String fasterSplit = formatIntoHHMMSS(workoutData.splitsModel.fasterSession);
				slowerSection.setText(slowerSplit);
				fasterSection.setText(fasterSplit);
				if (nightMode)
					splitsAdapter = new SplitsArrayAdapter(this, workoutData.splitsModel.splitsDisplayed, isKilometers,
							nightMode);
				else
					splitsAdapter = new SplitsArrayAdapter(this, workoutData.splitsModel.splitsDisplayed, isKilometers);
				splitsListView.setAdapter(splitsAdapter);
				// Update map with marker
				if (trackRoute)
					addSplitMapPoint();
				workoutData.splitsModel.isNeedUpdate = false;
			}
		}
	}

	/** Add current split marker to map */
	private void addSplitMapPoint() {
		if (workoutData.splitsModel != null && workoutData.splitsModel.splitsDisplayed != null && mapView != null) {
			// Marks the newest split at the latest GPS point. Each split covers one unit, so speed
			// is 1 divided by the split time in hours; e.g. 300 s is 0.0833 h, giving 12 per hour,
			// and "-" when the speed is not positive.
			int size = workoutData.splitsModel.splitsDisplayed.size();
			long splitTime = workoutData.splitsModel.splitsDisplayed.get(size - 1);
			int gpsPointLength = workoutData.gpsPoints.size() - 1;
			if (gpsPointLength >= 0) {
				LatLng splitPoint = workoutData.gpsPoints.get(gpsPointLength);

				String splitUnits;
				String speedUnit;
				if (mAppSettings.isKilometers()) {
					splitUnits = getString(R.string.Kilometers);
					speedUnit = getString(R.string.KilometersPerHour);
				} else {
					splitUnits = getString(R.string.Miles);
					speedUnit = getString(R.string.MilesPerHour);
				}
				String pointTitle = splitUnits + " " + size + " ";

				// Duration str
				DecimalFormat dec2 = new DecimalFormat("#.##");
				float secToHour = splitTime / 3600F;
				String splitTimeStr = formatIntoHHMMSS(splitTime);
				float speed = 1 / secToHour;
				speed = speed >= 0 ? speed : 0;
				String s = speed > 0 ? dec2.format(speed) : "-";
				String splitSpeedStr = s + " " + speedUnit;
				pointTitle += getString(R.string.Dutation) + ": " + splitTimeStr + ", ";
				pointTitle += getString(R.string.AvgSpeed) + ": " + splitSpeedStr;
				mapView.addMarker(new MarkerOptions().position(splitPoint).title(pointTitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.split_map_point_blue)));
			}
		}
	}

	/** Start Step Service + GPS */
	private void startWorkout() {
		// Order: GPS starts recording, the service is started and bound, counters reset, the clock
		// is set to now, flags set, Start becomes Stop, then notification, optional music and the
		// spoken start. Binding completes asynchronously, so unless an earlier connection remains,
		// mService is null and resetValues zeroes the saved state file instead.
		if (gps != null) {
			gps.activityRunning = true;
			gps.activityPause = false;
		}
		startStepService();
		bindStepService();
		resetValues(true);
		startTime = SystemClock.elapsedRealtime();
		// A zero delay makes the first tick run right away, so the duration shows from 0.
		chronometerHandler.postDelayed(updateTimerThread, 0);
		timeWhenStopped = 0;
		isRunning = true;
		isStartPress = true;
		isPause = false;
		start.setBackgroundResource(R.drawable.button_stop_running);
		start.setText(getString(R.string.Stop));
		showNotification();
		if (mAppSettings.getStartMusic())
			playMusicButton();
		// Voice feedback - Workout started
		if (voiceFeedback && speakHelper != null)
			speakHelper.sayFreeText(getString(R.string.WorkoutStarted));
	}

	/** Resume Step Service + GPS */
	private void resumeWorkout() {
		// The service is started and bound again because pausing stopped it; the clock base shifts
		// by timeWhenStopped so paused time is not counted.
		startStepService();
		bindStepService();
		if (gps != null)
			gps.activityPause = false;
		isPause = false;
		startTime = SystemClock.elapsedRealtime() + timeWhenStopped;
		chronometerHandler.postDelayed(updateTimerThread, 0);
		pause.setText(getString(R.string.Pause));
		if (nightMode)
			pause.setBackgroundResource(R.drawable.button_pause_running_night);
		else
			pause.setBackgroundResource(R.drawable.button_pause_running);
		// Voice feedback - Workout resumed
		if (voiceFeedback && speakHelper != null)
			speakHelper.sayFreeText(getString(R.string.WorkoutResumed));
	}

	/** Pause */
	private void pauseWorkout() {
		// Show dialog
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		// Pausing asks for confirmation; only the dialog's pause button pauses.
		dialog.setContentView(R.layout.pedometer_start_pause_alert);
		Button closeAl = (Button) dialog.findViewById(R.id.close);
		Button pauseAl = (Button) dialog.findViewById(R.id.pause);
		closeAl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		pauseAl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The binding is dropped before the service is stopped, GPS is told to pause, and
				// the negative elapsed time is stored for resumeWorkout; e.g. start 10000 and now
				// 70000 store -60000.
				unbindStepService();
				stopStepService();
				isPause = true;
				if (gps != null)
					gps.activityPause = true;
				timeWhenStopped = startTime - SystemClock.elapsedRealtime();
				chronometerHandler.removeCallbacks(updateTimerThread);
				pause.setText(getString(R.string.Resume));
				pause.setBackgroundResource(R.drawable.button_start_running);
				if (voiceFeedback && speakHelper != null)
					speakHelper.sayFreeText(getString(R.string.WorkoutPaused));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Stop workout - Goto results activity */
	private void stopWorkout() {
		// Stopping also needs confirmation; confirming ends the service and clock, clears the
		// notification, resets the widgets and opens WorkoutResultActivity with workoutData.
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.pedometer_start_stop_alert);
		Button close = (Button) dialog.findViewById(R.id.close);
		Button stop = (Button) dialog.findViewById(R.id.stop);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRunning) {
					unbindStepService();
					stopStepService();
				}
				chronometerHandler.removeCallbacks(updateTimerThread);
				// Makes onPause save the running flag with a null timestamp.
				mQuitting = true;
				removeNotification();
				updateWidgetDefaultView();
				Intent i = new Intent(PedometerStartActivity.this, WorkoutResultActivity.class);
				// Route points are converted with latLngToDouble before the model is put into the
				// Intent.
				workoutData.latLngToDouble();
				i.putExtra("workout_data", workoutData);
				dialog.dismiss();
				finish();
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		dialog.show();
	}

	/** Find workout status page to display */
	private void findDisplayPage() {
		// Each branch acts only if the target page is not already visible, so pressing the current
		// page's button does not replay the fade. The chosen page's button gets the gray
		// background and the others none.
		if (currentDisplayPage == STATUS_PAGE && statusPage.getVisibility() != View.VISIBLE) {
			statusPage.setVisibility(View.VISIBLE);
			mapPage.setVisibility(View.GONE);
			chartPage.setVisibility(View.GONE);
			splitPage.setVisibility(View.GONE);
			splitsPageBtn.setBackgroundResource(R.color.noColor);
			mapPageBtn.setBackgroundResource(R.color.noColor);
			chartPageBtn.setBackgroundResource(R.color.noColor);
			statusPageBtn.setBackgroundResource(R.color.gray);
			statusPage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_anim));
		} else if (currentDisplayPage == SPLIT_PAGE && splitPage.getVisibility() != View.VISIBLE) {
			splitPage.setVisibility(View.VISIBLE);
			statusPage.setVisibility(View.GONE);
			mapPage.setVisibility(View.GONE);
			chartPage.setVisibility(View.GONE);
			splitsPageBtn.setBackgroundResource(R.color.gray);
			mapPageBtn.setBackgroundResource(R.color.noColor);
			chartPageBtn.setBackgroundResource(R.color.noColor);
			statusPageBtn.setBackgroundResource(R.color.noColor);
			splitPage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_anim));
		} else if (currentDisplayPage == CHART_PAGE
				&& chartPage.getVisibility() != View.VISIBLE) {
			statusPage.setVisibility(View.GONE);
			mapPage.setVisibility(View.GONE);
			splitPage.setVisibility(View.GONE);
			chartPage.setVisibility(View.VISIBLE);
			splitsPageBtn.setBackgroundResource(R.color.noColor);
			mapPageBtn.setBackgroundResource(R.color.noColor);
			statusPageBtn.setBackgroundResource(R.color.noColor);
			chartPageBtn.setBackgroundResource(R.color.gray);
			chartPage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_anim));
		} else if (currentDisplayPage == MAP_PAGE && mapPage.getVisibility() != View.VISIBLE) {
			statusPage.setVisibility(View.GONE);
			mapPage.setVisibility(View.VISIBLE);
			splitPage.setVisibility(View.GONE);
			chartPage.setVisibility(View.GONE);
			splitsPageBtn.setBackgroundResource(R.color.noColor);
			chartPageBtn.setBackgroundResource(R.color.noColor);
			mapPageBtn.setBackgroundResource(R.color.gray);
			statusPageBtn.setBackgroundResource(R.color.noColor);
			mapPage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_anim));
		}
	}

	/**
	 * Starts the service which is responsible for counting the steps.
	 */
	private void startStepService() {
		// The isRunning guard keeps repeated calls from sending more start requests while the
		// service runs.
		if (!isRunning) {
			isRunning = true;
			startService(new Intent(PedometerStartActivity.this, StepService.class));
		}

	}

	/**
	 * Binds the service so that we can get the callbacks from it
	 */
	private void bindStepService() {
		// The flags are distinct bits, so + equals a bitwise or; BIND_AUTO_CREATE creates the
		// service if it is not running.
		bindService(new Intent(PedometerStartActivity.this, StepService.class), mConnection, Context.BIND_AUTO_CREATE
				+ Context.BIND_DEBUG_UNBIND);
	}

	/** Update Widget Default View */
	private void updateWidgetDefaultView() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		// A broadcast goes to each widget class only when instances of it exist; "default_view"
		// true marks this as the reset sent from stopWorkout.
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			intent.putExtra("default_view", true);
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("default_view", true);
			sendBroadcast(intent);
		}
	}

	/** Update Widget View */
	private void updateWidgetView() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		// Tells the widgets whether this workout has a goal; sent from onPostCreate.
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			intent.putExtra("is_goal", workoutData.isGoal);
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("is_goal", workoutData.isGoal);
			sendBroadcast(intent);
		}
	}

	/** Update Widget Progress Bar */
	private void updateWidgetProgressBar(int percentege) {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		// Called from updateProgressBar with the truncated percentage, only while the goal is in
		// progress.
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			intent.putExtra("goal_percentege", percentege);
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("goal_percentege", percentege);
			sendBroadcast(intent);
		}
	}

	/** Update Widget Steps */
	private void updateWidgetSteps() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		// The widget helpers share this shape: one broadcast per widget class with instances,
		// carrying only the changed value.
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			intent.putExtra("steps", workoutData.steps);
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("steps", workoutData.steps);
			sendBroadcast(intent);
		}
	}

	/** Update Widget Calories */
	private void updateWidgetCalories() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			intent.putExtra("calories", workoutData.calories);
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("calories", workoutData.calories);
			sendBroadcast(intent);
		}
	}

	/** Update Widget Duration */
	private void updateWidgetDuration() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			// Widgets get hours and minutes only, so although this runs every tick the string sent
			// changes once a minute.
			intent.putExtra("duration", formatIntoHHMM(workoutData.duration));
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("duration", formatIntoHHMM(workoutData.duration));
			sendBroadcast(intent);
		}
	}

	/** Update Widget Distance */
	private void updateWidgetDistance() {
		// Black Widget
		int[] idsBlack = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeBlack.class));
		if (idsBlack.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeBlack.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsBlack);
			// Distance is sent formatted without its unit.
			intent.putExtra("distance", workoutData.foramtDistanceWithoudUnit());
			sendBroadcast(intent);
		}

		// White Widget
		int[] idsWhite = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderLargeWhite.class));
		if (idsWhite.length > 0) {
			Intent intent = new Intent(PedometerStartActivity.this, WidgetProviderLargeWhite.class);
			intent.setAction(getString(R.string.WidgetUpdateAction));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsWhite);
			intent.putExtra("distance", workoutData.foramtDistanceWithoudUnit());
			sendBroadcast(intent);
		}
	}

	/**
	 * Resets the step counters, in the service if it is bound or in the saved
	 * state otherwise.
	 */
	private void resetValues(boolean updateDisplay) {
		// With a bound, running service the counters reset inside it and the clock restarts from
		// now; otherwise the shared preferences file "state" is zeroed, but only when
		// updateDisplay is true.
		if (mService != null && isRunning) {
			mService.resetValues();
			chronometerHandler.removeCallbacks(updateTimerThread);
			startTime = SystemClock.elapsedRealtime();
			chronometerHandler.postDelayed(updateTimerThread, 0);
			timeWhenStopped = 0;
		} else {
			SharedPreferences state = getSharedPreferences("state", 0);
			SharedPreferences.Editor stateEditor = state.edit();
			if (updateDisplay) {
				stateEditor.putInt("steps", 0);
				stateEditor.putInt("pace", 0);
				stateEditor.putFloat("distance", 0);
				stateEditor.putFloat("speed", 0);
				stateEditor.putFloat("calories", 0);
				stateEditor.commit();
			}
		}
	}

	/**
	 * Unbinds the service.
	 */
	private void unbindStepService() {
		unbindService(mConnection);
	}

	/**
	 * Stops the service.
	 */
	private void stopStepService() {
		// stopService is sent only once the connection was made, yet isRunning is cleared either
		// way.
		if (mService != null) {
			stopService(new Intent(PedometerStartActivity.this, StepService.class));
		}
		isRunning = false;
	}

	/*
	 * Background Music Operations
	 */

	/** Initialize music */
	private class InitialMusicOperation extends AsyncTask<String, Void, String> {
		/**
		 * Loads songs on a background thread. onPreExecute creates the lists and a player on the
		 * main thread first, and onPostExecute fills the rows and prepares a random song without
		 * starting it, so the first play press starts that song.
		 */
		@Override
		protected String doInBackground(String... params) {
			initializeMusic();
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// The list's data changes on the UI thread, with the adapter told.
			initializeSongList();
			songsAdapter.notifyDataSetChanged();
			playSong(false);
		}

		@Override
		protected void onPreExecute() {
			// The lists must exist before initializeMusic runs in the background, since it adds to
			// them.
			musicPlayed = new ArrayList<MusicRunningModel>();
			musicNotPlayed = new ArrayList<MusicRunningModel>();
			musicAll = new ArrayList<MusicRunningModel>();
			mMediaPlayer = new MediaPlayer();
		}

	}

	/** Search for song */
	@SuppressLint("DefaultLocale")
	private void searchForSong() {
		// Case-insensitive substring match over all song names; e.g. "run" matches "Running Up".
		// Each search replaces musicSearch, and an empty query restores the full list.
		String searchText = findSongEt.getText().toString().toLowerCase();
		if (searchText.length() > 0) {
			musicSearch = new ArrayList<MusicRunningModel>();
			for (int i = 0; i < musicAll.size(); i++) {
				if (musicAll.get(i).songName.toLowerCase().contains(searchText))
					musicSearch.add(musicAll.get(i));
			}
			// Initialize songlist
			initializeSongSearchList(musicSearch);
		} else if (searchText.length() == 0) {
			// Initialize songlist
			initializeSongList();
			songsAdapter.notifyDataSetChanged();
		}
	}

	/** Initialize song list */
	public void initializeSongList() {
		// Also empties musicSearch so item clicks index musicAll again; callers notify the adapter
		// afterwards. With NO_MUSIC_CODE no rows are added.
		if (songData.size() > 0)
			songData.clear();
		if (musicSearch != null && musicSearch.size() > 0)
			musicSearch.clear();
		if (selectedMusic != NO_MUSIC_CODE) {
			HashMap<String, Object> from = new HashMap<String, Object>();
			for (int i = 0; i < musicAll.size(); i++) {
				from = new HashMap<String, Object>();
				from.put("name", musicAll.get(i).songName);
				songData.add(from);
			}
		}
	}

	/** Initialize song by name list */
	public void initializeSongSearchList(ArrayList<MusicRunningModel> music_search) {
		// Rows mirror music_search in order, which the click handler's indices rely on; unlike
		// initializeSongList, this notifies the adapter itself.
		if (songData.size() > 0)
			songData.clear();
		if (music_search.size() > 0) {
			HashMap<String, Object> from = new HashMap<String, Object>();
			for (int i = 0; i < music_search.size(); i++) {
				from = new HashMap<String, Object>();
				from.put("name", music_search.get(i).songName);
				songData.add(from);
			}
		}
		songsAdapter.notifyDataSetChanged();
	}

	/** Reset media player */
	private void resetMediaPlayer() {
		// Only a playing player is stopped, but any player is released. In every case the field
		// ends up null, so callers must create a new player before use.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		} else {
			if (mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** Play music on button click */
	public void playMusicButton() {
		// No source opens the choice dialog, no loaded song picks and starts a random one, and a
		// loaded song toggles between paused and playing. After InitialMusicOperation's unstarted
		// song, musicPause is true, so the first press starts it.
		if (selectedMusic == NO_MUSIC_CODE)
			showMusicDialog();
		else if (!musicPlaying)
			playSong(true);
		else if (musicPlaying) {
			if (musicPause) {
				mMediaPlayer.start();
				musicPause = false;
				if (nightMode)
					playBtn1.setBackgroundResource(R.drawable.pause_white);
				else
					playBtn1.setBackgroundResource(R.drawable.pause_black);
				playBtn2.setBackgroundResource(R.drawable.pause_black);
			} else if (!musicPause) {
				mMediaPlayer.pause();
				musicPause = true;
				if (nightMode)
					playBtn1.setBackgroundResource(R.drawable.play_white);
				else
					playBtn1.setBackgroundResource(R.drawable.play_black);
				playBtn2.setBackgroundResource(R.drawable.play_black);
			}
		}
	}

	/** Prepare a random song and start it if requested */
	private void playSong(boolean startPlaying) {
		// Does nothing when the source has no songs. When the pool is empty it is refilled from
		// musicAll and the history cleared.
		if (musicAll != null && musicAll.size() > 0) {
			// When every song has been played, the pool is refilled as in playNextSong.
			if (musicNotPlayed.isEmpty()) {
				musicNotPlayed.addAll(musicAll);
				musicPlayed.clear();
			}
			// Random index in 0..size-1; e.g. 4 songs and Math.random() 0.6 give index 2.
			int randomNum = (int) (Math.random() * musicNotPlayed.size());
			resetMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(musicNotPlayed.get(randomNum).path);
				mMediaPlayer.prepare();
				// With startPlaying false the song is prepared but left paused, so musicPause is
				// set and playMusicButton starts it later.
				if (startPlaying) {
					mMediaPlayer.start();
					musicPause = false;
					if (nightMode)
						playBtn1.setBackgroundResource(R.drawable.pause_white);
					else
						playBtn1.setBackgroundResource(R.drawable.pause_black);
					playBtn2.setBackgroundResource(R.drawable.pause_black);
				} else
					musicPause = true;
				musicPlaying = true;
				songName.setText(musicNotPlayed.get(randomNum).songName);
				// The song moves from the pool to the end of the history, so each song plays once
				// before the pool refills.
				musicPlayed.add(musicNotPlayed.get(randomNum));
				songPosition = musicPlayed.size() - 1;
				musicNotPlayed.remove(randomNum);
				// On completion the player is released, a fresh one gets this same listener, and
				// the next random song starts.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						resetMediaPlayer();
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setOnCompletionListener(this);
						playNextSong();
					}
				});
			} catch (IllegalArgumentException e) {
				// On any failure the song stays in the pool and musicPlaying keeps its earlier
				// value.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Play next song */
	private void playNextSong() {
		// Expects the caller to have just created mMediaPlayer, since setDataSource needs a player
		// without a source, and acts only while music is playing. The pool refills as in playSong.
		if (musicPlaying) {
			if (musicNotPlayed.isEmpty()) {
				musicNotPlayed.addAll(musicAll);
				musicPlayed.clear();
			}
			int randomNum = (int) (Math.random() * musicNotPlayed.size());
			try {
				mMediaPlayer.setDataSource(musicNotPlayed.get(randomNum).path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				musicPlaying = true;
				songName.setText(musicNotPlayed.get(randomNum).songName);
				musicPlayed.add(musicNotPlayed.get(randomNum));
				songPosition = musicPlayed.size() - 1;
				musicNotPlayed.remove(randomNum);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Play previous song */
	private void playPrevSong() {
		// Works only while a song is playing. Steps back one history entry and replays it; at the
		// first entry it replays that one, e.g. position 0 becomes -1 and is clamped to 0. The
		// history is kept, and completion continues with a random song, not forward through the
		// history.
		if (musicPlaying && !musicPause) {
			songPosition--;
			if (songPosition < 0)
				songPosition = 0;
			resetMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(musicPlayed.get(songPosition).path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				musicPlaying = true;
				songName.setText(musicPlayed.get(songPosition).songName);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						resetMediaPlayer();
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setOnCompletionListener(this);
						playNextSong();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Play playlist music */
	private void playMusic(int musicId) {
		// Switches to a new source synchronously on the main thread: stops the music, reloads
		// songs for musicId, rebuilds the rows and starts a random song.
		resetMediaPlayer();
		musicPlaying = false;
		selectedMusic = musicId;
		songName.setText("");
		if (nightMode)
			playBtn1.setBackgroundResource(R.drawable.play_white);
		else
			playBtn1.setBackgroundResource(R.drawable.play_black);
		playBtn2.setBackgroundResource(R.drawable.play_black);
		initializeMusic();
		initializeSongList();
		songsAdapter.notifyDataSetChanged();
		playSong(true);
		mDrawerLayout.closeDrawer(drawerLayout);
	}

	/** Initialize music based on user selection */
	private void initializeMusic() {
		// Lists are cleared only once InitialMusicOperation has created them; playback flags and
		// the history position reset on every call.
		if (musicAll != null) {
			musicAll.clear();
			musicPlayed.clear();
			musicNotPlayed.clear();
		}
		musicPlaying = false;
		musicPause = false;
		songPosition = 0;
		if (selectedMusic == ALL_MUSIC_CODE)
			getPhoneMusic();
		else if (selectedMusic != NO_MUSIC_CODE) {
			// A playlist replaces musicAll with the list read from the database, and the pool is
			// filled from it.
			DatabaseHandler db = new DatabaseHandler(this);
			musicAll = db.getPlaylistSongs(selectedMusic);
			musicNotPlayed.addAll(musicAll);
		}
	}

	/** Load all music stored on the device */
	private void getPhoneMusic() {
		// Queries MediaStore for audio flagged as music, reading each display name and file path.
		// Names lose ".mp3" or ".MP3", e.g. "Song.mp3" becomes "Song". The pool is filled once
		// after the full loop, so if the query or a row throws, songs already read stay in
		// musicAll but musicNotPlayed stays empty.
		Cursor cursor = null;
		try {
			String songName = "";
			String fullPath = "";
			String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, };
			Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
			cursor = getContentResolver().query(allsongsuri, projection, selection, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						songName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).replace(
								".mp3", "").replace(".MP3", "");
						fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						MusicRunningModel item = new MusicRunningModel(songName, fullPath);
						musicAll.add(item);
					} while (cursor.moveToNext());
					musicNotPlayed.addAll(musicAll);
				}
			}
		} catch (Exception e) {
		} finally {
			// Closed on the exception path too, e.g. a song without a display name.
			if (cursor != null)
				cursor.close();
		}
	}

	/** When play is pressed and no music choosed show on of the three options */
	private void showMusicDialog() {
		// Shown when play is pressed with no source; shuffle loads all device music and plays it,
		// and playlists opens the picker handled in onActivityResult.
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);
		dialog.setContentView(R.layout.no_music_alert);
		Button close = (Button) dialog.findViewById(R.id.close);
		Button shuffle = (Button) dialog.findViewById(R.id.shuffle);
		Button playlists = (Button) dialog.findViewById(R.id.playlists);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		shuffle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMusic(ALL_MUSIC_CODE);
				dialog.dismiss();
			}
		});
		playlists.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PedometerStartActivity.this, SelectPlaylistActivity.class);
				startActivityForResult(i, OPEN_MUSIC);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Formats a number of seconds as HH:MM:SS
	 */
	private String formatIntoHHMMSS(long total_time) {
		// Example: 3725 s gives 1 h, 2 min and 5 s, so "01:02:05"; hours are not capped, so 36000
		// s gives "10:00:00".
		long hours = total_time / 3600;
		long minutes = ((total_time % 3600)) / 60;
		long seconds = total_time % 60;
		return ((hours < 10) ? "0" : "") + hours + ":" + ((minutes < 10) ? "0" : "") + minutes + ":"
				+ ((seconds < 10) ? "0" : "") + seconds;
	}

	/**
	 * Formats a number of seconds as HH:MM
	 */
	private String formatIntoHHMM(long total_time) {
		// Same split without seconds: 3725 s gives "01:02".
		long hours = total_time / 3600;
		long minutes = ((total_time % 3600)) / 60;
		return ((hours < 10) ? "0" : "") + hours + ":" + ((minutes < 10) ? "0" : "") + minutes;
	}

	/** Show notification while exercising */
	private void showNotification() {
		// Build notification
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(getString(R.string.AppName))
				.setContentText(getString(R.string.Steps) + ": " + getString(R.string.Zero))
				.setTicker(getString(R.string.WorkoutStarted)).setOngoing(true);

		// The notification is ongoing and starts at zero steps; the builder is kept so
		// updateNotification can change only the text. Tapping it opens this activity with no
		// extras.
		Intent intent = new Intent(this, PedometerStartActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		// Get a notification manager
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Display the notification
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	/** Update notification message */
	private void updateNotification() {
		// Runs on each step message; until showNotification has built the builder it does nothing.
		if (builder != null) {
			builder.setContentText(getString(R.string.Steps) + ": " + workoutData.stepsStr);
			// Get a notification manager
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Display the notification
			nm.notify(NOTIFICATION_ID, builder.build());
		}
	}

	/** Remove notification */
	private void removeNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/** Convert kilometers to miles */
	private float kmToMi(float val) {
		// Example: 5 km gives 3.106855 mi.
		return val * 0.621371F;
	}

	/** Convert miles to kilometers */
	private float mlToKm(float val) {
		// Example: 2 mi gives 3.21868 km; used to turn a miles feedback interval into kilometres.
		return val * 1.60934F;
	}

	/** Adapter for splits */
	private class SplitsArrayAdapter extends ArrayAdapter<Long> {

		/**
		 * Renders splits as name, duration and speed; the two constructors differ in the row
		 * layout, and the night one sets isNightMode so getView inflates the same layout.
		 */
		private LayoutInflater	inflater;
		private boolean			isKilometer;
		private Context			con;
		private boolean			isNightMode	= false;

		public SplitsArrayAdapter(Context context, List<Long> splitList, boolean isKilometers) {
			super(context, R.layout.split_row, R.id.splitName, splitList);
			inflater = LayoutInflater.from(context);
			isKilometer = isKilometers;
			con = context;
		}

		public SplitsArrayAdapter(Context context, List<Long> splitList, boolean isKilometers, boolean isNightMode) {
			super(context, R.layout.split_row_night_mode, R.id.splitName, splitList);
			inflater = LayoutInflater.from(context);
			isKilometer = isKilometers;
			con = context;
			this.isNightMode = isNightMode;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Long splitTime = getItem(position);
			TextView splitName;
			TextView splitDuration;
			TextView splitSpeed;
			// New rows are inflated with the theme's layout and their views cached in a
			// SplitListViewHolder tag; recycled rows reuse the cached views.
			if (convertView == null) {
				if (isNightMode)
					convertView = inflater.inflate(R.layout.split_row_night_mode, null);
				else
					convertView = inflater.inflate(R.layout.split_row, null);
				splitName = (TextView) convertView.findViewById(R.id.splitName);
				splitDuration = (TextView) convertView.findViewById(R.id.splitDuration);
				splitSpeed = (TextView) convertView.findViewById(R.id.splitSpeed);
				convertView.setTag(new SplitListViewHolder(splitName, splitDuration, splitSpeed));
			} else {
				SplitListViewHolder viewHolder = (SplitListViewHolder) convertView.getTag();
				splitName = viewHolder.splitName;
				splitDuration = viewHolder.splitDuration;
				splitSpeed = viewHolder.splitSpeed;
			}

			// Split name, duration and speed
			DecimalFormat dec2 = new DecimalFormat("0.00");
			// Each split covers one unit, so speed is 1 divided by the split time in hours; e.g.
			// 360 s is 0.1 h, shown as "10.00". Rows are numbered from 1.
			float secToHour = splitTime / 3600F;
			String splitNameStr = con.getString(R.string.Kilometers);
			String speedUnit = con.getString(R.string.KilometersPerHour);
			if (!isKilometer) {
				splitNameStr = con.getString(R.string.Miles);
				speedUnit = con.getString(R.string.MilesPerHour);
			}
			splitNameStr = splitNameStr + " " + (position + 1);
			String splitTimeStr = formatIntoHHMMSS(splitTime);
			float speed = 1 / secToHour;
			speed = speed >= 0 ? speed : 0;
			String s = speed > 0 ? dec2.format(speed) : "-";
			String splitSpeedStr = s + " " + speedUnit;

			splitName.setText(splitNameStr);
			splitDuration.setText(splitTimeStr);
			splitSpeed.setText(splitSpeedStr);

			return convertView;
		}

	}

	/** TextView holders */
	private class SplitListViewHolder {
		/**
		 * Caches a row's three text views so recycled rows skip findViewById.
		 */
		public TextView	splitName, splitDuration, splitSpeed;

		public SplitListViewHolder(TextView splitNameV, TextView splitTimeV, TextView splitSpeedV) {
			this.splitName = splitNameV;
			this.splitDuration = splitTimeV;
			this.splitSpeed = splitSpeedV;
		}
	}

	/** Receive messages from the StepService */
	private StepService.ICallback	mCallback	= new StepService.ICallback() {

													// Forwards each service update to mHandler as a
													// Message, so view work happens on the handler's
													// thread. Message args are ints, so floats are sent
													// scaled by 1000; e.g. 2.3456 becomes 2345 and is
													// read back as 2.345. Calories are truncated to
													// whole units.
													public void stepsChanged(int value) {
														mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value,
																0));
													}

													public void paceChanged(int value) {
														mHandler.sendMessage(mHandler.obtainMessage(PACE_MSG, value, 0));
													}

													public void distanceChanged(float value) {
														mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG,
																(int) (value * 1000), 0));
													}

													public void speedChanged(float value) {
														mHandler.sendMessage(mHandler.obtainMessage(SPEED_MSG,
																(int) (value * 1000), 0));
													}

													public void caloriesChanged(float value) {
														mHandler.sendMessage(mHandler.obtainMessage(CALORIES_MSG,
																(int) (value), 0));
													}
												};

	/** Receive messages from the StepService */
	@SuppressLint("HandlerLeak")
	private Handler					mHandler	= new Handler() {
													@Override
													public void handleMessage(Message msg) {
														// Applies one service update to workoutData and the
														// views, plus goal progress, widgets and
														// notification as each value needs.
														switch (msg.what) {

														case STEPS_MSG:
															// Steps
															workoutData.steps = msg.arg1;
															// Steps drive the goal bar, the widgets and the
															// notification text.
															workoutData.formatSteps();
															stepsValue.setText(workoutData.stepsStr);
															// Update progress bar
															updateProgressBar();
															// Update widget
															updateWidgetSteps();
															// Update steps notification
															updateNotification();
															break;
														case DISTANCE_MSG:
															// Distance
															float distanceDif = (float) msg.arg1 / 1000
																	- workoutData.distance;
															// The change since the last message feeds the
															// current split, e.g. 1.200 then 1.250 gives 0.05;
															// the total is then reformatted and checked for
															// completed splits before the splits UI, goal and
															// widgets update.
															workoutData.distance = (float) msg.arg1 / 1000;
															workoutData.foramtDistance(PedometerStartActivity.this);
															distanceValue.setText(workoutData.distanceStr);
															distanceValueMap.setText(workoutData.distanceStr);
															workoutData.formatSplitDistance(distanceDif);
															// Recalculation of splits
															workoutData.splitsModel.checkSplits();
															// Update splits UI
															updateSplitsUI();
															// Update progress bar
															updateProgressBar();
															// Update widget
															updateWidgetDistance();
															// Distance-based feedback runs here, since only
															// distance messages carry a new distance.
															if (voiceFeedback && !voiceFeedbackTimeBase
																	&& speakHelper != null
																	&& speakHelper.isTimeToSpeakDistanceBased(workoutData.distance))
																speakHelper.sayDistanceBased(buildSpeakMsg(),
																		workoutData.distance);
															break;
														// Pace messages are ignored; pace is formatted from
														// speed in the SPEED_MSG case.
														case PACE_MSG:
															break;
														case CALORIES_MSG:
															// Calories
															workoutData.calories = msg.arg1;
															workoutData.formatCalories(PedometerStartActivity.this);
															caloriesValue.setText(workoutData.caloriesStr);
															// Update progress bar
															updateProgressBar();
															// Update widget
															updateWidgetCalories();
															break;
														case SPEED_MSG:
															// Speed
															workoutData.speed = (float) msg.arg1 / 1000;
															workoutData.formatSpeed(PedometerStartActivity.this);
															workoutData.formatPace(PedometerStartActivity.this);
															speedValue.setText(workoutData.speedStr);
															paceValue.setText(workoutData.paceStr);
															break;
														default:
															super.handleMessage(msg);
														}
													}
												};

}
