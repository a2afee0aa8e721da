package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Stand-in for the AChartEngine GraphicalView; the chart library is not served and its renderer
 * is not rebuilt here. An empty view holding the data and renderer it was built from: a bar chart
 * has a dataset, a pie chart a category series.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final CategorySeries series;
	private final DefaultRenderer renderer;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, CategorySeries series,
			DefaultRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.series = series;
		this.renderer = renderer;
	}

	/**
	 * Invalidates directly, so call only on the UI thread; AChartEngine posts the invalidate
	 * through a handler.
	 */
	public void repaint() {
		invalidate();
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public CategorySeries getSeries() {
		return series;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}
}
