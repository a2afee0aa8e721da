package app.pedometer.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used into PedometerStartModel
 * This class is used only to work with splits
 */
public class PedometerStartSplitsModel implements Serializable {	
	
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 5782612789208872788L;

	/**
	 * Raw splits are a quarter unit, so splitFactor 4 groups four of them into one whole unit.
	 */
	public final float SPLIT_DISTANCE = 0.25f;
	public final int splitFactor = 4; 	
	
	public boolean isNeedUpdate = false;
	
	// work with oryginal splits as they are calculated with minimum splits at 0.25 km
	public float currentDistance = 0;
	public long currentDuration = 0;
	
	public long fasterSession = 0; // display only faster session
	public long slowerSession = 0; // display only slower session
	
	public ArrayList<Long> splits = new ArrayList<Long>();
	
	// display splits in listView and work only with this
	public ArrayList<Long> splitsDisplayed = new ArrayList<Long>();
	public float currentDistanceDisplayed = 0;
	public long currentDurationDisplayed = 0;
	
	/**
	 * Check if we need to change split just when the 'gps was changed'
	 * if new value is bigger than 0.25 km -> add time into the list and set the default values
	 */
	public void checkSplits(){			
		// At most one split is added per call, even when currentDistance covers several.
		if(currentDistance >= SPLIT_DISTANCE){
			// add the time into the list
			splits.add(currentDuration);	
			
			// The excess carries into the next split, e.g. 0.3 leaves 0.05.
			currentDistance = currentDistance - SPLIT_DISTANCE;						
			currentDuration = 0;
		}
		// check if we can also add a split into ListView
		checkSplitsDisplayed();
	}
	
	/**
	 * Check if we need to change displayed split
	 * if new value is at least 1 -> add time into the list and set the default values
	 */
	public void checkSplitsDisplayed(){			
		if(currentDistanceDisplayed >= 1.0f){
			// check if we have fastest/slowest session
			if(currentDurationDisplayed < fasterSession || fasterSession == 0)
				fasterSession = currentDurationDisplayed;
			if(currentDurationDisplayed > slowerSession || slowerSession == 0)
				slowerSession = currentDurationDisplayed;
			
			// add the time into the list
			splitsDisplayed.add(currentDurationDisplayed);			
			
			currentDistanceDisplayed = currentDistanceDisplayed - 1.0f;		
			
			// this value is reset to zero cause we want to restart timer for splits (1 km)
			currentDurationDisplayed = 0;
			
			// set the value to true, so .. we will update the list view
			isNeedUpdate = true;
		}						
	}
	
	/**
	 * Calculate total time spend for each split, depending on the split size - ex. when splitFactor = 3, each split will be presented as a sum of 3 splits
	 * @param splitFact - split size
	 */
	public void calculateSplits(float splitFact){
		int count = 0;
		long currentSplit = 0;
		fasterSession = 0; // reset values
		slowerSession = 0; // reset values
		// Rebuilt entirely from the raw splits, so the earlier displayed values and extremes are
		// discarded.
		splitsDisplayed.clear();
		
		for (int i = 0; i < splits.size(); i++) {
			currentSplit += splits.get(i);
			count++;
			// splitFact must be a whole number to match count; leftover raw splits that fill no
			// group are dropped, e.g. 9 with factor 4 gives 2.
			if(count == splitFact){
				splitsDisplayed.add(currentSplit); // add new split to splits				
				if(currentSplit < fasterSession || fasterSession == 0)
					fasterSession = currentSplit;
				if(currentSplit > slowerSession || slowerSession == 0)
					slowerSession = currentSplit;
				
				count = 0;
				currentSplit = 0;
			}
		}
	}
}
