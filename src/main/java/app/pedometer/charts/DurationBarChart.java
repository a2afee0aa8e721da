/*
 * Builds a bar chart of workout minutes per day, either for the last N days or for one calendar
 * month, depending on which constructor is used. execute first calls getWorkouts, which turns the
 * period into yyyyMMdd day keys, asks DatabaseHandler for one duration per key, and rounds the
 * results into values while tracking the tallest bar. Only after that are the axes sized from
 * historyData and maxYValue. checkDisplyDates then chooses the X labels, and the finished view is
 * returned, or null when no data was loaded.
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
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class DurationBarChart extends AbstractDemoChart {
	private XYMultipleSeriesRenderer renderer;
	/**
	 * In day mode this holds the number of days to show. The month constructor sets it to -1, and
	 * getDatesOfMonth later overwrites it with the month's length.
	 */
	private long range = 0;
	/**
	 * Grows to the largest rounded duration in setValues and sets the Y axis top in execute.
	 */
	private double maxYValue = Double.MIN_VALUE;
	private List<double[]> values = new ArrayList<double[]>();
	private float[] historyData;
	private DatabaseHandler db;
	private int month = -1;
	private int year = -1;
	private boolean isMonth = false;
	private String chartTitle = null;
	private Context context;

	/**
	 * Month mode: month is passed to Calendar.MONTH, so January is 0.
	 */
	public DurationBarChart(int month, int year, String monthName, Context con) {
		range = -1;
		this.month = month;
		this.year = year;
		isMonth = true;
		this.chartTitle = "Workout duration in " + monthName;
		this.context = con;
	}

	public DurationBarChart(long days, Context con) {
		range = days;
		isMonth = false;
		chartTitle = "Workout duration in the last " + String.valueOf(range)
				+ " days\nPast - Today";
		this.context = con;
	}

	@Override
	public String getName() {
		return "Workout duration chart";
	}

	@Override
	public String getDesc() {
		return "Workout duration chart";
	}

	@Override
	public GraphicalView execute(Context context) {
		String[] titles = new String[] { context.getString(R.string.Dutation) };
		int[] colors = new int[] { context.getResources().getColor(
				R.color.orange) };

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

		// Must run before any axis setup, because historyData and maxYValue are filled here.
		if (getWorkouts()) {

			renderer.setYTitle("Duration (min)");
			renderer.setXAxisMin(0.5);
			// With n bars the X axis spans 0.5 to n + 0.5, leaving half a unit beside the outer
			// bars; for 7 days that is 0.5 to 7.5.
			renderer.setXAxisMax(historyData.length + 0.5);
			renderer.setYAxisMin(0);
			// Leaves 50 units of headroom above the tallest bar, so a 30-minute maximum gives an
			// axis top of 80.
			renderer.setYAxisMax(maxYValue + 50);
			renderer.setAxesColor(Color.DKGRAY);
			renderer.setLabelsColor(context.getResources().getColor(
					R.color.orange));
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
			renderer.setChartTitle(chartTitle);
			renderer.setLabelsTextSize(context.getResources().getDimension(
					R.dimen.SmallText));
			checkDisplyDates();

			return ChartFactory.getBarChartView(context,
					buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);

		}
		return null;
	}

	private void checkDisplyDates() {
		// Above 15 bars the library places 7 numeric labels. Otherwise each position gets a date
		// label.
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
		// Setting the day to 1 stops a current day such as the 31st from rolling a shorter month
		// into the next one before the length is read.
		cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Side effect: range becomes the number of days in the chosen month.
		range = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> xValues = new ArrayList<String>();
		// A 30-day month yields 30 keys starting from the 1st. Calendar.add carries each step
		// across the end of the month.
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
		double[] setOfValues = new double[historyData.length];
		for (int i = 0; i < historyData.length; i++) {
			// Durations are rounded to the nearest whole number, so 12.6 becomes 13.
			setOfValues[i] = Math.round(historyData[i]);
			maxYValue = Math.max(maxYValue, setOfValues[i]);
		}
		values.add(setOfValues);
	}

	/**
	 * Loads the period's durations into historyData and returns true once values holds at least
	 * one array. A null or empty result from the database adds nothing.
	 */
	private boolean getWorkouts() {
		db = new DatabaseHandler(context);
		if (!isMonth) {
			historyData = db.getDurationInRange(getWorkoutRange(range));
		} else {
			historyData = db.getDurationInRange(getDatesOfMonth(month, year));
		}

		if (historyData != null && historyData.length > 0)
			setValues();

		return (values != null && values.size() > 0);
	}

}
