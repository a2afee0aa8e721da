/*
 * Builds a pie chart of speed zones. The constructor keeps each input value of at least 0.1,
 * rounded to two decimals, and gives values at index 0 to 4 a fixed colour per zone. execute then
 * turns the kept values into a pie view stored in mChartView.
 */
package app.pedometer.charts;

import android.content.Context;

import app.pedometer.R;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class SpeedZonesPieChart {

	public GraphicalView mChartView;
	private ArrayList<Double> values = new ArrayList<Double>();
	private ArrayList<Integer> colors = new ArrayList<Integer>();

	public SpeedZonesPieChart(float[] val, Context context) {

		for (int i = 0; i < val.length; i++) {
			// Values below 0.1 are dropped, so a zone of 0.05 has neither a slice nor a colour.
			if (val[i] >= 0.1f) {
				double result = val[i] * 100;
				// Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
				result = (double) Math.round(result) / 100;
				values.add(result);
				if (i == 0)
					colors.add(context.getResources()
							.getColor(R.color.purple));
				else if (i == 1)
					colors.add(context.getResources().getColor(R.color.blue));
				else if (i == 2)
					colors.add(context.getResources().getColor(R.color.green));
				else if (i == 3)
					colors.add(context.getResources().getColor(R.color.orange));
				else if (i == 4)
					colors.add(context.getResources().getColor(R.color.red));
			}
		}
	}

	public void execute(Context context) {

		// With no kept values, no view is built and mChartView stays null.
		if (values == null || values.size() <= 0)
			return;

		int textSize = (int) context.getResources().getDimension(
				R.dimen.NormalText);
		int titleSize = (int) context.getResources().getDimension(R.dimen.Title);

		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(textSize);
		renderer.setLegendTextSize(textSize);

		SimpleSeriesRenderer r;

		for (int i = 0; i < colors.size(); i++) {
			r = new SimpleSeriesRenderer();
			r.setColor(colors.get(i));
			renderer.addSeriesRenderer(r);
		}
		renderer.setLabelsColor(context.getResources().getColor(R.color.white));
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setShowLegend(false);
		renderer.setChartTitleTextSize(titleSize);
		// Slices show their numeric values, while category labels and the legend are hidden.
		renderer.setDisplayValues(true);
		renderer.setShowLabels(false);

		CategorySeries series = new CategorySeries("Speed zones");

		for (int i = 0; i < values.size(); i++) {
			series.add(values.get(i));
		}
		mChartView = ChartFactory.getPieChartView(context, series, renderer);
	}
}
