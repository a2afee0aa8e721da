package app.pedometer.models;

import java.util.ArrayList;

/**
 * This class holds values that has to go in StepDetector class. 
 * This values are needed to count when step happened.
 */
public class StepDetectorModel {

	private final float minThreshold = 5.0f;
	private final float lowerThreshold = 4.44f;
	private final float maxThreshold = 50.0f;
	/**
	 * The window stays at 50 values once filled.
	 */
	private final int mvAvgCount = 50; // calculate 50 values every time
	private final int weightedLastCount = 15; // calculate 15 values from last weight thres
	
	/**
	 * Starting threshold returned until 50 accepted values have arrived.
	 */
	public float thresholdMv = 18;
	
	private ArrayList<Float> lastThresholdValues = new ArrayList<Float>();
	private ArrayList<Float> mvAvgLastValues = new ArrayList<Float>();
	
	public StepDetectorModel(){
		
	}		
	
	/**
	 * Weighted moving average
	 * @param newVal
	 * @return threshold value
	 */
	public float weightMA(float newVal){
		// ignore values that are too small
		if(newVal <= minThreshold)	
			return thresholdMv;
		
		if(mvAvgLastValues.size() >= mvAvgCount){
			// When full, the new value goes to index 0 and the last entry is dropped.
			mvAvgLastValues.add(0, newVal);
			mvAvgLastValues.remove(mvAvgLastValues.size() - 1);
			thresholdMv = findWeightThreshold();				
		}
		else{
			// Newest first here too, so index 0 always holds the latest value.
			mvAvgLastValues.add(0, newVal);
			if(mvAvgLastValues.size() >= mvAvgCount){
				thresholdMv = findWeightThreshold();
			}
		}
		
		// check if value isn't bigger than allowed
		if(thresholdMv > maxThreshold)
			thresholdMv = maxThreshold;
		
		return thresholdMv;
	}
	
	/**
	 * Find threshold value
	 * @return threshold value
	 */
	public float findWeightThreshold(){			
		float sum = 0, denum = 0;
		for (int i = 0; i < mvAvgLastValues.size(); i++) {
			// Index 0 gets weight size and the last gets 1; with 50 values the weights sum to
			// 1275.
			sum += mvAvgLastValues.get(i) * (mvAvgLastValues.size() - i);
			denum += mvAvgLastValues.size() - i;
		}
		
		return sum/denum;
	}
	
	/**
	 * Add weigh value.
	 * @param newVal
	 * @return threshold value
	 */
	public float addWeighedValue(float newVal) {
		// ignore values that are too small
		if(newVal < lowerThreshold)	
			return thresholdMv;
		
		lastThresholdValues.add(newVal);
		// do only if the size of array is different than 0
		if(lastThresholdValues.size() > 0){ 
			if(lastThresholdValues.size() >= weightedLastCount){
				float sum = 0, denum = 0;
				for (int i = 0; i < lastThresholdValues.size(); i++) {
					sum += lastThresholdValues.get(i);
					denum++;
				}
				// Batches of 15 do not overlap; each batch average is fed once into weightMA.
				lastThresholdValues.clear();
				return weightMA(sum/denum);
			}
		}
		
		return thresholdMv;
	}
}
