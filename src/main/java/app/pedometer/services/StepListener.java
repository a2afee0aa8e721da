package app.pedometer.services;

/**
 * onStep is called once per detected step, from inside StepDetector's synchronized block.
 * StepDetector never calls passValue.
 */
public interface StepListener {

	/**
	 * Called on step detected.
	 */
	public void onStep();
	
	public void passValue();
}
