/*
 * Feeds fake accelerometer readings through Robolectric's SensorManager shadow into StepService
 * and checks the totals it reports, through its ICallback and through PedometerStartActivity's
 * screen. setUp stores a 1 m walking step and 70 kg, then registers one accelerometer. walk moves
 * the looper clock 30 s after each reading, so the step detector sees steps spaced in time.
 */
package app.pedometer.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import app.pedometer.PedometerStartActivity;
import app.pedometer.R;

/**
 * StepService counting accelerometer steps for the live workout, and its rules: sensitivity,
 * totals kept between runs, reset.
 */
@RunWith(RobolectricTestRunner.class)
// StepDetector times steps with System.currentTimeMillis; instrumenting its package makes that
// follow the clock ShadowLooper advances.
@Config(instrumentedPackages = "app.pedometer.services")
public class StepServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	private SensorManager sensors;
	private Sensor accelerometer;

	/**
	 * The last values reported through recorder; JUnit makes a new test object for each test, so
	 * they start at 0.
	 */
	private int steps;
	private float distance;

	/**
	 * Only steps and distance are recorded; the other callbacks are ignored.
	 */
	private final StepService.ICallback recorder = new StepService.ICallback() {
		public void stepsChanged(int value) { steps = value; }
		public void paceChanged(int value) {}
		public void distanceChanged(float value) { distance = value; }
		public void speedChanged(float value) {}
		public void caloriesChanged(float value) {}
	};

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Walking (the default sport) with 1 m steps and 70 kg.
		prefs.edit().putFloat("step_length_walking_value", 100f).putString("body_weight", "70").commit();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without a registered accelerometer, the service would find no sensor to listen to.
		shadowOf(sensors).addSensor(accelerometer);
	}

	/**
	 * Sends pairs of low and high readings 30 s apart. At sensitivity 1.0 each pair is one step,
	 * except the first pair after a service starts, which only sets the detector's baseline.
	 */
	private void walk(int pairs) {
		for (int i = 0; i < pairs; i++) {
			for (float z : new float[] { 7f, 15f }) {
				shadowOf(sensors).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, z }).build());
				ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			}
		}
	}

	private StepService startService() {
		// Only onCreate runs; the callback is registered and settings are reloaded on the created
		// instance.
		StepService service = Robolectric.buildService(StepService.class).create().get();
		service.registerCallback(recorder);
		service.reloadSettings();
		return service;
	}

	private static String text(PedometerStartActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void liveWorkoutShowsStepsDistanceAndCaloriesFromTheAccelerometer() {
		ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
		// Makes the activity's bindService to StepService connect to this instance's binder, so
		// the screen follows the same service that the sensor events reach.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, StepService.class), service.get().onBind(null));
		PedometerStartActivity workout = Robolectric.buildActivity(PedometerStartActivity.class).setup().get();

		workout.findViewById(R.id.start).performClick();
		// getNextStartedService only reads the intent that the click recorded.
		assertEquals(StepService.class.getName(),
				shadowOf(workout).getNextStartedService().getComponent().getClassName());
		// 11 pairs give 10 steps, since the first pair only sets the baseline.
		walk(11);

		// 10 steps of 1 m; 9 minutes between the first and the last step:
		// 2.3 × 70 kg × 2.2 × 0.15 h = 53 kcal.
		assertEquals("10", text(workout, R.id.steps));
		// 10 steps × 1 m = 10 m = 0.01 km.
		assertEquals("0.01 km", text(workout, R.id.distance));
		assertEquals("53 cal", text(workout, R.id.calories));
	}

	@Test
	public void calibratedSensitivityIsUsedOnlyWhileActive() {
		// The swings sent by walk (about 1.8) pass the preset 1.0 but not a calibrated 2.5.
		prefs.edit().putString("sensitivity", "1.0").putString("sensitivity_calibrated", "2.5").commit();
		StepService service = startService();
		walk(3);
		// The calibrated value is ignored while inactive: 3 pairs at the preset 1.0 give 2 steps.
		assertEquals(2, steps);

		prefs.edit().putBoolean("sensitivity_calibrated_active", true).commit();
		service.reloadSettings();
		walk(3);
		// With 2.5 active, the same swings add no step, so the total stays at 2.
		assertEquals(2, steps);
	}

	@Test
	public void totalsSurviveAStopAndANewStartUntilReset() {
		ServiceController<StepService> first = Robolectric.buildService(StepService.class).create();
		// This service never gets a callback, so the 2 steps it counts show up only through the
		// second service.
		walk(3);
		first.destroy();

		StepService second = startService();
		// The second service reports the saved totals on start: 2 steps and 2 m = 0.002 km.
		assertEquals(2, steps);
		assertEquals(0.002f, distance, 1e-6f);
		walk(2);
		// 2 pairs add only 1 step, because the first pair after a start is the baseline again.
		assertEquals(3, steps);
		assertEquals(0.003f, distance, 1e-6f);

		second.resetValues();
		// resetValues reports zeros through the callback right away.
		assertEquals(0, steps);
		assertEquals(0f, distance, 0f);
	}
}
