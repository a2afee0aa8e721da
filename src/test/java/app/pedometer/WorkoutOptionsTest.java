/*
 * Clicks each option on WorkoutOptionsActivity and reads the result back through a
 * PedometerSettings over the same default shared preferences. It then checks the tie between auto
 * music and the built-in player, and that the speak button starts VoiceFeedbackActivity.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Workout options: each box flips the PedometerSettings value the live workout reads. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutOptionsTest {

	@Test
	public void eachBoxFlipsWhatTheWorkoutReads() {
		PedometerSettings s = new PedometerSettings(
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		WorkoutOptionsActivity a = Robolectric.buildActivity(WorkoutOptionsActivity.class).setup().get();

		// Each control is clicked once. The asserts below therefore imply that auto start, night
		// mode and low power start off, while splits, map, charts and route tracking start on.
		a.findViewById(R.id.autoWorkoutCkeck).performClick();
		a.findViewById(R.id.enableSplits).performClick();
		a.findViewById(R.id.enableMap).performClick();
		a.findViewById(R.id.enableCharts).performClick();
		a.findViewById(R.id.enableTrackRoute).performClick();
		a.findViewById(R.id.enableNightMode).performClick();
		a.findViewById(R.id.enableLowPower).performClick();
		assertTrue(s.getAutoWorkoutStart());
		assertFalse(s.getActivityDisplayLiveSplits());
		assertFalse(s.getActivityDisplayLiveMap());
		assertFalse(s.getActivityDisplayLiveChart());
		assertFalse(s.getActivityTrackRoute());
		assertTrue(s.getActivityNightMode());
		assertTrue(s.getActivityLowPower());

		// Auto music needs the built-in player: turning the player off turns auto music off too.
		a.findViewById(R.id.autoMusicCkeck).performClick();
		assertTrue(s.getStartMusic());
		a.findViewById(R.id.buildInMusic).performClick();
		assertFalse(s.getBuildInMusicPlayer());
		assertFalse(s.getStartMusic());
		// The tie also runs the other way: turning auto music back on turns the built-in player
		// back on.
		a.findViewById(R.id.autoMusicCkeck).performClick();
		assertTrue(s.getBuildInMusicPlayer());

		// getNextStartedActivity reads the intent Robolectric recorded; no activity is actually
		// launched.
		a.findViewById(R.id.speak).performClick();
		assertEquals(VoiceFeedbackActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
