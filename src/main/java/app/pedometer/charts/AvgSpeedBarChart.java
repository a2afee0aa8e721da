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

/**
 * Bar chart of average workout speed per day, either for one calendar month or for the last range
 * days ending today. Values come from DatabaseHandler and are shown in km/h, or in mph when
 * isKilometers is false.
 */
public class AvgSpeedBarChart extends AbstractDemoChart {

	private Context context;
	private float[] historyData;
	private DatabaseHandler db;
	private XYMultipleSeriesRenderer renderer;
	private long range = 0;
	private double maxYValue = Double.MIN_VALUE;

	private List<double[]> values = new ArrayList<double[]>();

	// specific month
	private int month = -1;
	private int year = -1;
	private boolean isMonth = false;
	private String chartTitle = null;

	private boolean isKilometers = true;

	/**
	 * Month mode. mon is a Calendar.MONTH value, so January is 0. The -1 in range is replaced by
	 * the month's length when the data is loaded.
	 */
	public AvgSpeedBarChart(int mon, int y, String monthName, boolean isKilometers, Context con) {
		this.range = -1;
		month = mon;
		year = y;
		isMonth = true;
		chartTitle = "Workout avg speed in " + monthName;
		this.isKilometers = isKilometers;
		context = con;
	}

	/**
	 * Rolling mode covering range days, with today as the last bar.
	 */
	public AvgSpeedBarChart(long range, boolean isKilometers, Context con) {
		this.range = range;
		this.isMonth = false;
		chartTitle = "Workout avg speed in the last " + String.valueOf(range) + " days\nPast - Today";
		this.isKilometers = isKilometers;
		context = con;
	}

	/**
	 * Returns the chart name.
	 *
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Workout avg speed chart";
	}

	/**
	 * Returns the chart description.
	 *
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "Workout avg speed chart";
	}

	/**
	 * Builds the bar chart view.
	 *
	 * @param context
	 *            the context
	 * @return the chart view, or null if there is no data
	 */
	@Override
	public GraphicalView execute(Context context) {
		String[] titles = new String[] { context.getString(R.string.AverageSpeed) };

		int[] colors = new int[] { context.getResources().getColor(R.color.purple) };
		// getDimension returns pixels as a float; the library setters here take them truncated to
		// whole pixels.
		int textSize = (int) context.getResources().getDimension(R.dimen.NormalText);
		renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(textSize);
		renderer.setChartTitleTextSize(textSize);

		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}

