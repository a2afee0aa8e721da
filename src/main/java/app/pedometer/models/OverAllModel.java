/*
 * Keeps running totals over all workouts: summed duration, distance, steps and calories, counts by
 * kind and by goal, the longest session, the farthest distance, and an average speed recomputed
 * from the totals after every change. Each insert adds one workout, from a tracked session or a
 * manual entry, and each delete subtracts one, from a history or detail record. The totals match
 * the stored workouts only if every workout is added once and removed once. cleanOverAll zeroes
 * every total but leaves id.
 */
package app.pedometer.models;

public class OverAllModel {
	public int id, totalCalories,goalWorkouts,workoutsAchived;
	public long totalDuration, longestSession, totalWorkouts,totalSteps,workoutsRunning,workoutsWalking;
	public float avgSpeed, maxDistance,totalDistance;
	
	public OverAllModel(){
	this.id = 0;
	this.totalDuration = 0L;
	this.totalCalories = 0;
	this.avgSpeed = 0F;
	this.maxDistance = 0F;
	this.longestSession = 0L;
	this.goalWorkouts = 0;
	this.workoutsAchived = 0;
	this.totalDistance = 0F;
	this.totalWorkouts = 0L;
	this.workoutsRunning = 0; 
	this.workoutsWalking = 0; 
	this.totalSteps = 0;
	}
	
	public void cleanOverAll(){
		this.totalDuration = 0L;
		this.totalCalories = 0;
		this.avgSpeed = 0F;
		this.maxDistance = 0F;
		this.longestSession = 0L;
		this.goalWorkouts = 0;
		this.workoutsAchived = 0;
		this.totalDistance = 0F;
		this.totalWorkouts = 0L;
		this.workoutsRunning = 0; 
		this.workoutsWalking = 0; 
		this.totalSteps = 0;
	}
	
	/**
	 * A tracked workout counts toward goalWorkouts when isGoal is set, and toward workoutsAchived
	 * only when its goal model exists and is complete.
	 */
	public void insertWorkoutToOverAll(PedometerStartModel data){
		
		this.totalDuration += data.duration;
		this.totalDistance += data.distance;
		this.totalSteps += data.steps;
		this.totalCalories += data.calories;
		
		this.totalWorkouts++;
		if(data.exersiceIsRunning)
			this.workoutsRunning++;
		else
			this.workoutsWalking++;
		if(this.maxDistance < data.distance)
			this.maxDistance = data.distance;
		if(this.longestSession < data.duration)
			this.longestSession = data.duration;
		if(data.isGoal){
			this.goalWorkouts++;
			if(data.goalModel != null){
				if(data.goalModel.goalComplete)
					this.workoutsAchived++;
			}
		}
			
		// Treats duration as seconds, so the speed is distance per hour: 10 over 3600 seconds
		// gives 10. A zero total duration gives 0 instead of dividing by zero.
		float secToHour = (float)this.totalDuration/3600;
		// no time recorded means no average speed
		this.avgSpeed = secToHour > 0 ? this.totalDistance/secToHour : 0F;
	}
	
	/**
	 * Manual entries add to the totals and the kind counts but never change the goal counts.
	 */
	public void insertWorkoutToOverAll(ManualEntryModel data){
		
		this.totalDuration += data.duration;
		this.totalDistance += data.distance;
		this.totalSteps += data.steps;
		this.totalCalories += data.calories;
		
		this.totalWorkouts++;
		if(data.isRunningWorkout())
			this.workoutsRunning++;
		else
			this.workoutsWalking++;
		if(this.maxDistance < data.distance)
			this.maxDistance = data.distance;
		if(this.longestSession < data.duration)
			this.longestSession = data.duration;
			
		float secToHour = (float)this.totalDuration/3600;
		this.avgSpeed = secToHour > 0 ? this.totalDistance/secToHour : 0F;
	}
	/**
	 * Deletes leave maxDistance and longestSession unchanged.
	 */
	public void deleteWorkoutFromOverAll(HistoryModel data){
		
		this.totalDuration -= data.duration;
		this.totalDistance -= data.distance;
		this.totalSteps -= data.steps;
		this.totalCalories -= data.calories;
		
		this.totalWorkouts--;
		if(data.isRunning)
			this.workoutsRunning--;
		else
			this.workoutsWalking--;
		// Here a record counts as a goal workout when isBasic is false, while the insert paths
		// read isGoal.
		if(!data.isBasic){
			this.goalWorkouts--;
			if(data.isGoalSuccess)
				this.workoutsAchived--;
		}
		
			
		float secToHour = (float)this.totalDuration/3600;
		this.avgSpeed = secToHour > 0 ? this.totalDistance/secToHour : 0F;
	}
	public void deleteWorkoutFromOverAll(WorkoutDetailsModel data){
		
		this.totalDuration -= data.duration;
		this.totalDistance -= data.distance;
		this.totalSteps -= data.steps;
		this.totalCalories -= data.calories;
		
		this.totalWorkouts--;
		if(data.exersiceIsRunning)
			this.workoutsRunning--;
		else
			this.workoutsWalking--;
		
		if(data.isGoal){
			this.goalWorkouts--;
			if(data.goalModel != null){
				if(data.goalModel.goalComplete)
					this.workoutsAchived--;
			}
				
		}	
		float secToHour = (float)this.totalDuration/3600;
		this.avgSpeed = secToHour > 0 ? this.totalDistance/secToHour : 0F;
	}
	/**
	 * Converts the total distance, the farthest distance and the average speed from kilometres to
	 * miles; the counts and durations stay as they are.
	 */
	public void convertToMiles(){
		final float kmToMileConstant=0.6213712f;
		this.totalDistance*= kmToMileConstant;
		this.avgSpeed *= kmToMileConstant;
		this.maxDistance *= kmToMileConstant;
	}
}
