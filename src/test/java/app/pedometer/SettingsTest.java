/*
 * Robolectric tests of the Settings section of Home, checking that each control writes the
 * preference keys and values PedometerSettings reads back. Before each test the preferences are
 * written first, then Home is started and drawer position 5 opened; open() clicks a settings row
 * and returns the dialog it shows, on which the test clicks and checks prefs and settings.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings (drawer > Settings): each control writes what PedometerSettings and StepService read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;
	private PedometerSettings settings;
	private HomeActivity home;

	@Before
	public void openSettings() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The preferences are written before Home is built, so it reads them during setup.
		prefs.edit().putBoolean("Startup wizart", false).putBoolean("reset_overall", false).commit();
		settings = new PedometerSettings(prefs);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.homeDrawerList);
		// Position 5 is Settings; idling commits the fragment change before the check below.
		drawer.performItemClick(null, 5, 5);
		ShadowLooper.idleMainLooper();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeOptionsFragment);
	}

	/**
	 * Returns the latest dialog, which is the one this row's click just showed.
	 */
	private Dialog open(int row) {
		home.findViewById(row).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sensitivityPresetAndCalibratedValueReachTheStepService() {
		settings.setSensitivityCalibration(1.23f);
		Dialog d = open(R.id.sensitivity);
		d.findViewById(R.id.veryHigh).performClick();
		// A preset is stored as a string, so it is parsed back; choosing a preset also turns the
		// calibrated value off.
		assertEquals(0.5f, Float.parseFloat(prefs.getString("sensitivity", "")), 0f);
		assertFalse(prefs.getBoolean("sensitivity_calibrated_active", true));

		// Choosing the calibrated option copies the stored calibration, 1.23, into
		// sensitivity_calibrated and turns it on.
		d.findViewById(R.id.calibrated_sens).performClick();
		assertTrue(prefs.getBoolean("sensitivity_calibrated_active", false));
		assertEquals(1.23f, Float.parseFloat(prefs.getString("sensitivity_calibrated", "")), 0f);
	}

	@Test
	public void milesThenStepLengthInInchesIsStoredInCm() {
		open(R.id.units).findViewById(R.id.miles).performClick();
		assertFalse(settings.isKilometers());

		Dialog d = open(R.id.stepLengthRunning);
		((NumberPicker) d.findViewById(R.id.npInt)).setValue(40);
		d.findViewById(R.id.set).performClick();
		// With miles chosen, the picker's 40 is read as inches and stored as 40 × 2.54 = 101.6 cm.
		assertEquals(101.6f, settings.getStepLengthRunning(), 0.01f);
		settings.setRunning();
		// After setRunning, the pedometer's step length is the running one.
		assertEquals(101.6f, settings.getStepLengthPedometer(), 0.01f);
		assertFalse(d.isShowing());
	}

	@Test
	public void screenOnBoxSetsTheOperationLevel() {
		Dialog d = open(R.id.operationalLevel);
		d.findViewById(R.id.enableScreenOn).performClick();
		assertTrue(settings.wakeAggressively());
		// A second click turns it off again, and leaves keepScreenOn off as well.
		d.findViewById(R.id.enableScreenOn).performClick();
		assertFalse(settings.wakeAggressively());
		assertFalse(settings.keepScreenOn());
	}

	@Test
	public void calibrateWarnsThenOpensCalibration_rowsOpenTheirScreens() {
		// Calibrate first shows a warning dialog; only its next button starts CalibrateActivity.
		open(R.id.calibrate).findViewById(R.id.next).performClick();
		assertEquals(CalibrateActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.workoutOptions).performClick();
		assertEquals(WorkoutOptionsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.startupWizart).performClick();
		assertEquals(StartupWizartFirstActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
