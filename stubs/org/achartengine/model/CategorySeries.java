package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine CategorySeries; the chart library is not served here. A titled
 * list of values.
 */
public class CategorySeries {
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public double getValue(int index) {
		return values.get(index);
	}

	/**
	 * The values at x = 1..n.
	 */
	public XYSeries toXYSeries() {
		XYSeries xySeries = new XYSeries(title);
		for (int i = 0; i < values.size(); i++)
			xySeries.add(i + 1, values.get(i));
		return xySeries;
	}
}
