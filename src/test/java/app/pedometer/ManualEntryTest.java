/*
 * A Robolectric test drives ManualEntryActivity: date, duration and distance are set through its
 * picker dialogs, save stores the entry, and the test reads the History row and the OverAll totals
 * back through DatabaseHandler. Imperial units, a 1 m walking step and 70 kg are stored before the
 * screen is built, because the saved distance, steps and calories are worked out from them. The
 * OverAll row is inserted first, and AsyncTasks run inline, so the write has finished before the
 * assertions run.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.HistoryModel;
import app.pedometer.models.OverAllModel;

/**
 * New workout > Manual entry: a workout typed in by hand is saved to History and the OverAll
 * totals.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

	/**
	 * Sets the dialog's number picker to the value and presses its set button.
	 */
	private static Dialog setIn(Dialog dialog, int pickerId, int value) {
		((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
		dialog.findViewById(R.id.set).performClick();
		return dialog;
	}

	@Test
	public void entryInMilesIsSavedInKilometresAndAFutureTimeIsRefused() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Walking (the default sport), miles, 1 m steps, 70 kg.
		prefs.edit().putString("units", "imperial").putFloat("step_length_walking_value", 100f)
				.putString("body_weight", "70").commit();
		DatabaseHandler db = new DatabaseHandler(app);
		// Save adds to an existing OverAll row, so the row is created first.
		db.insertDefaulOverAll();
		// An inline executor runs the save's background work on the spot, so the screen finishes
		// within the click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ManualEntryActivity screen = Robolectric.buildActivity(ManualEntryActivity.class).setup().get();
		TextView date = (TextView) screen.findViewById(R.id.date);
		// The date field starts at the current date. A refused choice must leave exactly this
		// text.
		String now = date.getText().toString();

		// Tomorrow at the time the picker offers is refused and the date stays.
		screen.findViewById(R.id.setDate).performClick();
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dateDialog.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		dateDialog.findViewById(R.id.set).performClick();
		// The date dialog's set opens a second dialog, and its set is pressed with the value it
		// offers. Tomorrow at that time lies in the future, so a toast refuses it.
		ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
		assertEquals(screen.getString(R.string.InvalidDate), ShadowToast.getTextOfLatestToast());
		assertEquals(now, date.getText().toString());

		// 60 minutes, 5.0 miles.
		screen.findViewById(R.id.setDuration).performClick();
		// npInt takes the whole-number part: 60 minutes, saved below as 3600 s.
		setIn(ShadowDialog.getLatestDialog(), R.id.npInt, 60);
		screen.findViewById(R.id.setDistance).performClick();
		setIn(ShadowDialog.getLatestDialog(), R.id.npInt, 5);
		// With imperial units the distance is shown in ml.
		assertEquals("5 ml", ((TextView) screen.findViewById(R.id.distance)).getText().toString());
		((EditText) screen.findViewById(R.id.note)).setText("Park");
		screen.findViewById(R.id.save).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());

		// 5 mi = 8.05 km; 2.3 × 70 kg × 2.2 × 1 h = 354 kcal; 8.0467 km / 1 m = 8046 steps.
		List<HistoryModel> history = db.getAllHistory();
		assertEquals(1, history.size());
		HistoryModel row = history.get(0);
		// The distance is stored in kilometres: 5 × 1.60934 gives 8.0467.
		assertEquals(8.0467f, row.distance, 1e-3f);
		assertEquals(3600, row.duration);
		assertEquals(354, row.calories);
		assertEquals(8046, row.steps);
		// The average speed is in km/h: 8.0467 km in one hour.
		assertEquals(8.0467f, row.avgSpeed, 1e-3f);
		OverAllModel overAll = db.getOverAll();
		// OverAll had no workouts before, so its totals equal this one row.
		assertEquals(1, overAll.totalWorkouts);
		assertEquals(8.0467f, overAll.totalDistance, 1e-3f);
		assertEquals(354, overAll.totalCalories);
		assertEquals(8046, overAll.totalSteps);
	}
}
