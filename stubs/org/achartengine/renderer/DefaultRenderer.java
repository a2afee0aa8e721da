package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine DefaultRenderer; the chart library is not served and its renderer
 * is not rebuilt here. It holds the settings and series renderers it is given.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	/**
	 * Flags start false and sizes at zero, whereas AChartEngine's renderer starts with legend,
	 * labels, zoom and pan turned on.
	 */
	private float labelsTextSize;
	private float legendTextSize;
	private float chartTitleTextSize;
	private int labelsColor;
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled;
	private boolean panEnabled;
	private boolean showLegend;
	private boolean displayValues;
	private boolean showLabels;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setLegendTextSize(float textSize) {
		legendTextSize = textSize;
	}

	public void setChartTitleTextSize(float textSize) {
		chartTitleTextSize = textSize;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}
}
