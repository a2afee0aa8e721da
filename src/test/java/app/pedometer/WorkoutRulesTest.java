/*
 * Checks PedometerStartModel's goal strings, splits model and speed zones directly, with no
 * screen. goalResult rewrites the goal fields on one shared workout whose totals stay fixed, so
 * each expected string follows only from the parameter and values passed.
 */
package app.pedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.pedometer.models.PedometerStartModel;
import app.pedometer.models.PedometerStartSplitsModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the workout result rests on: goal results, splits and speed zones. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Besides returning the string, getGoalStatusString sets goalModel.goalComplete, which the
	 * asserts that follow read.
	 */
	private String goalResult(PedometerStartModel workout, int parameter, long value1, long value2) {
		workout.goalModel.goalParameter = parameter;
		workout.goalModel.goalValue1 = value1;
		workout.goalModel.goalValue2 = value2;
		return workout.getGoalStatusString(app);
	}

	@Test
	public void goalResultsGivePercentagesAndState() {
		PedometerStartModel workout = new PedometerStartModel(app, true, 70);
		workout.isGoal = true;
		workout.distance = 2f; // km
		workout.duration = 1800;
		workout.steps = 3000;
		workout.calories = 150;
		// Parameter 20 is distance in metres: 2 km = 2000 of 4000 = 50%. Parameter 10 is duration:
		// 1800 of 1800 s = 100%.
		assertEquals("Failed (50%)", goalResult(workout, 20, 4000, 0));
		assertFalse(workout.goalModel.goalComplete);
		assertEquals("Achieved (100%)", goalResult(workout, 10, 1800, 0));
		assertTrue(workout.goalModel.goalComplete);
		// Parameter 30 is steps: 3000 of 4000 = 75%. Parameter 40 is calories: 150 of 100 = 150%.
		assertEquals("Failed (75%)", goalResult(workout, 30, 4000, 0));
		assertEquals("Achieved (150%)", goalResult(workout, 40, 100, 0));
		// Distance within a duration: reached in time, or a plain Failed with no percentage.
		assertEquals("Achieved (100%)", goalResult(workout, 50, 2000, 1800));
		// The 2000 m is reached, but the 1800 s taken exceeds the 1799 s allowed. The next case
		// fails because 2000 m never reaches 2500 m.
		assertEquals("Failed", goalResult(workout, 50, 2000, 1799));
		assertEquals("Failed", goalResult(workout, 50, 2500, 3600));
		// The last goal set is 2500 m in 3600 s; with false it shows 2.5 / 1.609 = 1.55 mi and
		// 01:00:00.
		assertEquals("1.55 mi in 01:00:00", workout.getGoalTypeString(app, false));
	}

	/** Raw splits are quarter units and whole-unit splits are shown, here in miles. */
	@Test
	public void splitsAreCountedInTheChosenUnit() {
		// false selects miles, as the asserts below show.
		PedometerStartModel workout = new PedometerStartModel(app, false, 70);
		PedometerStartSplitsModel splits = workout.splitsModel;
		for (int i = 0; i < 17; i++) { // 1.7 km = 1.06 mi, 0.1 km each 30 s
			splits.currentDuration += 30;
			splits.currentDurationDisplayed += 30;
			workout.formatSplitDistance(0.1f);
			splits.checkSplits();
		}
		// Quarter-mile marks fall at 0.402, 0.805, 1.207 and 1.609 km. They are first passed at
		// 0.5, 0.9, 1.3 and 1.7 km, that is at 150, 270, 390 and 510 s, giving splits of 150, 120,
		// 120 and 120. The four quarters make one displayed mile of 510 s, and the 1.056 mi walked
		// leaves 0.056 mi in the current one.
		assertEquals(Arrays.asList(150L, 120L, 120L, 120L), splits.splits);
		assertEquals(Arrays.asList(510L), splits.splitsDisplayed);
		assertTrue(splits.isNeedUpdate);
		assertEquals(0.056f, splits.currentDistanceDisplayed, 0.001f);
		assertTrue(workout.hasSplits());

		splits.calculateSplits(2); // half miles
		// The quarters are paired: 150 + 120 = 270 and 120 + 120 = 240, so the fastest is 240 and
		// the slowest 270.
		assertEquals(Arrays.asList(270L, 240L), splits.splitsDisplayed);
		assertEquals(240, splits.fasterSession);
		assertEquals(270, splits.slowerSession);
		splits.calculateSplits(8); // two miles: the unfilled group is dropped
		// A two-mile group needs eight quarters and only four exist, so nothing is shown.
		assertTrue(splits.splitsDisplayed.isEmpty());
	}

	/** Default zones start at 0, 1.6, 3.6, 7.1 and 10 km/h; each lower limit belongs to its zone. */
	@Test
	public void speedZonesCountSecondsThenShares() {
		PedometerStartModel workout = new PedometerStartModel(app, true, 70);
		assertFalse(workout.hasSpeedZones());
		for (float speed : new float[] { 0f, 1.6f, 2f, 3.6f, 7.1f, 9.99f, 10f, 30f, -1f })
			workout.addToSpeedZone(speed);
		// 0 falls in zone 0; 1.6 and 2 in zone 1; 3.6 in zone 2; 7.1 and 9.99 in zone 3; 10 and 30
		// in zone 4. The -1 lands in no zone, so 8 of the 9 readings are counted.
		assertArrayEquals(new float[] { 1, 2, 1, 2, 2 }, workout.speedZones, 0f);
		workout.calculateSpeedZonePercentage();
		// Each count becomes a share of the 8 counted seconds: 1 / 8 = 12.5%, 2 / 8 = 25%.
		assertArrayEquals(new float[] { 12.5f, 25f, 12.5f, 25f, 25f }, workout.speedZones, 0.001f);
		assertTrue(workout.hasSpeedZones());
	}
}
