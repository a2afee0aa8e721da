/*
 * Robolectric tests of the New workout screen's round trip through the workout type picker.
 * Clicking workoutType starts SelectWorkoutTypeActivity for a result, the picker is built from
 * that very intent, its result is handed back with receiveResult, and Start then launches
 * PedometerStartActivity, whose extras carry the chosen goal.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** New workout: the type picker's goal comes back and Start hands it to the live screen. */
@RunWith(RobolectricTestRunner.class)
public class NewWorkoutTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own freshly set-up screen.
	 */
	private final NewWorkoutActivity newWorkout = Robolectric.buildActivity(NewWorkoutActivity.class).setup().get();

	private SelectWorkoutTypeActivity openTypePicker() {
		newWorkout.findViewById(R.id.workoutType).performClick();
		Intent intent = shadowOf(newWorkout).getNextStartedActivityForResult().intent;
		assertEquals(SelectWorkoutTypeActivity.class.getName(), intent.getComponent().getClassName());
		// Building the picker from the captured intent passes on whatever extras New workout put
		// in it.
		return Robolectric.buildActivity(SelectWorkoutTypeActivity.class, intent).setup().get();
	}

	/** Hands the finished picker's result back to New workout, then presses Start. */
	private Intent returnAndStart(SelectWorkoutTypeActivity picker) {
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Delivers the picker's result intent as the answer to the request New workout made.
		shadowOf(newWorkout).receiveResult(new Intent(newWorkout, SelectWorkoutTypeActivity.class), Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
		newWorkout.findViewById(R.id.startWorkout).performClick();
		assertTrue(newWorkout.isFinishing());
		Intent live = shadowOf(newWorkout).getNextStartedActivity();
		assertEquals(PedometerStartActivity.class.getName(), live.getComponent().getClassName());
		return live;
	}

	private String shownType() {
		return ((TextView) newWorkout.findViewById(R.id.workoutDesc)).getText().toString();
	}

	@Test
	public void distanceWithinDurationGoalReachesLiveScreen() {
		SelectWorkoutTypeActivity picker = openTypePicker();
		picker.findViewById(R.id.goal).performClick();
		picker.findViewById(R.id.goalDistanceDuration).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.set).performClick(); // 4.0 km, then the duration step
		assertFalse(picker.isFinishing());
		dialog.findViewById(R.id.set).performClick(); // 45 minutes
		Intent live = returnAndStart(picker);
		assertEquals(newWorkout.getString(R.string.GoalWorkout), shownType());
		assertFalse(live.getBooleanExtra("is_basic", true));
		assertEquals(50, live.getIntExtra("goal_parameter", 0));
		// 4.0 km arrives as 4000 and 45 minutes as 2700, that is 45 × 60 seconds.
		assertEquals(4000L, live.getLongExtra("goal_value1", 0));
		assertEquals(2700L, live.getLongExtra("goal_value2", 0));
		assertEquals(-501, live.getIntExtra("music_code", 0)); // shuffle all music
	}

	/** Slip: the walking test showed its description as the chosen type's title. */
	@Test
	public void walkingTestShowsItsTitleAndStartsAFourKmDistanceGoal() {
		// The exercise type starts as running, so the isRunning check below proves that picking
		// the walking test switched it.
		PreferenceManager.getDefaultSharedPreferences(newWorkout).edit().putString("exercise_type", "running").commit();
		SelectWorkoutTypeActivity picker = openTypePicker();
		picker.findViewById(R.id.walkingTs).performClick();
		Intent live = returnAndStart(picker);
		assertEquals(newWorkout.getString(R.string.WalkingTestKm), shownType());
		assertFalse(new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(newWorkout)).isRunning());
		assertEquals(20, live.getIntExtra("goal_parameter", 0));
		assertEquals(4000L, live.getLongExtra("goal_value1", 0));
	}
}
