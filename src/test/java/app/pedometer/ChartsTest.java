/*
 * Tests the charts fragment, using SavedWorkouts to seed workouts and open drawer position 3. For
 * each metric menu item it reads the first series of the GraphicalView in the chart container. It
 * checks the 15-day range, where index 14 is today, then picks March 2023 in the DateSlider and
 * checks the 31 daily values. A second test checks the statistics dialog's range title and workout
 * count across a metric change and a cancelled month pick.
 */
package app.pedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Drawer > Charts: each metric's per-day values for the last 15 days and a picked month, and the statistics dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/**
	 * The five metric menu items, in the same order as the expected rows in range and month.
	 */
	private static final int[] METRICS = { R.id.action_duration, R.id.action_steps, R.id.action_distance,
			R.id.action_calories, R.id.action_avg_speed };

	private HomeActivity home;

	private XYSeries chart() {
		ViewGroup layout = (ViewGroup) SavedWorkouts.shown(home).getView().findViewById(R.id.chart);
		return ((GraphicalView) layout.getChildAt(0)).getDataset().getSeriesAt(0);
	}

	/** The charted values at the given day indexes. */
	private double[] at(int... days) {
		double[] values = new double[days.length];
		for (int i = 0; i < days.length; i++)
			values[i] = chart().getY(days[i]);
		return values;
	}

	@Test
	public void chartsEachMetricPerDayForRangeAndMonth() {
		SavedWorkouts.prepare("metric");
		SavedWorkouts.save(SavedWorkouts.daysAgo(0), 4f, 1800, 5000, 200);
		SavedWorkouts.save(SavedWorkouts.daysAgo(0), 2f, 1200, 3000, 100);
		SavedWorkouts.save(SavedWorkouts.daysAgo(3), 3f, 1800, 4000, 150);
		SavedWorkouts.save("20230310_093000", 5f, 3600, 7000, 350);
		home = SavedWorkouts.open(3);

		// today and three days ago, as duration (min), steps, distance (km), calories, avg speed (km/h)
		double[][] range = { { 50, 30 }, { 8000, 4000 }, { 6, 3 }, { 300, 150 }, { 7, 6 } };
		// The single March 10 workout is 3600 s, 7000 steps and 5 km: 60 min and 5 km/h. Today's
		// speed of 7 is the mean of its two workouts' speeds, 8 and 6 km/h, not 6 km over 50 min.
		double[] month = { 60, 7000, 5, 350, 5 };
		for (int m = 0; m < METRICS.length; m++) {
			shadowOf(home).clickMenuItem(METRICS[m]);
			assertEquals(15, chart().getItemCount());
			// Index 14 is today and 11 is three days ago. Index 13 is a day with no workouts and
			// charts 0.
			assertArrayEquals(range[m], at(14, 11), 0.001);
			assertEquals(0, chart().getY(13), 0.001);

			shadowOf(home).clickMenuItem(R.id.action_select_month);
			Dialog slider = ShadowDialog.getLatestDialog();
			((NumberPicker) slider.findViewById(R.id.monthPicker)).setValue(2);
			((NumberPicker) slider.findViewById(R.id.yearPicker)).setValue(2023);
			slider.findViewById(R.id.dateSliderOkButton).performClick();
			assertEquals(31, chart().getItemCount());
			// Day 10 sits at index 9, so the 1st is index 0; the days on either side have no
			// workouts.
			assertArrayEquals(new double[] { 0, month[m], 0 }, at(8, 9, 10), 0.001);
		}
	}

	/** The statistics dialog names the shown 15-day range, at start, after choosing a metric and after a cancelled month pick. */
	@Test
	public void statisticsDialogNamesTheShownRange() {
		SavedWorkouts.prepare("metric");
		// Only the workout from 10 days ago is within the last 15 days, hence a count of 1.
		SavedWorkouts.save(SavedWorkouts.daysAgo(10), 3f, 1800, 4000, 150);
		SavedWorkouts.save(SavedWorkouts.daysAgo(20), 3f, 1800, 4000, 150);
		home = SavedWorkouts.open(3);

		shadowOf(home).clickMenuItem(R.id.action_statistics);
		assertStatistics("Statistics in the Last 15 days", "1");
		shadowOf(home).clickMenuItem(R.id.action_steps);
		shadowOf(home).clickMenuItem(R.id.action_statistics);
		assertStatistics("Statistics in the Last 15 days", "1");
		shadowOf(home).clickMenuItem(R.id.action_select_month);
		// Cancel must leave the range unchanged, so the title still names the last 15 days.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderCancelButton).performClick();
		shadowOf(home).clickMenuItem(R.id.action_statistics);
		assertStatistics("Statistics in the Last 15 days", "1");
	}

	private void assertStatistics(String title, String workouts) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.rangeMsg)).getText().toString());
		assertEquals(workouts, ((TextView) dialog.findViewById(R.id.workouts)).getText().toString());
		dialog.findViewById(R.id.close).performClick();
	}
}
