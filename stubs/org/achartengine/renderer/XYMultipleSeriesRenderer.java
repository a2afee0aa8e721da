package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AChartEngine XYMultipleSeriesRenderer; the chart library is not served and its
 * renderer is not rebuilt here. It holds the settings it is given.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private float axisTitleTextSize;
	private String chartTitle;
	private String xTitle;
	private String yTitle;
	/**
	 * Axis limits start at zero here, while AChartEngine leaves them unset so the chart scales to
	 * its data; label counts, zoom rate and shown axes also lose AChartEngine's defaults.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private int axesColor;
	private int xLabelsColor;
	private int xLabels;
	private int yLabels;
	private Align xLabelsAlign;
	private Align yLabelsAlign;
	private float xLabelsAngle;
	private boolean panXEnabled;
	private boolean panYEnabled;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private float zoomRate;
	private double barSpacing;
	private boolean showAxes;

	public void setAxisTitleTextSize(float textSize) {
		axisTitleTextSize = textSize;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setZoomRate(float rate) {
		zoomRate = rate;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}
}
