/*
 * Drives VoiceFeedbackActivity under Robolectric. Through a PedometerSettings over the same
 * default shared preferences, it checks that switching feedback to distance and picking the
 * two-mile option stores an interval of exactly 2.0.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Voice feedback: the interval by distance, in miles, is the value the workout reads. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackTest {

	@Test
	public void distanceIntervalInMiles() {
		PedometerSettings s = new PedometerSettings(
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// Set before the activity is built, so anything the screen reads during setup already sees
		// imperial units.
		s.setMetric("imperial");
		VoiceFeedbackActivity a = Robolectric.buildActivity(VoiceFeedbackActivity.class).setup().get();

		a.findViewById(R.id.enableDistanceInterval).performClick();
		assertFalse(s.isFeedbackBasedOnTime());

		a.findViewById(R.id.interval).performClick();
		// getLatestDialog returns the dialog that the interval click opened. Its option4 must
		// carry the two-mile label, and picking it must leave option2 unchecked, as in a
		// single-choice group.
		Dialog d = ShadowDialog.getLatestDialog();
		RadioButton twoMiles = (RadioButton) d.findViewById(R.id.option4);
		assertEquals(a.getString(R.string.TwoMile), twoMiles.getText().toString());
		twoMiles.performClick();
		// A delta of 0 demands exactly 2.0f.
		assertEquals(2.0f, s.getFeedbackDistanceIntervalVal(), 0f);
		assertFalse(((RadioButton) d.findViewById(R.id.option2)).isChecked());
	}
}
