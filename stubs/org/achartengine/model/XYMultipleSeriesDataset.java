package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine XYMultipleSeriesDataset; the chart library is not served here.
 * An ordered list of series.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		this.series.add(series);
	}

	public void addSeries(int index, XYSeries series) {
		this.series.add(index, series);
	}

	public void removeSeries(int index) {
		series.remove(index);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
