/*
 * Serializable goal settings for a workout being started: goalId and goalParameter, one or two
 * target values, and whether the goal was completed or failed. The GOAL_ constants use the same
 * codes, 10 to 50, as HistoryModel's goal types.
 */
package app.pedometer.models;

import java.io.Serializable;

public class PedometerStartGoalModel implements Serializable{

	private static final long serialVersionUID = -523103245122616542L;
	public final int GOAL_DURATION = 10;
	public final int GOAL_DISTANCE = 20;
	public final int GOAL_STEPS = 30;
	public final int GOAL_CALORIES = 40;
	public final int GOAL_DISTANCE_DURATION = 50;
	
	public int goalId, goalParameter;
	public boolean goalComplete, goalFailed;
	public long goalValue1, goalValue2;
	
	public PedometerStartGoalModel(){
		this.goalId = 0;
		this.goalComplete = false;
		this.goalFailed = false;
		this.goalParameter = 0;
		this.goalValue1 = 0L;
		this.goalValue2 = 0L;
	}
}
