/*
 * Turns accelerometer steps into running totals of steps, pace, distance, speed and calories.
 * onCreate loads the totals saved in the "state" preferences and takes a wake lock chosen by the
 * settings. It then builds a StepDetector that calls back onStep, reads the user settings, and
 * only then registers the detector with the sensor. Each step updates the totals and pushes all
 * five to the single registered ICallback; clients reach the service through StepBinder. onDestroy
 * stops the sensor, writes the totals back and releases the lock.
 */
package app.pedometer.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import app.pedometer.PedometerSettings;
import app.pedometer.models.ManualEntryModel;

/**
 * Counts steps from the accelerometer while it is started, bound or not, and reports the totals to
 * the registered callback. The totals are kept in the "state" preferences between runs.
 */
public class StepService extends Service implements StepListener {

	/**
	 * Pounds per kilogram, as in ManualEntryActivity's calorie rule.
	 */
	private static final float WEIGHT_COEFFICIENT = 2.2f;

	private SharedPreferences mSettings;
	private PedometerSettings mPedometerSettings;
	private SharedPreferences mState;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private StepDetector mStepDetector;
	private PowerManager.WakeLock mWakeLock;

	private final IBinder mBinder = new StepBinder();
	private ICallback mCallback;

	/**
	 * Step length in cm, body weight in kg and the sport coefficient, set by reloadSettings.
	 */
	private float mStepLength;
	private float mBodyWeight;
	private float mSportCoefficient;

	/**
	 * Running totals, restored in onCreate and written by saveState, in the units ICallback
	 * documents.
	 */
	private int mSteps;
	private int mPace;
	private float mDistance;
	private float mSpeed;
	private float mCalories;

	/**
	 * Time of the last counted step in ms, 0 until the first step after creation or reset.
	 */
	private long mLastStepTime = 0;

	/**
	 * Handed to clients on bind.
	 */
	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	/**
	 * Receives the totals. Calls may come from the thread that delivers sensor events.
	 */
	public interface ICallback {
		/** Steps since reset. */
		public void stepsChanged(int value);
		/** Steps per minute. */
		public void paceChanged(int value);
		/** Distance since reset in km. */
		public void distanceChanged(float value);
		/** Current speed in km/h. */
		public void speedChanged(float value);
		/** kcal since reset. */
		public void caloriesChanged(float value);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mPedometerSettings = new PedometerSettings(mSettings);

		// Totals left by the previous run, or zeros written by the callers.
		mState = getSharedPreferences("state", 0);
		mSteps = mState.getInt("steps", 0);
		mPace = mState.getInt("pace", 0);
		mDistance = mState.getFloat("distance", 0);
		mSpeed = mState.getFloat("speed", 0);
		mCalories = mState.getFloat("calories", 0);

		// Runs before the detector exists, but reads the wake mode from mPedometerSettings, so the
		// settings objects must already be built.
		acquireWakeLock();

