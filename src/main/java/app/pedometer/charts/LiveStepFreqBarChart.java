/*
 * Shows step frequency and average step frequency as two stacked series in one bar chart that can
 * be refreshed while running. The constructor converts the input lists into arrays. execute must
 * then run once to build mRenderer, mDataset and mChartView. After that, updateChart can be called
 * repeatedly to replace both series in place and repaint. initializeArrays is shared by both
 * paths: it turns null lists or entries into zeros and recomputes the Y axis top as the largest
 * value plus 40, never less than 40.
 */
package app.pedometer.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.pedometer.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LiveStepFreqBarChart {

	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private CategorySeries series;
	public GraphicalView mChartView;

	private String[] titles;
	private Long[] stepFreqValues;
	private Long[] avgStepFreqValues;
	private List<Long[]> values = new ArrayList<Long[]>();
	/**
	 * The X axis is sized for this many bars, and it is also the length of the zero-filled arrays
	 * used when an input list is null.
	 */
	private final int CHARTTRANNKLENGTH = 15;
	/**
	 * Reset to 40 on every conversion, then raised to the largest value plus 40.
	 */
	private int maxValue = 40;

	public LiveStepFreqBarChart(ArrayList<Long> stepFreq,
			ArrayList<Long> avgStepFreg) {
		initializeArrays(stepFreq, avgStepFreg);
	}

	/**
	 * Needs execute to have run first, since it reuses mDataset, mRenderer and mChartView built
	 * there.
	 */
	public void updateChart(ArrayList<Long> stepFreq, ArrayList<Long> avgStepFreq) {
		initializeArrays(stepFreq, avgStepFreq);

		// execute already stored the previous arrays, so without clearing, values.get(0) and
		// values.get(1) would still return the old data.
		values.clear();

		values.add(stepFreqValues);
		values.add(avgStepFreqValues);

		for (int i = 0; i < titles.length; i++) {
			series = new CategorySeries(titles[i]);
			Long[] v = values.get(i);
			for (Long value : v)
				series.add(value);
			// Replacing at the same index keeps series i paired with series renderer i and its
			// colour.
			mDataset.removeSeries(i);
			mDataset.addSeries(i, series.toXYSeries());
		}
		mRenderer.setYAxisMax(maxValue);
		mChartView.repaint();
		mChartView.refreshDrawableState();
	}

	public void execute(Context context) {

		titles = new String[] { "Step Frequency", "Avg Step Frequency" };

		// Index 0 is step frequency and index 1 is the average, matching the order of titles and
		// colors.
		values.add(stepFreqValues);
		values.add(avgStepFreqValues);

		int[] colors = new int[] { context.getResources().getColor(R.color.blue),
				context.getResources().getColor(R.color.green)};

		int textSize = (int) context.getResources().getDimension(
				R.dimen.NormalText);

		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setAxisTitleTextSize(textSize);
		mRenderer.setChartTitleTextSize(textSize);
		mRenderer.setLabelsTextSize(textSize);
		mRenderer.setLegendTextSize(textSize);
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);

			mRenderer.addSeriesRenderer(r);
		}
		
		mRenderer.setChartTitle("");
		mRenderer.setXTitle("");
		mRenderer.setYTitle(context.getString(R.string.StepFrequencySh));
		mRenderer.setXAxisMin(0.5);
		// Fixed at 15 bars, so the width does not follow the length of the input lists.
		mRenderer.setXAxisMax(CHARTTRANNKLENGTH + 0.5);
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(maxValue);
		
		mRenderer.setAxesColor(Color.DKGRAY);
		mRenderer.setLabelsColor(context.getResources().getColor(R.color.green));
		mRenderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		mRenderer.getSeriesRendererAt(1).setDisplayChartValues(true);
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);
		mRenderer.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setZoomRate(1.1f);
		mRenderer.setShowLegend(false);
		mRenderer.setBarSpacing(.5f);
		mRenderer.setShowAxes(false);
		mDataset = new XYMultipleSeriesDataset();

		for (int i = 0; i < titles.length; i++) {
			series = new CategorySeries(titles[i]);
			Long[] v = values.get(i);
			for (Long value : v)
				series.add(value);
			mDataset.addSeries(series.toXYSeries());
		}
		mChartView = ChartFactory.getBarChartView(context, mDataset, mRenderer,
				BarChart.Type.STACKED);
	}

	private void initializeArrays(ArrayList<Long> stepFreq, ArrayList<Long> avgStepFreq) {
		
		maxValue = 40;
		
		// If either list is null, both series become 15 zeros and maxValue stays at 40.
		if (stepFreq == null || avgStepFreq == null) {
			stepFreqValues = new Long[CHARTTRANNKLENGTH];
			avgStepFreqValues = new Long[CHARTTRANNKLENGTH];
			
			for (int i = 0; i < CHARTTRANNKLENGTH; i++) {
				stepFreqValues[i] = 0L;
				avgStepFreqValues[i] = 0L;
			}
			return;
		}

		stepFreqValues = new Long[stepFreq.size()];
		avgStepFreqValues = new Long[avgStepFreq.size()];

		for (int i = 0; i < stepFreq.size(); i++) {
			Long f = stepFreq.get(i);
			// A null entry counts as 0.
			stepFreqValues[i] = (f != null ? f.longValue() : 0);
			// A value of 25 raises the axis top to 65; values up to 0 leave it at 40.
			if (stepFreqValues[i] + 40 > maxValue)
				maxValue = (int) (stepFreqValues[i] + 40);
		}

		for (int i = 0; i < avgStepFreq.size(); i++) {
			Long f = avgStepFreq.get(i);
			avgStepFreqValues[i] = (f != null ? f.longValue() : 0);
			if (avgStepFreqValues[i] + 40 > maxValue)
				maxValue = (int) (avgStepFreqValues[i] + 40);
		}

	}
}
