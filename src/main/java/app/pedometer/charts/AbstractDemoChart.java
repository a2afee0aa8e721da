/*
 * Shared base for the chart classes that implement IDemoChart, giving them one helper that turns
 * series titles and value arrays into an achartengine dataset.
 */
package app.pedometer.charts;

import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;

/**
 * Base of the bar charts: holds the dataset helper they share.
 */
public abstract class AbstractDemoChart implements IDemoChart {

	/**
	 * Builds a bar dataset with one series per title, series i taking the values of values[i] in
	 * order.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Each title is paired with values at the same index. Extra arrays in values are ignored,
		// and fewer arrays than titles makes values.get throw.
		for (int i = 0; i < titles.length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			for (double value : values.get(i))
				series.add(value);
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
}
