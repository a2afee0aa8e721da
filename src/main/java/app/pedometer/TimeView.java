/*
 * Contract for a time-range view: start and end times, display text, copying values, and an
 * out-of-bounds flag.
 */
package app.pedometer;

import app.pedometer.models.TimeObject;

public interface TimeView{
	
	public void setVals(TimeObject to);
	public void setVals(TimeView timeView);
	public String getTimeText();
	public void setOutOfBounds(boolean outOfBounds);
	public boolean isOutOfBounds();
	public long getStartTime();
	public long getEndTime(); 
}
