package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine XYSeries; the chart library is not served here. A titled list of
 * x, y points.
 */
public class XYSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	/**
	 * Points stay in call order, unlike AChartEngine's series, which sorts them by x.
	 */
	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
