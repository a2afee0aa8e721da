/*
 * Holds one stored workout and its goal; setGoalStatus compares the figure selected by goalType
 * with goalValue. Distance goals divide goalValue by 1000, so 5000 is met by a distance of 5.0 or
 * more, and the distance-and-duration goal also requires duration at most goalValue2. Any other
 * goalType leaves isGoalSuccess false.
 */
package app.pedometer.models;

public class HistoryModel {
	public final int GOALDURATION = 10;
	public final int GOALDISTANCE = 20;
	public final int GOALSTEPS = 30;
	public final int GOALCALORIES = 40;
	public final int GOAL_DISTANCE_DURATION = 50;
	
	public String date;
	public float distance,avgSpeed;
	public long duration;
	public int calories,id,year,month,steps, goalType,goalValue,goalValue2;
	public boolean isBasic,isRunning, isGoalSuccess;

	public HistoryModel(){
		date="";
		distance=0F;
		avgSpeed=0F;
		duration=0L;
		calories=0;
		isBasic=true;
		id=0;
		isRunning=true;
		year=0;
		month=0;	
		steps=0;
		goalType=0;
		goalValue=0;
		goalValue2=0;
	}
public void setGoalStatus(){
	
	isGoalSuccess = false;
	
	if(this.goalType == GOALDURATION){
		if(this.duration >= this.goalValue)
			this.isGoalSuccess = true;
	}else if(this.goalType == GOALDISTANCE){
		if(this.distance >= this.goalValue/1000F)
			this.isGoalSuccess = true;
	}else if(this.goalType == GOALSTEPS){
		if(this.steps >= this.goalValue)
			this.isGoalSuccess = true;
	}else if(this.goalType == GOALCALORIES){
		if(this.calories >= this.goalValue)
			this.isGoalSuccess = true;
	}else if(this.goalType == GOAL_DISTANCE_DURATION){
		if(this.distance >= this.goalValue/1000F &&
				this.duration <= this.goalValue2)
			this.isGoalSuccess = true;
	}
}
/**
 * Multiplies distance and average speed by the kilometre-to-mile factor; a second call scales them
 * again.
 */
public void convertToMiles(){
	this.distance *= 0.621371f;
	this.avgSpeed *= 0.621371f;
}
}
