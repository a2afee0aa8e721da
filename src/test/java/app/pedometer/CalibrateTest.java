/*
 * Tests CalibrateActivity against a real StepService fed by a fake accelerometer. setUp adds the
 * sensor before the service is created and routes binds to that service's binder. calibrate
 * presses Start, lets the five-second countdown run, feeds alternating low and high z readings 400
 * ms apart, then presses Start again and returns the dialog shown. The tests check the saved
 * sensitivity, the error dialog and its Repeat, and that leaving during the countdown or while
 * counting stops everything.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import net.simonvt.numberpicker.NumberPicker;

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
import org.robolectric.shadows.ShadowSensor;

import app.pedometer.services.StepService;

/**
 * Settings > Calibrate: a 5 s countdown, steps counted by StepService, then the real count
 * corrects the sensitivity.
 */
@RunWith(RobolectricTestRunner.class)
// StepDetector times steps with System.currentTimeMillis; instrumenting its package makes that
// follow the clock ShadowLooper advances.
@Config(instrumentedPackages = "app.pedometer.services")
public class CalibrateTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private SensorManager sensors;
	private Sensor accelerometer;
	private ServiceController<StepService> service;
	private ActivityController<CalibrateActivity> controller;
	private CalibrateActivity screen;
	private View start;

	@Before
	public void setUp() {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added before the service is built, because StepService looks up the default
		// accelerometer once, in onCreate.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		service = Robolectric.buildService(StepService.class).create();
		// Any bindService for StepService gets this service's binder, so the activity and the test
		// share one instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, StepService.class), service.get().onBind(null));
		// The countdown sounds: Robolectric's MediaPlayer plays any source it is told about.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(CalibrateActivity.class).setup();
		screen = controller.get();
		start = screen.findViewById(R.id.start);
	}

	/** Starts, waits out the countdown, walks pairs - 1 steps and stops; returns the dialog shown. */
	private Dialog calibrate(int pairs) {
		start.performClick();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The service is started only once the countdown ends, so it must be the next started
		// service.
		assertEquals(StepService.class.getName(),
				shadowOf(screen).getNextStartedService().getComponent().getClassName());
		for (int i = 0; i < pairs; i++) {
			// Each pair is one low and one high z reading. The clock moves 400 ms after each
			// reading, so the steps are spaced in time.
			for (float z : new float[] { 7f, 15f }) {
				shadowOf(sensors).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, z }).build());
				ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			}
		}
		start.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void realStepCountCorrectsTheSensitivity() {
		Dialog results = calibrate(21);
		NumberPicker real = (NumberPicker) results.findViewById(R.id.npInt);
		// 21 pairs give 20 counted steps, and the picker starts at that count.
		assertEquals(20, real.getValue());

		real.setValue(30);
		results.findViewById(R.id.save).performClick();

		// 1.0 - (30 - 20) × 0.01
		assertEquals(0.9f, Float.parseFloat(prefs.getString("sensitivity_calibrated", "")), 1e-4f);
		// With this flag on, StepService.reloadSettings uses the calibrated value instead of the
		// preset.
		assertTrue(prefs.getBoolean("sensitivity_calibrated_active", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tenStepsOrFewerShowTheErrorDialogAndRepeatCountsAgain() {
		// 11 pairs give 10 counted steps, too few for a result, so the error dialog with Repeat is
		// shown instead.
		Dialog error = calibrate(11);
		assertNull(error.findViewById(R.id.npInt));
		assertNotNull(error.findViewById(R.id.repeat));
		assertFalse(prefs.contains("sensitivity_calibrated"));

		// Stopped, the service saves its 10 steps; Repeat's countdown zeroes them, so the next
		// service counts from zero.
		service.destroy();
		error.findViewById(R.id.repeat).performClick();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The default of -1 makes a missing key fail the check instead of passing as 0.
		assertEquals(0, app.getSharedPreferences("state", 0).getInt("steps", -1));
	}

	@Test
	public void backDuringTheCountdownEndsIt() {
		start.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		screen.onBackPressed();
		controller.pause().stop().destroy();

		// The remaining ticks would beep on released players and the finish would start counting.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// No service start means the countdown's finish never ran.
		assertNull(shadowOf(screen).getNextStartedService());
	}

	@Test
	public void leavingWhileCountingUnbindsAndStopsTheService() {
		start.performClick();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		screen.onBackPressed();
		controller.pause().stop().destroy();

		// One connection unbound and StepService stopped, both caused by destroying the activity
		// mid-count.
		assertEquals(1, shadowOf(screen.getApplication()).getUnboundServiceConnections().size());
		assertEquals(StepService.class.getName(),
				shadowOf(screen).getNextStoppedService().getComponent().getClassName());
	}
}
