/*
 * Holds a piece of text with a start and an end time, all fixed once by the constructor.
 */
package app.pedometer.models;

public class TimeObject {	
	public final CharSequence text;
	public final long startTime;
	public final long endTime;
	
	public TimeObject(CharSequence text, long startTime, long endTime) {
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
