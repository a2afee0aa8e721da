/*
 * Robolectric tests run PedometerStartActivity end to end. Shadow accelerometer events reach
 * StepService's sensor listener, simulated GPS positions reach the activity, and Stop opens
 * WorkoutResultActivity, whose save writes History and the OverAll totals. No system starts the
 * service here: newService creates one and registers its binder for the activity's bind. After a
 * pause stops the service and the test destroys it, newService must be called again before Resume.
 * walk and gpsFix move the test clock as they send events, so step timing, durations and voice
 * intervals follow simulated time. Further tests cover voice feedback, the built-in music player,
 * a closed screen and the result screen's rotation and missing map.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.HistoryModel;
import app.pedometer.models.OverAllModel;
import app.pedometer.services.StepService;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * The live workout (PedometerStartActivity) fed accelerometer events through StepService and GPS
 * fixes, through to its result screen and the saved History row.
 */
@RunWith(RobolectricTestRunner.class)
// StepDetector and StepService time steps with System.currentTimeMillis, which Robolectric puts on
// the test clock only in the classes it instruments.
@Config(instrumentedPackages = "app.pedometer.services")
public class LiveWorkoutTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The currently bound service, replaced by newService. The tests destroy it themselves when
	 * the activity stops it.
	 */
	private ServiceController<StepService> service;
	private PedometerStartActivity live;
	/**
	 * Latitude of the last simulated position. Each gpsFix adds 0.0005 degrees, about 55 m north,
	 * so the route only grows.
	 */
	private double latitude = 46.05;

	@Before
	public void setUp() {
		// A 2.5 m step makes 400 steps a kilometre; no built-in player, no voice.
		prefs().putBoolean("build_in_music", false).putBoolean("voice_feedback", false)
				.putFloat("step_length_walking_value", 250f).commit();
		// Without a registered accelerometer, getDefaultSensor would return null and no events
		// could reach the service.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// AsyncTask work runs inline. Only builtInPlayerListsThePlaylistsSongs replaces this with
		// a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new DatabaseHandler(app).insertDefaulOverAll(); // as HomeFragment does on first start
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The system's side of startService + bindService: a new StepService whose binder the activity gets. */
	private void newService() {
		// create runs onCreate without onStartCommand. The component is then mapped to this
		// instance's binder, so the activity's bindService receives it.
		service = Robolectric.buildService(StepService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.get().onBind(null));
	}

	/**
	 * A goal intent marked not basic. The distance test passes goal(20, 1000, 0) and the voice
	 * test passes goal(50, 1000, 60).
	 */
	private Intent goal(int parameter, long value1, long value2) {
		return new Intent(app, PedometerStartActivity.class).putExtra("is_basic", false)
				.putExtra("goal_parameter", parameter).putExtra("goal_value1", value1).putExtra("goal_value2", value2);
	}

	/** Opens the live screen and presses Start. */
	private void start(Intent intent) {
		// The binder is registered after setup and before Start is pressed, the order every test
		// here keeps.
		live = Robolectric.buildActivity(PedometerStartActivity.class, intent).setup().get();
		newService();
		click(live, R.id.start);
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Delivers what the click posted, such as a dialog or a service callback, before the test
		// looks.
		ShadowLooper.idleMainLooper();
	}

	private void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private WorkoutResultActivity stop() {
		// Pressing the start button during a workout opens a dialog, and its stop button ends the
		// workout and launches the result screen. That intent is checked and then used to build
		// the result screen.
		click(live, R.id.start);
		clickInDialog(R.id.stop);
		Intent result = shadowOf(live).getNextStartedActivity();
		assertEquals(WorkoutResultActivity.class.getName(), result.getComponent().getClassName());
		return Robolectric.buildActivity(WorkoutResultActivity.class, result).setup().get();
	}

	private void accelerometer(float x) {
		// Sends one reading with only the x axis set, then moves the test clock 300 ms, so every
		// reading is 300 ms after the one before.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 })
				.build());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** One swing up starts the detector; then each fall-and-rise is a step, 600 ms apart. */
	private void walk(int steps) {
		// The first high reading arms the detector. Each low reading followed by a high one after
		// that is a step, two readings or 600 ms per step, so walk(20) takes 12.3 s of test time.
		accelerometer(17f);
		for (int i = 0; i < steps; i++) {
			accelerometer(9.8f);
			accelerometer(17f);
		}
	}

	/** A GPS fix about 55 m north of the last one. */
	private void gpsFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude += 0.0005);
		fix.setLongitude(14.5);
		fix.setAccuracy(10);
		// Both timestamps come from the test clock, so the position is as current as the steps
		// sent just before it.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Delivers the location callback before the caller reads the screen.
		ShadowLooper.idleMainLooper();
	}

	private GoogleMap map() {
		// The map on the live screen that holds the route polylines and the split markers.
		return ((SupportMapFragment) live.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void countsStepsPausesResumesStopsAndSaves() {
		start(new Intent(app, PedometerStartActivity.class));
		// The first position starts the route, and the second, 55 m on, closes a segment that
		// becomes a polyline.
		gpsFix();
		walk(20);
		gpsFix();
		// 20 steps × 2.5 m = 50 m, shown as 0.05 km.
		assertEquals("20", text(live, R.id.steps));
		assertEquals("0.05 km", text(live, R.id.distance));
		assertEquals(1, map().getPolylines().size());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification with id 1010 shows the service's step count.
		assertEquals("Steps: 20", shadowOf(nm).getNotification(1010).extras.getString("android.text"));

		// Pause stops the service, so neither steps nor fixes nor time count until Resume.
		click(live, R.id.pause);
		// Confirming the pause makes the activity call stopService, which the shadow records.
		clickInDialog(R.id.pause);
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Runs the service's onDestroy, as the system would after the stop, so it no longer counts
		// sensor events.
		service.destroy();
		String pausedAt = text(live, R.id.duration);
		// These ten steps and this position arrive while paused, and none of them count: the total
		// below is 20 + 20.
		walk(10);
		gpsFix();
		assertEquals(pausedAt, text(live, R.id.duration));
		// Resume binds again, so a new service is registered first. The pause button now acts as
		// Resume.
		newService();
		click(live, R.id.pause);
		walk(20);
		gpsFix();
		assertEquals("40", text(live, R.id.steps));
		// 40 steps × 2.5 m = 100 m, or 0.1 km. The positions after Resume form a second polyline,
		// because the route does not join across the pause.
		assertEquals("0.1 km", text(live, R.id.distance));
		assertEquals("2 cal", text(live, R.id.calories));
		assertEquals(2, map().getPolylines().size());

		WorkoutResultActivity result = stop();
		// Stopping the workout removes the notification.
		assertNull(shadowOf(nm).getNotification(1010));
		assertEquals("40", text(result, R.id.step));
		click(result, R.id.mapTab); // the route's start and end
		assertEquals(2, WorkoutDetailsTest.map(result.getSupportFragmentManager().findFragmentByTag("Map")).getMarkers().size());
		click(result, R.id.save);
		assertTrue(result.isFinishing());
		DatabaseHandler db = new DatabaseHandler(app);
		List<HistoryModel> history = db.getAllHistory();
		assertEquals(1, history.size());
		assertEquals(40, history.get(0).steps);
		assertEquals(0.1f, history.get(0).distance, 0.002f); // the service's km kept to whole metres
		// The plain intent carries no goal extras, and the row is saved as a basic workout.
		assertTrue(history.get(0).isBasic);
		OverAllModel overAll = db.getOverAll();
		assertEquals(1, overAll.totalWorkouts);
		assertEquals(40, overAll.totalSteps);
		assertEquals(0.1f, overAll.totalDistance, 0.002f);
		assertEquals(2, overAll.totalCalories);
		// With one row, each OverAll total equals that row's value, duration included.
		assertEquals(history.get(0).duration, overAll.totalDuration);
	}

	@Test
	public void distanceGoalCompletesWithALiveSplitAndGpsOffAndIsDiscarded() {
		prefs().putFloat("step_length_walking_value", 1000f).commit(); // a kilometre in a hundred steps
		// With 10 m steps, 100 steps make a kilometre.
		start(goal(20, 1000, 0));
		gpsFix();
		walk(50);
		gpsFix();
		// 50 steps is half way. Accepting 49 or 50 leaves room for how the service rounds its
		// distance.
		assertTrue(text(live, R.id.workoutProgress).matches("(49|50)%"));
		// 52 more make 102 steps, past a kilometre, so the goal completes and one split is
		// recorded.
		walk(52);
		gpsFix();
		assertEquals(live.getString(R.string.GoalCompleted), text(live, R.id.workoutProgressText));
		assertEquals("100%", text(live, R.id.workoutProgress));
		assertEquals(1, ((ListView) live.findViewById(R.id.splits)).getAdapter().getCount());
		// Slip: the split marker's title read "Kilometers 1 Duration: 00:01:01km/h: 59 km/h".
		String title = map().getMarkers().get(1).getTitle(); // between the start and the current position
		// The split title joins the kilometre, the duration as hh:mm:ss, a comma and the average
		// speed. About 61 s of walking lands in 00:01:xx.
		assertTrue(title, title.matches("Kilometers 1 Duration: 00:01:\\d\\d, Avg\\. Speed: [\\d.]+ km/h"));
		// GPS switched off: the dialog's button opens the location settings.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Delivers the provider change, which brings up the dialog whose settings button is
		// pressed next.
		ShadowLooper.idleMainLooper();
		clickInDialog(R.id.settings);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(live).getNextStartedActivity().getAction());

		WorkoutResultActivity result = stop();
		// The result screen reports the goal as achieved and shows the splits tab, since one split
		// exists.
		assertTrue(text(result, R.id.goalStatus).startsWith("Achieved ("));
		assertEquals(View.VISIBLE, result.findViewById(R.id.splitsTab).getVisibility());
		// Back asks whether to save. Discard closes the screen and writes nothing, so History and
		// OverAll stay empty.
		result.onBackPressed();
		clickInDialog(R.id.discard);
		assertTrue(result.isFinishing());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals(0, db.getAllHistory().size());
		assertEquals(0, db.getOverAll().totalWorkouts);
	}

	/**
	 * Time-based voice feedback every minute; a kilometre-in-a-minute goal fails and says so once;
	 * Pause and Resume with no GPS (slip: Resume threw).
	 */
	@Test
	public void voiceFeedbackSpeaksAtItsIntervalAndResumesWithoutGps() {
		// Voice feedback with a feedback_interval of 1. Live map and route tracking are off, so
		// the workout runs without any position.
		prefs().putBoolean("voice_feedback", true).putInt("feedback_interval", 1).putBoolean("workout_live_map", false)
				.putBoolean("workout_track_route", false).commit();
		// Makes US English available so the activity's TextToSpeech setup finds the language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		live = Robolectric.buildActivity(PedometerStartActivity.class, goal(50, 1000, 60)).setup().get();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never reports init by itself, so success is delivered by hand before
		// Start, and the start announcement is spoken.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		newService();
		click(live, R.id.start);
		assertEquals("Workout started", tts.getLastSpokenText());
		// 65 s with no steps passes the minute the goal allows, so the goal fails and this is said
		// once.
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertEquals(live.getString(R.string.GoalFailed), text(live, R.id.workoutProgressText));
		assertEquals(Arrays.asList("Workout started", "Goal failed"), tts.getSpokenTextList());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// At 66 s the first interval report comes. Zero distance, speed and calories each read as
		// .0.
		assertEquals(".0 Kilometers.0 Kilometers per hour.0 Calories", tts.getLastSpokenText());
		ShadowLooper.idleMainLooper(66, TimeUnit.SECONDS);
		// 66 s more, 132 s in all, add one more report: four utterances, and the failure is never
		// repeated.
		assertEquals(4, tts.getSpokenTextList().size());

		click(live, R.id.pause);
		clickInDialog(R.id.pause);
		assertEquals("Workout paused", tts.getLastSpokenText());
		// The service is replaced as in the step test. With tracking off, Resume runs with no
		// position and the button reads Pause again.
		service.destroy();
		newService();
		click(live, R.id.pause);
		assertEquals("Workout resumed", tts.getLastSpokenText());
		assertEquals(live.getString(R.string.Pause), text(live, R.id.pause));
	}

	/** Join: the drawer's song list is filled on the UI thread and its adapter told. */
	@Test
	public void builtInPlayerListsThePlaylistsSongs() {
		prefs().putBoolean("build_in_music", true).commit();
		DatabaseHandler db = new DatabaseHandler(app);
		long playlist = db.insertPlayList("Morning run");
		for (String song : new String[] { "First", "Second" }) {
			db.insertPlayListSong(song, playlist, "/music/" + song + ".mp3");
			// Each song path is given a 180000 ms, three-minute, duration so the shadow player can
			// prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + song + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		List<Runnable> background = new ArrayList<Runnable>(); // run once the screen is laid out
		// The song-list load is queued, so the list can be checked before and after it runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		live = Robolectric.buildActivity(PedometerStartActivity.class,
				new Intent(app, PedometerStartActivity.class).putExtra("music_code", (int) playlist)).setup().get();
		ListView songs = (ListView) live.findViewById(R.id.songList);
		// Nothing is shown yet, because the load has not run.
		assertEquals(0, songs.getCount());
		background.forEach(Runnable::run);
		// The load's result is applied on the UI thread and its adapter is notified, so both rows
		// are counted and laid out as child views.
		ShadowLooper.idleMainLooper();
		assertEquals(2, songs.getCount());
		assertEquals(2, songs.getChildCount());
		// The player label shows whichever of the two songs was picked.
		assertTrue(text(live, R.id.song_name).matches("First|Second"));
	}

	/** Opens the live screen with the built-in player on a playlist of three-minute songs, loaded. */
	private ActivityController<PedometerStartActivity> withPlaylist(String... names) {
		prefs().putBoolean("build_in_music", true).commit();
		DatabaseHandler db = new DatabaseHandler(app);
		long playlist = db.insertPlayList("Morning run");
		for (String song : names) {
			db.insertPlayListSong(song, playlist, "/music/" + song + ".mp3");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + song + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		// The inline executor from setUp is still in place, so the playlist loads during setup,
		// and the looper idle below applies the result.
		ActivityController<PedometerStartActivity> screen = Robolectric.buildActivity(PedometerStartActivity.class,
				new Intent(app, PedometerStartActivity.class).putExtra("music_code", (int) playlist)).setup();
		live = screen.get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * One song: a call pauses it after the screen was paused and resumed (slip: it played on), Play
	 * after backing out of the playlists plays it again (slip: it threw), and each player left
	 * behind, prepared, paused or at a song's end, is released (slip: only a playing one was).
	 */
	@Test
	public void builtInPlayerPausesForACallReplaysItsOnlySongAndReleasesOldPlayers() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so the newest one can be checked for playing and the
		// older ones for being released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<PedometerStartActivity> screen = withPlaylist("Only");
		click(live, R.id.play1);
		// The screen goes through pause and resume before the call arrives.
		screen.pause().resume();
		// A ringing PHONE_STATE broadcast must pause the newest player.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING));
		ShadowLooper.idleMainLooper();
		assertFalse(players.get(players.size() - 1).isPlaying());

		click(live, R.id.playlist); // and back without choosing one
		click(live, R.id.play1);
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals("Only", text(live, R.id.song_name));
		// Three minutes is one song's length, so it ends and the single-song playlist starts it
		// again.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES); // the song ends and starts again
		assertTrue(players.get(players.size() - 1).isPlaying());
		// Every player but the newest must have been released, which the shadow reports as END.
		for (MediaPlayer player : players.subList(0, players.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/** A search that matches no song empties the drawer's list (slip: the old rows stayed). */
	@Test
	public void songSearchWithoutAMatchEmptiesTheList() {
		withPlaylist("First", "Second");
		ListView songs = (ListView) live.findViewById(R.id.songList);
		assertEquals(2, songs.getCount());
		((EditText) live.findViewById(R.id.searchSongName)).setText("Third");
		// Third matches neither song, so the list must show zero rows.
		click(live, R.id.searchSong);
		assertEquals(0, songs.getCount());
	}

	/** The system closes the screen mid-workout: its clock stops (slip: it kept ticking). */
	@Test
	public void closedScreenStopsItsClock() {
		ActivityController<PedometerStartActivity> screen = Robolectric.buildActivity(PedometerStartActivity.class,
				new Intent(app, PedometerStartActivity.class)).setup();
		live = screen.get();
		newService();
		click(live, R.id.start);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The activity is paused, stopped and destroyed mid-workout. Its duration text must then
		// stay the same over five more seconds.
		screen.pause().stop().destroy();
		String closedAt = text(live, R.id.duration);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(closedAt, text(live, R.id.duration));
	}

	/**
	 * The result screen rotated with a note typed or on its chart tab, its chart view made again,
	 * a tab shown without the workout, and a device without a map (each threw).
	 */
	@Test
	public void resultScreenSurvivesRotationAndMissingWorkoutOrMap() {
		start(new Intent(app, PedometerStartActivity.class));
		gpsFix();
		walk(10);
		gpsFix();
		click(live, R.id.start);
		clickInDialog(R.id.stop);
		// Built from the intent that Stop launched: a 10-step workout with a two-point route.
		ActivityController<WorkoutResultActivity> c = Robolectric.buildActivity(WorkoutResultActivity.class,
				shadowOf(live).getNextStartedActivity()).setup();
		((EditText) c.get().findViewById(R.id.note)).setText("Windy");
		// Recreating with a note typed mimics a rotation, and the step count must still read 10
		// afterwards.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("10", text(c.get(), R.id.step));

		click(c.get(), R.id.chartTab);
		FragmentManager fm = c.get().getSupportFragmentManager();
		Fragment chart = fm.findFragmentByTag("Chart");
		// Detaching and reattaching the chart fragment makes its view again. The layout must hold
		// exactly one chart afterwards, not a second one beside the first.
		fm.beginTransaction().detach(chart).commitNow();
		fm.beginTransaction().attach(chart).commitNow();
		assertEquals(1, ((ViewGroup) chart.getView().findViewById(R.id.chartLayout)).getChildCount());
		c.recreate();
		ShadowLooper.idleMainLooper();

		fm = c.get().getSupportFragmentManager();
		// The splits fragment is shown directly, without the workout the tab buttons pass it, and
		// the half option must not throw.
		fm.beginTransaction().replace(R.id.content_frame, new WorkoutResultFragmentSplits()).commitNow();
		click(c.get(), R.id.half);

		// noMap makes the map fragment behave as on a device with no map, and finally restores it
		// so later tests get a map again. The Map fragment must still build its view.
		SupportMapFragment.noMap = true;
		try {
			click(c.get(), R.id.mapTab);
		} finally {
			SupportMapFragment.noMap = false;
		}
		assertNotNull(fm.findFragmentByTag("Map").getView());
	}
}
