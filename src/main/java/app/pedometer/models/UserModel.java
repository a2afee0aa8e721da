package app.pedometer.models;

import android.graphics.Bitmap;

/**
 * This class holds values that has to go in UserPreferences.
 * A user has own name, weight, height and gender.
 */
public class UserModel {
	
	/**
	 * Constructor - init variables
	 */
	public UserModel(){		
		id = 0;
		name = "";
		weight = 0;
		height = 0;
		isMale = true;
		image = null;
	}
	
	/**
	 * User ID in database
	 */
	public int id;	
	
	/**
	 * Name of the user.
	 */
	public String name;
	
	/**
	 * User's weight.
	 */
	public float weight;
	
	/**
	 * User's height.
	 */
	public int height;
	
	/**
	 * User's gender - is male or not.
	 */
	public boolean isMale;
	
	/**
	 * User's image.
	 */
	public Bitmap image;
	
	/**
	 * Convert kilograms to pound and centimeters to inches
	 */
	public void convertToMiles(){
		float pound = 2.20462f;
		float inch = 0.393701f;
		// Converts in place, so a second call converts again; 70 kg becomes about 154.32 lb.
		weight = weight*pound;
		// Rounded back to int, e.g. 180 cm becomes 71 in.
		height = Math.round(height*inch);
	}
}
