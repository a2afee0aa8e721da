/*
 * Saves workouts through DatabaseHandler, opens WorkoutDetailsActivity on the stored id, and reads
 * its tab fragments by tag ("Status", "Map", "Chart"). Loads run as AsyncTasks under Robolectric's
 * paused looper, so ShadowLooper.idleMainLooper after each step delivers what was posted.
 * Overriding the AsyncTask executor holds loads in a list, so a load can end after a rotation or a
 * stop. savedWorkout and open are the shared setup; finish releases held loads; status, text and
 * map read results.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.PedometerStartModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** WorkoutDetailsActivity shows a stored goal workout and saves a note on it. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutDetailsTest {

	@Test
	public void showsStoredWorkoutAndSavesNote() {
		// Metric is chosen first; the expected "5 km" and "10 km/h" strings rest on it.
		SavedWorkouts.prepare("metric");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		PedometerStartModel w = new PedometerStartModel(RuntimeEnvironment.getApplication(), true, 70f);
		// The stamp is expected back as year/month/day hour:minute, with the seconds dropped.
		w.dateTime = "20240502_071500";
		w.distance = 5f;
		// 1800 s is expected to show as 00:30:00.
		w.duration = 1800;
		w.avgSpeed = 10f;
		w.steps = 6000;
		w.calories = 300;
		w.exersiceIsRunning = false;
		w.isGoal = true;
		// Parameter 20 with value 4000 shows as a 4 km goal, and the 5 km walked gives 5000 / 4000
		// = 125%.
		w.goalModel.goalParameter = 20;
		w.goalModel.goalValue1 = 4000;
		w.gpsPoints.add(new LatLng(46.05, 14.5));
		w.gpsPoints.add(new LatLng(46.06, 14.5));
		db.saveWorkout(w);
		// The id is taken from the first history entry, and the test relies on that entry being
		// this workout.
		int id = db.getAllHistory().get(0).id;

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutDetailsActivity.class).putExtra("workoutId", id);
		WorkoutDetailsActivity details = Robolectric.buildActivity(WorkoutDetailsActivity.class, intent).setup().get();
		// Lets the load posted during setup finish and fill the Status tab before it is read.
		ShadowLooper.idleMainLooper();

		View status = details.getSupportFragmentManager().findFragmentByTag("Status").getView();
		assertEquals("2024/05/02 07:15", text(status, R.id.date));
		assertEquals("Walking", text(status, R.id.running));
		assertEquals("00:30:00", text(status, R.id.time));
		assertEquals("5 km", text(status, R.id.dist));
		assertEquals("6000", text(status, R.id.step));
		assertEquals("300 cal", text(status, R.id.cal));
		assertEquals("10 km/h", text(status, R.id.avg_speed));
		assertEquals("4 km", text(status, R.id.goalType));
		assertEquals("Achieved (125%)", text(status, R.id.goalStatus));

		((EditText) status.findViewById(R.id.note)).setText("Windy");
		status.findViewById(R.id.saveNote).performClick();
		// Delivers the save and whatever reload it posts before the database and the view are
		// checked.
		ShadowLooper.idleMainLooper();

		assertEquals("Windy", db.getWorkoutDetails(id).note);
		// The Status fragment is looked up again, so the check holds whether or not the reload
		// gave it a new view.
		View reloaded = details.getSupportFragmentManager().findFragmentByTag("Status").getView();
		assertEquals("Windy", text(reloaded, R.id.note));

		// Join: the map tab finds its map in its own child fragment manager (threw before).
		details.findViewById(R.id.mapTab).performClick();
		ShadowLooper.idleMainLooper();
		// map() searches the Map tab's own child fragment manager for the map fragment; the stored
		// route must appear as two polylines.
		assertEquals(2, map(details.getSupportFragmentManager().findFragmentByTag("Map")).getPolylines().size());
	}

	/** A load that ends after the screen is rotated or left; the tab restored by rotation waits for its workout. */
	@Test
	public void loadEndingAfterRotationOrLeavingKeepsTheScreen() {
		ActivityController<WorkoutDetailsActivity> c = open(savedWorkout());
		c.get().findViewById(R.id.splitsTab).performClick();
		ShadowLooper.idleMainLooper();
		List<Runnable> loads = new ArrayList<Runnable>();
		// From here on, AsyncTask work is queued in loads instead of run, so the refresh below is
		// still pending when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
		// Rotation happens while the refresh is held; the old activity's load stays queued and
		// ends after its screen is gone.
		c.recreate();
		c.get().findViewById(R.id.half).performClick(); // the restored Splits tab, before the load ends (threw)
		finish(loads); // the old screen's load (threw), then the new one's
		assertEquals("2024/05/02 07:15", text(status(c.get()), R.id.date));

		shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
		// The second refresh is finished while the activity is stopped with its state saved, and
		// must not throw. Restart and resume may queue more work, which the next finish runs.
		c.pause().stop().saveInstanceState(new Bundle());
		finish(loads); // threw
		c.restart().resume();
		finish(loads);
		assertEquals("2024/05/02 07:15", text(status(c.get()), R.id.date));
	}

	/** The chart tab's view made again while the tab stays, then the screen rotated on that tab (both threw). */
	@Test
	public void chartTabSurvivesItsViewMadeAgainAndRotation() {
		ActivityController<WorkoutDetailsActivity> c = open(savedWorkout());
		c.get().findViewById(R.id.chartTab).performClick();
		ShadowLooper.idleMainLooper();
		FragmentManager fm = c.get().getSupportFragmentManager();
		Fragment chart = fm.findFragmentByTag("Chart");
		// Detach and attach with commitNow destroy and rebuild the chart's view while the fragment
		// stays. The chart layout must then hold exactly one child, not zero and not a leftover
		// plus a new one.
		fm.beginTransaction().detach(chart).commitNow();
		fm.beginTransaction().attach(chart).commitNow();
		assertEquals(1, ((ViewGroup) chart.getView().findViewById(R.id.chartLayout)).getChildCount());
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("2024/05/02 07:15", text(status(c.get()), R.id.date));
	}

	/** Without map services the map tab shows the error (threw). */
	@Test
	public void mapTabWithoutMapShowsError() {
		ActivityController<WorkoutDetailsActivity> c = open(savedWorkout());
		// noMap is static and makes the stub's getMap return null. It is reset in finally, so
		// later tests get a map even if the click throws.
		SupportMapFragment.noMap = true;
		try {
			c.get().findViewById(R.id.mapTab).performClick();
			ShadowLooper.idleMainLooper();
		} finally {
			SupportMapFragment.noMap = false;
		}
		// The error shows as a toast, read from Robolectric's record of the latest one.
		assertEquals(c.get().getString(R.string.ErrorMessage), ShadowToast.getTextOfLatestToast());
	}

	/** A stored workout with a route and speed zones; returns its id. */
	private static int savedWorkout() {
		SavedWorkouts.prepare("metric");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		PedometerStartModel w = new PedometerStartModel(RuntimeEnvironment.getApplication(), true, 70f);
		w.dateTime = "20240502_071500";
		w.distance = 5f;
		w.duration = 1800;
		// The zone shares add up to 100.
		w.speedZones = new float[] { 10, 20, 40, 20, 10 };
		w.gpsPoints.add(new LatLng(46.05, 14.5));
		w.gpsPoints.add(new LatLng(46.06, 14.5));
		db.saveWorkout(w);
		return db.getAllHistory().get(0).id;
	}

	private static ActivityController<WorkoutDetailsActivity> open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutDetailsActivity.class).putExtra("workoutId", id);
		// setup() takes the activity through create, start and resume. The idle that follows lets
		// the initial load finish before a test clicks anything.
		ActivityController<WorkoutDetailsActivity> c = Robolectric.buildActivity(WorkoutDetailsActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Runs the held loads and delivers their results. */
	private static void finish(List<Runnable> loads) {
		// Copying and clearing before running means any load queued while these run waits for the
		// next finish call, instead of changing the list being iterated. The idle then delivers
		// the results on the main thread.
		List<Runnable> held = new ArrayList<Runnable>(loads);
		loads.clear();
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
	}

	private static View status(WorkoutDetailsActivity details) {
		return details.getSupportFragmentManager().findFragmentByTag("Status").getView();
	}

	/**
	 * Returns null when SupportMapFragment.noMap is set.
	 */
	static GoogleMap map(Fragment tab) {
		return ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.routeMap)).getMap();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
