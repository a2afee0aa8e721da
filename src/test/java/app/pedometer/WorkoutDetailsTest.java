package app.pedometer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.PedometerStartModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** WorkoutDetailsActivity shows a stored goal workout and saves a note on it. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutDetailsTest {

	@Test
	public void showsStoredWorkoutAndSavesNote() {
		SavedWorkouts.prepare("metric");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		PedometerStartModel w = new PedometerStartModel(RuntimeEnvironment.getApplication(), true, 70f);
		w.dateTime = "20240502_071500";
		w.distance = 5f;
		w.duration = 1800;
		w.avgSpeed = 10f;
		w.steps = 6000;
		w.calories = 300;
		w.exersiceIsRunning = false;
		w.isGoal = true;
		w.goalModel.goalParameter = 20;
		w.goalModel.goalValue1 = 4000;
		w.gpsPoints.add(new LatLng(46.05, 14.5));
		w.gpsPoints.add(new LatLng(46.06, 14.5));
		db.saveWorkout(w);
		int id = db.getAllHistory().get(0).id;

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutDetailsActivity.class).putExtra("workoutId", id);
		WorkoutDetailsActivity details = Robolectric.buildActivity(WorkoutDetailsActivity.class, intent).setup().get();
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
		ShadowLooper.idleMainLooper();

		assertEquals("Windy", db.getWorkoutDetails(id).note);
		View reloaded = details.getSupportFragmentManager().findFragmentByTag("Status").getView();
		assertEquals("Windy", text(reloaded, R.id.note));

		// Join: the map tab finds its map in its own child fragment manager (threw before).
		details.findViewById(R.id.mapTab).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, map(details.getSupportFragmentManager().findFragmentByTag("Map")).getPolylines().size());
	}

	static GoogleMap map(Fragment tab) {
		return ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.routeMap)).getMap();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
