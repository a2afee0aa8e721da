/*
 * Tests the History fragment, opened at drawer position 2 after SavedWorkouts seeds the database.
 * The helpers read the shown fragment's list rows as maps, its range caption, and the overall
 * totals straight from DatabaseHandler. The tests cover the default 30-day range, a month picked
 * in the DateSlider, and deleting by long press with its effect on the totals. They also cover
 * sorting in imperial units and a refresh whose background load finishes late.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.OverAllModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drawer > History: the listed range, a month picked in the DateSlider, deleting a workout. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private HomeActivity home;

	private ListView list() {
		return (ListView) SavedWorkouts.shown(home).getView().findViewById(android.R.id.list);
	}

	private String row(int position, String key) {
		// Each adapter item is a Map keyed by column name, such as "Distance" and "Date".
		return (String) ((Map<?, ?>) list().getAdapter().getItem(position)).get(key);
	}

	private String rangeText() {
		return ((TextView) SavedWorkouts.shown(home).getView().findViewById(R.id.rangeText)).getText().toString();
	}

	/** Long-presses a row and confirms the delete dialog. */
	private void deleteRow(int position) {
		// The listener is called directly with a null view, so only the position matters.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		// Lets the delete's posted work finish before the caller checks the list.
		ShadowLooper.idleMainLooper();
	}

	private OverAllModel overAll() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication()).getOverAll();
	}

	@Test
	public void listsRangeAndPickedMonthThenDeletesWithTotals() {
		SavedWorkouts.prepare("metric");
		SavedWorkouts.save(SavedWorkouts.daysAgo(0), 5f, 1800, 6000, 300);
		SavedWorkouts.save(SavedWorkouts.daysAgo(40), 7f, 2400, 8000, 400);
		SavedWorkouts.save("20230310_093000", 3f, 1200, 4000, 200);
		home = SavedWorkouts.open(2);

		assertTrue(SavedWorkouts.shown(home) instanceof HomeHistoryFragment);
		// The workouts from 40 days ago and March 2023 fall outside the last 30 days, leaving one
		// row.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Distance 5 km", row(0, "Distance"));
		assertEquals("Last 30 days - 1 Workout", rangeText());

		// A cancelled month pick keeps the range for the next reload.
		shadowOf(home).clickMenuItem(R.id.action_select_month);
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderCancelButton).performClick();
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		ShadowLooper.idleMainLooper();
		assertEquals("Last 30 days - 1 Workout", rangeText());

		shadowOf(home).clickMenuItem(R.id.action_select_month);
		Dialog slider = ShadowDialog.getLatestDialog();
		assertTrue(slider instanceof MonthYearDateSlider);
		((NumberPicker) slider.findViewById(R.id.monthPicker)).setValue(2);
		((NumberPicker) slider.findViewById(R.id.yearPicker)).setValue(2023);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		// The month pick reloads the list, and idling delivers the result.
		ShadowLooper.idleMainLooper();

		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Distance 3 km", row(0, "Distance"));
		assertEquals("2023/03/10 09:30", row(0, "Date"));
		assertEquals("March 2023 - 1 Workout", rangeText());

		deleteRow(0);
		assertEquals("March 2023 - 0 Workouts", rangeText());
		// The row is gone from the list and the database, and the two other workouts remain.
		assertEquals(2, new DatabaseHandler(home).getAllHistory().size());
		// The totals now hold only the other two workouts: 5 + 7 = 12 km and 1800 + 2400 = 4200 s.
		assertEquals(2, overAll().totalWorkouts);
		assertEquals(12f, overAll().totalDistance, 0.01f);
		assertEquals(4200, overAll().totalDuration);
	}

	/** With imperial units each sort keeps the rows in miles, and a delete takes kilometres off the totals. */
	@Test
	public void sortsAndDeletesInMiles() {
		SavedWorkouts.prepare("imperial");
		SavedWorkouts.save(SavedWorkouts.daysAgo(1), 4f, 3600, 5000, 250);
		SavedWorkouts.save(SavedWorkouts.daysAgo(0), 10f, 3600, 12000, 600);
		home = SavedWorkouts.open(2);

		// Sorting by steps and then by distance checks that each sort rebuilds the rows in miles.
		// The larger distance comes first.
		shadowOf(home).clickMenuItem(R.id.action_steps_sort);
		shadowOf(home).clickMenuItem(R.id.action_distance_sort);
		// 10 km and 4 km shown at about 0.6214 mi per km give 6.21 and 2.49 mi.
		assertEquals("Distance 6.21 mi", row(0, "Distance"));
		assertEquals("Distance 2.49 mi", row(1, "Distance"));

		deleteRow(0);
		assertEquals(1, list().getAdapter().getCount());
		// The 10 km workout is deleted, and the totals stay in kilometres, leaving 4.
		assertEquals(4f, overAll().totalDistance, 0.01f);
	}

	/** While a refresh loads, the list keeps the rows it was told of; one that ends after History is left is dropped. */
	@Test
	public void refreshChangesRowsOnlyWhenItsLoadComesBack() {
		SavedWorkouts.prepare("metric");
		SavedWorkouts.save(SavedWorkouts.daysAgo(0), 5f, 1800, 6000, 300);
		home = SavedWorkouts.open(2);
		// Saved after the list has loaded, so only a refresh can show it.
		SavedWorkouts.save(SavedWorkouts.daysAgo(1), 7f, 2400, 8000, 400);
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so the test decides when each load runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		shadowOf(home).clickMenuItem(R.id.action_refresh);
		// The load has run but has not delivered its result, so the adapter must still hold the
		// rows the list was last told of.
		background.remove(0).run();
		assertEquals(list().getCount(), list().getAdapter().getCount());
		// Delivering the result shows both workouts.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list().getCount());
		assertEquals("Last 30 days - 2 Workouts", rangeText());

		shadowOf(home).clickMenuItem(R.id.action_refresh);
		((ListView) home.findViewById(R.id.homeDrawerList)).performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper();
		// The old load runs after History has been left, and the Charts fragment must still be the
		// one shown.
		background.remove(0).run();
		ShadowLooper.idleMainLooper();
		assertTrue(SavedWorkouts.shown(home) instanceof HomeChartsFragment);
	}
}
