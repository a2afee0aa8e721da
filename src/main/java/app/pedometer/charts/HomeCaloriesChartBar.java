/*
 * Builds the calories bar chart for the last N days. getWorkouts turns the day count into yyyyMMdd
 * keys, fetches one calorie total per key from DatabaseHandler, and truncates each total to a
 * whole number in values while tracking the largest. execute then sizes the axes from that data,
 * sets the date labels, and builds the XY dataset itself from a CategorySeries. It returns the
 * view, or null when nothing came back.
 */
package app.pedometer.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.pedometer.R;
import app.pedometer.database.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HomeCaloriesChartBar {
	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset mDataset;
	private CategorySeries series;
	private long range = 0;
	/**
	 * Set to the largest truncated calorie value in setValues and used for the Y axis top.
	 */
	private double maxYValue = Double.MIN_VALUE;
	/**
	 * Each array is one series, matched by index to titles in execute.
	 */
	private List<Integer[]> values = new ArrayList<Integer[]>();
	private float[] historyData;
	private DatabaseHandler db;
	private int month = -1;
	private int year = -1;
	private boolean isMonth = false;
	private Context context;

	/**
	 * days is the number of days ending today that the chart covers.
	 */
	public HomeCaloriesChartBar(long days, Context con) {
		range = days;
		isMonth = false;
		this.context = con;
	}

	public GraphicalView execute(Context context) {
		String[] titles = new String[] { context.getString(R.string.Calories) };
		int[] colors = new int[] { context.getResources().getColor(R.color.red) };

		int textSize = (int) context.getResources().getDimension(
				R.dimen.NormalText);

		renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(textSize);
		renderer.setChartTitleTextSize(textSize);
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);

			renderer.addSeriesRenderer(r);
		}
		// The data must be loaded first, because the axis bounds below read historyData and
		// maxYValue.
		if (getWorkouts()) {

			renderer.setXAxisMin(0.5);
			// CategorySeries.toXYSeries places item k at x = k + 1, so the range 0.5 to n + 0.5
			// centres the n bars with half a unit of margin.
			renderer.setXAxisMax(historyData.length + 0.5);
			renderer.setYAxisMin(0);
			// Leaves 25 units of headroom, so a 200-calorie maximum gives an axis top of 225.
			renderer.setYAxisMax(maxYValue + 25);
			renderer.setAxesColor(Color.DKGRAY);
			renderer.setLabelsColor(context.getResources()
					.getColor(R.color.red));
			renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
			renderer.setXLabelsColor(context.getResources().getColor(
					R.color.backround));
			renderer.setYLabels(0);
			renderer.setXLabelsAlign(Paint.Align.LEFT);
			renderer.setYLabelsAlign(Paint.Align.LEFT);
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setShowLegend(false);
			renderer.setZoomRate(1.1f);
			renderer.setBarSpacing(.5f);
			renderer.setShowAxes(false);
			renderer.setXLabelsAngle(45);
			renderer.setLabelsTextSize(context.getResources().getDimension(
					R.dimen.SmallText));
			checkDisplyDates();
			mDataset = new XYMultipleSeriesDataset();

			// titles has one entry, so exactly one series is built from values.get(0).
			for (int i = 0; i < titles.length; i++) {
				series = new CategorySeries(titles[i]);
				Integer[] v = values.get(i);
				for (Integer value : v)
					series.add(value);

				mDataset.addSeries(series.toXYSeries());
			}

			return ChartFactory.getBarChartView(context, mDataset, renderer,
					BarChart.Type.STACKED);

		}
		return null;
	}

	private void checkDisplyDates() {
		// Above 15 bars the library draws 7 numeric labels. Otherwise each position gets a "dd
		// MMM" date label.
		if (historyData.length > 15) {
			renderer.setXLabels(7);
		} else {
			renderer.setXLabels(0);
			ArrayList<String> xLabels = setXLabels(historyData.length);
			for (int i = 0; i < xLabels.size(); i++) {
				renderer.addXTextLabel(i, xLabels.get(i));
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> setXLabels(long days) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
		ArrayList<String> xLabels = new ArrayList<String>();
		for (long i = days; i >= 0; i--) {
			xLabels.add(dateFormat
					.format(System.currentTimeMillis() - 1000 * 60 * 60 * 24
							* i));
		}
		return xLabels;
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getDatesOfMonth(int month, int year) {
		Calendar cal = new GregorianCalendar();
		cal.set(GregorianCalendar.MONTH, month);
		cal.set(GregorianCalendar.YEAR, year);
		cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
		range = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> xValues = new ArrayList<String>();
		for (long i = 0; i < range; i++) {
			xValues.add(dateFormat.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return xValues;
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getWorkoutRange(long days) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> xValues = new ArrayList<String>();
		for (long i = days - 1; i >= 0; i--) {
			xValues.add(dateFormat
					.format(System.currentTimeMillis() - 1000 * 60 * 60 * 24
							* i));
		}
		return xValues;
	}

	private void setValues() {
		Integer[] setOfValues = new Integer[historyData.length];
		for (int i = 0; i < historyData.length; i++) {
			// The int cast truncates toward zero, so 99.9 calories becomes 99.
			setOfValues[i] = (int) historyData[i];
			maxYValue = Math.max(maxYValue, setOfValues[i]);
		}
		values.add(setOfValues);
	}

	/**
	 * Returns true when values holds at least one array. A null or empty database result adds
	 * none, so execute returns null.
	 */
	private boolean getWorkouts() {
		db = new DatabaseHandler(context);
		if (!isMonth) {
			historyData = db.getCaloriesInRange(getWorkoutRange(range));
		} else {
			historyData = db.getCaloriesInRange(getDatesOfMonth(month, year));
		}

		if (historyData != null && historyData.length > 0) {
			setValues();
		}

		return (values != null && values.size() > 0);
	}

}
