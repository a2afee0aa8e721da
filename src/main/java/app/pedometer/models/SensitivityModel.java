package app.pedometer.models;

/**
 * This class holds values that is needed for choosing sensitivity. 
 */
public class SensitivityModel {
	/**
	 * The value rises as sensitivity falls, from 0.5 for very high to 2.0 for very low.
	 */
	public final float VERY_HIGH = 0.5f;
	public final float HIGH = 0.75f;
	public final float STANDARD = 1.0f;
	public final float LOW = 1.5f;
	public final float VERY_LOW = 2.0f;
}
