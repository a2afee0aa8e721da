package app.pedometer.models;

/**
 * This class holds values that are needed to count statistics.
 */
public class StatisticsModel {
	
	/**
	 * Constructor - init variables
	 */
	public StatisticsModel(){		
		// Everything starts at zero so statistics can be accumulated by plain addition across
		// workouts.
		workouts = 0;
		totalDistance = 0;
		avgSpeed = 0;
		// Unlike totalSteps, duration is an int.
		duration = 0;
		totalCalories = 0;
		totalSteps = 0;
		avgPace = 0;
	}
	
	/**
	 * Number of exercises or workouts
	 */
	public int workouts;
	
	/**
	 * Total distance
	 */
	public float totalDistance;
	
	/**
	 * Average speed
	 */
	public float avgSpeed;
	
	/**
	 * Total duration
	 */
	public int duration;
	
	/**
	 * Total calories
	 */
	public int totalCalories;
	
	/**
	 * Total steps
	 */
	public long totalSteps;
	
	/**
	 * Average pace
	 */
	public int avgPace;
}