		String yTitle = context.getString(R.string.AvgSpeed) + " ("
				+ context.getString(R.string.KilometersPerHour) + ")";
		if (!isKilometers) {
			yTitle = context.getString(R.string.AvgSpeed) + " (" + context.getString(R.string.MilesPerHour)	+ ")";
		}
		// getWorkouts fills historyData, values and maxYValue, and everything below reads them, so
		// it must run first. When the query gives null or no rows, no view is built and null is
		// returned.
		if (getWorkouts()) {
			renderer.setYTitle(yTitle);
			// Leaves half a unit of margin on each side of the historyData.length bar slots.
			renderer.setXAxisMin(0.5);
			renderer.setXAxisMax(historyData.length + 0.5);
			renderer.setYAxisMin(0);
			// Leaves 3 units of headroom above the tallest bar for the value drawn on it.
			renderer.setYAxisMax(maxYValue + 3);

			renderer.setAxesColor(Color.DKGRAY);
			renderer.setLabelsColor(context.getResources().getColor(R.color.purple));

			renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
			renderer.setXLabelsColor(context.getResources().getColor(R.color.backround));

			renderer.setYLabels(0);
			renderer.setXLabelsAlign(Paint.Align.LEFT);
			renderer.setYLabelsAlign(Paint.Align.LEFT);
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setShowLegend(false);
			renderer.setZoomRate(1.1f);
			renderer.setBarSpacing(0.5f);
			renderer.setShowAxes(false);
			renderer.setXLabelsAngle(45.0f);
			renderer.setChartTitle(chartTitle);
			renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.SmallText));

			checkDisplyDates();
			// With a single series, stacked mode draws one plain bar per day.
			return ChartFactory.getBarChartView(context, buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);
		}
		return null;
	}

	/** Check between display values or dates on x axis. */
	private void checkDisplyDates() {
		// Above 15 bars, per-day date labels would crowd, so the library picks about 7 numeric
		// labels instead.
		if (historyData.length > 15) {
			renderer.setXLabels(7);
		} else {
			renderer.setXLabels(0);
			ArrayList<String> values = setXLabels(historyData.length);
			for (int i = 0; i < values.size(); ++i) {
				renderer.addXTextLabel(i, values.get(i));
			}
		}
	}

	/**
	 * Set the correct dates on the X-axis.
	 * 
	 * @param i
	 *            amount of days that you want on the X-axis.
	 * @return the correct formatted string to display.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> setXLabels(long i) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
		ArrayList<String> xLabels = new ArrayList<String>();

		while (i >= 0) {
			// Day offsets use fixed 24-hour steps in long arithmetic, counting back from now to
			// today.
			xLabels.add(sdf.format(System.currentTimeMillis() - (i * 24 * 60 * 60 * 1000)));
			--i;
		}
		return xLabels;
	}

	/**
	 * Return a list containing all dates in a specific month.
	 * 
	 * @param month
	 *            month to create a list from.
	 * @param year
	 *            year for specific month.
	 * @return a list of formatted dates of a month.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getDatesOfMonth(int month, int year) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		// Day 1 makes getTimeInMillis the first of the month, keeping the current time of day.
		// Example: month 1 of 2024 gives 29 keys, 20240201 to 20240229.
		cal.set(Calendar.DATE, 1);
		range = cal.getActualMaximum(Calendar.DATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> dates = new ArrayList<String>();

		for (long i = 0; i < range; ++i) {
			dates.add(sdf.format(cal.getTime()));
			cal.add(Calendar.DATE, 1);
		}
		return dates;
	}

	/**
	 * Return a list containing all dates in range from today.
	 * 
	 * @param range
	 *            range amount.
	 * @return a list of formatted dates by range from today.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getWorkoutRange(long range) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ArrayList<String> dates = new ArrayList<String>();

		// Example: range 7 yields the keys for six days ago through today, oldest first. A range
		// of 0 or less yields an empty list.
		range -= 1;
		while (range >= 0) {
			dates.add(sdf.format(System.currentTimeMillis() - (range * 24 * 60 * 60 * 1000)));
			--range;
		}
		return dates;
	}

	private void setValues() {
		double[] set;
		set = new double[historyData.length];
		for (int i = 0; i < historyData.length; i++) {

			// Rounds to two decimals: 3.456 becomes 345.6, then 346, then 3.46.
			double result = historyData[i] * 100;
			result = Math.round(result) / 100d;
			set[i] = result;

			if (!isKilometers) {
				// Converts from the raw value, not the rounded one, so rounding happens only once.
				// Example: 10 km/h times 0.621371 is 6.21371, stored as 6.21.
				result = Math.round((double) (historyData[i] * 0.621371f * 100));
				result /= 100d;
				set[i] = result;
			}
			// Tracked in the displayed unit, since it sets the Y axis maximum.
			maxYValue = Math.max(maxYValue, set[i]);
		}
		values.add(set);
	}

	private boolean getWorkouts() {
		db = new DatabaseHandler(context);
		if (!isMonth) {
			historyData = db.getAvgSpeedInRange(getWorkoutRange(range));
		} else {
			historyData = db.getAvgSpeedInRange(getDatesOfMonth(month, year));
		}

		if (historyData != null && historyData.length > 0) {
			setValues();
		}
		// values stays empty when the query returns null or an empty array.
		return values != null && values.size() > 0;
	}
}