		mStepDetector = new StepDetector();
		mStepDetector.addStepListener(this);
		// Called before registerListener so the detector has its sensitivity before the first
		// event. It also sends the restored totals, but no callback can be registered yet during
		// onCreate.
		reloadSettings();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_FASTEST asks for events as often as the hardware can deliver them.
		mSensorManager.registerListener(mStepDetector, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onDestroy() {
		// Unregistering first means no onStep can change the totals after they are saved.
		mSensorManager.unregisterListener(mStepDetector);
		saveState();
		mWakeLock.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Replaces any earlier callback.
	 */
	public void registerCallback(ICallback callback) {
		// Only one client hears the changes; passing null stops the updates, since notifyCallback
		// skips a null callback.
		mCallback = callback;
	}

	/**
	 * Reads sensitivity, step length, weight and exercise type, then sends the current values.
	 */
	public void reloadSettings() {
		// Both sensitivities are stored as Strings. The calibrated one is used only while its flag
		// is on, and falls back to the preset if it was never written.
		String sensitivity = mSettings.getString("sensitivity", "1.0");
		if (mSettings.getBoolean("sensitivity_calibrated_active", false)) {
			sensitivity = mSettings.getString("sensitivity_calibrated", sensitivity);
		}
		// Float.parseFloat throws NumberFormatException if the stored string is not a number.
		mStepDetector.setSensitivity(Float.parseFloat(sensitivity));

		mStepLength = mPedometerSettings.getStepLengthPedometer();
		mBodyWeight = mPedometerSettings.getWeight();

		ManualEntryModel sport = new ManualEntryModel();
		sport.setWorkoutSport(mPedometerSettings.isRunning());
		// The model is built only to read sportCoefficient, which setWorkoutSport picks from the
		// running flag.
		mSportCoefficient = sport.sportCoefficient;

		notifyCallback();
	}

	/**
	 * Zeroes the totals, in memory and in the saved state.
	 */
	public void resetValues() {
		mSteps = 0;
		mPace = 0;
		mDistance = 0;
		mSpeed = 0;
		mCalories = 0;
		mLastStepTime = 0;
		// Saved at once, so a service created later also starts from zero.
		saveState();
		notifyCallback();
	}

	/**
	 * Adds one step to the totals. Pace, speed and calories use the time since the previous step,
	 * so the first step after creation or reset only adds steps and distance.
	 */
	public void onStep() {
		long now = System.currentTimeMillis();

		mSteps++;
		// cm to km
		mDistance += mStepLength / 100000f;

		// Example: a 75 cm step 500 ms after the last one gives pace 60000 / 500 = 120 steps per
		// minute and speed 75 * 36 / 500 = 5.4 km/h.
		if (mLastStepTime != 0) {
			long interval = now - mLastStepTime;
			// Two steps in the same millisecond keep the old pace and speed instead of dividing by
			// zero.
			if (interval > 0) {
				mPace = (int) (60000 / interval);
				// cm per ms to km/h: (cm / 100000) / (ms / 3600000) = cm * 36 / ms
				mSpeed = mStepLength * 36f / interval;
				// kcal = coefficient × kg × 2.2 × hours. For example, coefficient 1, 70 kg and a
				// 500 ms interval add 1 × 70 × 2.2 × 500 / 3600000 ≈ 0.0214 kcal.
				mCalories += mSportCoefficient * mBodyWeight * WEIGHT_COEFFICIENT * interval / 3600000f;
			}
		}
		mLastStepTime = now;

		notifyCallback();
	}

	public void passValue() {
	}

	/**
	 * Always sends all five values, in this fixed order, on the thread that called it.
	 */
	private void notifyCallback() {
		if (mCallback != null) {
			mCallback.stepsChanged(mSteps);
			mCallback.paceChanged(mPace);
			mCallback.distanceChanged(mDistance);
			mCallback.speedChanged(mSpeed);
			mCallback.caloriesChanged(mCalories);
		}
	}

	private void saveState() {
		SharedPreferences.Editor stateEditor = mState.edit();
		stateEditor.putInt("steps", mSteps);
		stateEditor.putInt("pace", mPace);
		stateEditor.putFloat("distance", mDistance);
		stateEditor.putFloat("speed", mSpeed);
		stateEditor.putFloat("calories", mCalories);
		// commit writes synchronously, so the totals are stored before onDestroy goes on to
		// release the lock.
		stateEditor.commit();
	}

	/**
	 * wake_up turns the screen on and keeps it dim, keep_screen_on keeps it dim, and
	 * run_in_background only keeps the CPU running.
	 */
	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		int flags;
		if (mPedometerSettings.wakeAggressively()) {
			flags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
		} else if (mPedometerSettings.keepScreenOn()) {
			flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
		} else {
			flags = PowerManager.PARTIAL_WAKE_LOCK;
		}
		// Acquired with no timeout, so it is held until onDestroy releases it.
		mWakeLock = pm.newWakeLock(flags, "pedometer:StepService");
		mWakeLock.acquire();
	}
}
