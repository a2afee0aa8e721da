/*
 * Detects steps from accelerometer readings and notifies the registered StepListeners. The squared
 * magnitude of each event is compared with the previous one to track whether the signal is rising
 * or falling. At each turn, the gap between the latest peak and trough is tested against mLimit. A
 * step fires when the swing is large enough, comparable with the last swing, and not of the
 * opposite extreme type to the last counted step. A 300 ms lockout after each step limits the step
 * rate.
 */
package app.pedometer.services;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public class StepDetector implements SensorEventListener {

	/**
	 * Change this to make the step detector more or less sensitive.
	 */
	private float mLimit = 1.0f;
	/**
	 * Only index 0 of these six-slot arrays is used, because j is fixed at 0.
	 */
	private float mLastValues[] = new float[6];
	private float mLastDirections[] = new float[6];
	private float mLastExtremes[][] = { new float[6], new float[6] };
	private float mLastDiff[] = new float[6];
	/**
	 * Extreme type of the last counted step: 0 for a minimum, 1 for a maximum, -1 for none.
	 */
	private int mLastMatch = -1;
	
	/**
	 * Time of the last counted step in ms; while it is zero the lockout does not apply.
	 */
	private long lastUpdate;
	

	/**
	 * Change this to make the step detector more or less sensitive.
	 * 
	 * @param sensitivity
	 *            The new sensitivity.
	 */
	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity;
	}

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	/**
	 * Called on Sensor Change
	 */
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;
		
		synchronized (this) {

			long actualTime = System.currentTimeMillis();
			
			// at most one step every 300 ms
			if (actualTime - lastUpdate < 300 && lastUpdate!=0)
			{
				return;
			}
			
			if (mySensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;
			
			float vSum = 0;
			for (int i = 0; i < 3; i++) 
			{	
				vSum += event.values[i] * event.values[i];
			}
				
			int j = 0;
			// squared magnitude relative to gravity squared
			float v = vSum / 96.17039f;
			float direction = (v > mLastValues[j] ? 1 : (v < mLastValues[j] ? -1 : 0));
			if (direction == -mLastDirections[j]) {
				// Direction changed
				int extType = (direction > 0 ? 0 : 1); // minumum or
														// maximum?
				mLastExtremes[extType][j] = v;
				float diff = Math.abs(mLastExtremes[extType][j] - mLastExtremes[1 - extType][j]);

				if (diff >= mLimit) {

					// Example: with mLimit 1.0 and a previous swing of 1.6, a swing of 1.0 passes
					// because 1.0 > 0.8. In the band from 0.8 up to the limit, the swing must
					// exceed three quarters of the previous one, so 0.9 fails after 1.6 because it
					// needs more than 1.2.
					boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[j]* 1.0f / 2);
					// A step is rejected when the last counted step ended at the opposite extreme
					// type.
					boolean isNotContra = (mLastMatch != 1 - extType);

					if (isAlmostAsLargeAsPrevious && isNotContra) {
						for (StepListener stepListener : mStepListeners) {
							stepListener.onStep();
						}
						
						lastUpdate = actualTime;
						mLastMatch = extType;
					} 
					else {
						mLastMatch = -1;
					}
					
					// The swing is stored even when no step fires, so it becomes the base for the
					// next comparison.
					mLastDiff[j] = diff;
				}
				else if (diff >= mLimit - 0.2f) {

					boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[j]* 3.0f / 4);
					boolean isNotContra = (mLastMatch != 1 - extType);

					if (isAlmostAsLargeAsPrevious&& isNotContra) {
						for (StepListener stepListener : mStepListeners) {
							stepListener.onStep();
						}
						
						lastUpdate = actualTime;
						mLastMatch = extType;
					} else {
						mLastMatch = -1;
					}
					
					mLastDiff[j] = diff;
				}
			}
			
			// Direction and value are updated on every accelerometer event that passes the
			// lockout, whether or not a turn occurred.
			mLastDirections[j] = direction;
			mLastValues[j] = v;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
