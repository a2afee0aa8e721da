package org.achartengine.renderer;

/**
 * Stand-in for the AChartEngine SimpleSeriesRenderer; the chart library is not served here. It
 * holds the settings it is given.
 */
public class SimpleSeriesRenderer {
	/**
	 * The color starts at 0 here; AChartEngine starts it at blue.
	 */
	private int color;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}
