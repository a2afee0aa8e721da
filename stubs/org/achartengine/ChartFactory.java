package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for the AChartEngine ChartFactory; the chart library is not served and its renderer
 * is not rebuilt here. The views it makes draw nothing.
 */
public class ChartFactory {

	private ChartFactory() {
	}

	public static final GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// The type is ignored, and unlike AChartEngine the series counts of dataset and renderer
		// go unchecked.
		return new GraphicalView(context, dataset, null, renderer);
	}

	public static final GraphicalView getPieChartView(Context context, CategorySeries dataset,
			DefaultRenderer renderer) {
		return new GraphicalView(context, null, dataset, renderer);
	}
}
