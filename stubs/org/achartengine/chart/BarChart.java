package org.achartengine.chart;

/**
 * Stand-in for the AChartEngine BarChart; the chart library is not served here. Only its Type is
 * used.
 */
public class BarChart {

	private BarChart() {
	}

	/**
	 * AChartEngine's Type also has DEFAULT.
	 */
	public enum Type {
		STACKED
	}
}
