/*
 * Builds an AChartEngine stacked bar chart of daily step counts, either for one calendar month or
 * for the last N days ending today, depending on which constructor was used. execute calls
 * getWorkouts, which builds a list of yyyyMMdd day keys, asks DatabaseHandler for the steps on
 * those days, and copies them into values as one series while tracking the largest count. If a
 * series exists, execute styles the renderer, lets checkDisplyDates choose the X labels and
 * returns the view; otherwise it returns null.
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

public class StepsBarChart extends AbstractDemoChart {
	private float[] historyData;
	/**
	 * Starts at the smallest positive double, so Math.max in setValues raises it to the tallest
	 * day's count.
	 */
	private double maxYValue = Double.MIN_VALUE;
	private XYMultipleSeriesRenderer renderer;
	private DatabaseHandler db;
	private Context context;
	private String chartTitle = null;
	/**
	 * In last-days mode this is the number of days to fetch; in month mode it stays -1 until
	 * getDatesOfMonth overwrites it with the month's day count.
	 */
	private long range = 0;
	private List<double[]> values = new ArrayList<double[]>();
	private int month = -1;
	private int year = -1;
	private boolean isMonth = false;

	/**
	 * month is passed straight to Calendar.MONTH, so it is zero-based (January is 0).
	 */
	public StepsBarChart(int month, int year, String title, Context con){
		this.range = -1;
		this.month = month;
		this.year = year;
		this.isMonth = true;
		this.chartTitle = "Workout steps in "+title;
		context = con;
	}
	public StepsBarChart(long days, Context con){
		this.range = days;
		this.isMonth = false;
		this.chartTitle = "Workout steps in the last "+String.valueOf(days)+" days\n"+"Past - Today";
		context = con;
	}

	@Override
	public String getName() {
		return "Workout steps chart";
	}

	@Override
	public String getDesc() {
		return "Workout steps chart";
	}

	@Override
	public GraphicalView execute(Context context) {
		String[] titles = new String[] { context.getString(R.string.Steps) };
		int[] colors = new int[] { context.getResources().getColor(R.color.green) };

		final float myTextSize = context.getResources().getDimension(R.dimen.NormalText);

		renderer = new XYMultipleSeriesRenderer();
		
		renderer.setAxisTitleTextSize(myTextSize);
		renderer.setChartTitleTextSize(myTextSize);
		
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}

		GraphicalView mChartView = null;
		// When no series was built, mChartView stays null and the caller receives null.
		if (getWorkouts()) {
			renderer.setYTitle("Steps");
			// Bars sit at x = 1..n, so a 0.5 margin on each side fits them exactly; 7 days gives
			// an axis from 0.5 to 7.5.
			renderer.setXAxisMin(0.5);
			renderer.setXAxisMax(historyData.length+0.5);
			renderer.setYAxisMin(0);
			// Leaves 1000 steps of headroom above the tallest bar.
			renderer.setYAxisMax(maxYValue+1000);

			renderer.setAxesColor(Color.DKGRAY);
			renderer.setLabelsColor(context.getResources().getColor(R.color.green));
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(0);
			seriesRenderer.setDisplayChartValues(true);
			renderer.setXLabelsColor(context.getResources().getColor(R.color.backround));
			renderer.setYLabels(0);
			renderer.setXLabelsAlign(Paint.Align.LEFT);
			renderer.setYLabelsAlign(Paint.Align.LEFT);
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setShowLegend(false);
			renderer.setZoomRate(1.1f);
			renderer.setBarSpacing(0.5);
			renderer.setShowAxes(false);
			renderer.setXLabelsAngle(45.f);
			renderer.setChartTitle(chartTitle);
			renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.SmallText));

			// Needs historyData, so it must run after getWorkouts has filled it.
			checkDisplyDates();
			
			mChartView = ChartFactory.getBarChartView(context,buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);
		}
		
		return mChartView;
	}

	/**
	 * With more than 15 bars the chart draws about 7 numeric labels itself; otherwise automatic
	 * labels are turned off and date text labels are placed at x = 0, 1, 2 and so on.
	 */
	private void checkDisplyDates() {
		int numOfDates = 0;
		numOfDates = historyData.length;
		
		if(numOfDates>15){
			renderer.setXLabels(7);
		}else{
			renderer.setXLabels(0);
			ArrayList<String> dates = setXLabels(numOfDates);
			for (int i=0; i<dates.size(); i++)
				renderer.addXTextLabel(i, dates.get(i));
		}
	}
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> setXLabels(long numOfDays) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM");

		long time = 0;

		ArrayList<String> datesArray = new ArrayList<String>();
		for (long day = numOfDays; day >= 0; day--) {
			// day is a long, so the product is computed in long arithmetic and steps back whole
			// 24-hour periods from now.
			time = System.currentTimeMillis() - (day * 1000*60*60*24);
			datesArray.add(format.format(time));
		}
		return datesArray;
	}
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getDatesOfMonth(int month, int year) {
		Calendar mycal = new GregorianCalendar();
		mycal.set(Calendar.MONTH, month);
		mycal.set(Calendar.YEAR, year);
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		range = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		long time = 0;

		ArrayList<String> datesArray = new ArrayList<String>();
		for (long day = 0; day < range; day++) {
			// Each key is one calendar day after the one before, at the current time of day.
			time = mycal.getTimeInMillis();
			datesArray.add(format.format(time));
			mycal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return datesArray;
	}
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getWorkoutRange(long numOfDays) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		long time = 0;

		ArrayList<String> datesArray = new ArrayList<String>();
		for (long day = numOfDays - 1; day >= 0; day--) {
			time = System.currentTimeMillis() - (day * 1000*60*60*24);
			datesArray.add(format.format(time));
		}
		return datesArray;
	}
	/**
	 * Widens the floats to doubles, because the chart dataset takes double arrays, and appends
	 * them as a single series.
	 */
	private void setValues() {
		double[] setOfValues = new double[historyData.length];
		for (int j = 0; j < historyData.length; j++) {
			setOfValues[j] = historyData[j];
			maxYValue = Math.max(maxYValue, setOfValues[j]);
		}
		values.add(setOfValues);
	}
	private boolean getWorkouts(){
		db = new DatabaseHandler(context);
		if(!isMonth)
			historyData = db.getStepsInRange(getWorkoutRange(range));
		else 
			historyData = db.getStepsInRange(getDatesOfMonth(month, year));
		// A null or empty result adds nothing to values, so the check below returns false.
		if(historyData != null && historyData.length >0){
			setValues();
		}
		if(values == null || values.size()<=0)
			return false;
		return true;
	}
}
