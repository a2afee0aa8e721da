/*
 * Robolectric tests drive the Home screen and the startup wizard against the app's real database
 * and its default shared preferences. setUp makes AsyncTask work run inline and opens a
 * DatabaseHandler on the test application, so the tests can read back what the activities wrote.
 * start builds an activity through its whole lifecycle and drains the main looper. next takes the
 * intent the previous screen launched and checks its target, and start opens the following screen
 * with that intent, so a flow is walked screen by screen. One test swaps the inline executor for a
 * queue so it can choose when a background load finishes.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.ManualEntryModel;
import app.pedometer.models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 5: the Home screen on first run and with saved workouts, and the startup wizard. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The same default store that PedometerSettings is built on, so wizard results and the chart
	 * range are checked through it.
	 */
	private SharedPreferences prefs;
	/**
	 * A separate handler on the same application database, used only to read back or seed what the
	 * screens use.
	 */
	private DatabaseHandler db;

	@Before
	public void setUp() {
		// Background work of every AsyncTask runs at once on the calling thread, so a screen's
		// loads are done when setup returns. loadFinishingAfterHomeIsLeftIsDropped overrides this
		// again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs create, start, resume and visible, then delivers everything posted to the main looper,
	 * such as post-execute callbacks, so the views hold their loaded values.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Takes the intent the activity started most recently and asserts its target class. If nothing
	 * was started, the intent is null and the call throws. The returned intent, extras included,
	 * is what start needs to open the next screen.
	 */
	private Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads a TextView's current text. A ClassCastException means the id names a view of another
	 * kind.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunMakesDefaultRowsAndTheWizardFillsTheUser() {
		// Opening Home on a fresh store takes the first-run path: it creates the OverAll row and a
		// user that has an image, then launches the wizard.
		HomeActivity home = start(HomeActivity.class, null);
		assertTrue(db.isOverAllExists());
		assertEquals(1, db.userCount());
		assertTrue(db.getUserInformation().image != null);

		StartupWizartFirstActivity first = start(StartupWizartFirstActivity.class,
				next(home, StartupWizartFirstActivity.class));
		first.findViewById(R.id.next).performClick();
		StartupWizartSecondActivity second = start(StartupWizartSecondActivity.class,
				next(first, StartupWizartSecondActivity.class));
		((Spinner) second.findViewById(R.id.sex)).setSelection(1);
		// Delivers anything setSelection posted before the fields are filled, so the chosen sex is
		// in place when save reads it.
		ShadowLooper.idleMainLooper();
		((EditText) second.findViewById(R.id.name)).setText("Anna");
		((EditText) second.findViewById(R.id.height)).setText("99");
		((EditText) second.findViewById(R.id.weight)).setText("58.5");
		second.findViewById(R.id.save).performClick();
		// 99 is under the 100 cm the screen accepts, so save keeps the screen open. Once the
		// height is changed to 165, the second save goes through.
		assertFalse("a height under 100 cm is refused", second.isFinishing());
		((EditText) second.findViewById(R.id.height)).setText("165");
		second.findViewById(R.id.save).performClick();

		UserModel user = db.getUserInformation();
		assertEquals("Anna", user.name);
		assertFalse(user.isMale);
		assertEquals(165, user.height);
		assertEquals(58.5f, user.weight, 0.001f);
		PedometerSettings settings = new PedometerSettings(prefs);
		assertTrue(settings.isKilometers());
		assertEquals(58.5f, settings.getWeight(), 0.001f);
		// Step lengths come from the height: 165 cm gives 68.145 walking and 111.045 running, each
		// checked to within 0.01.
		assertEquals(165 * 0.413f, settings.getStepLengthWalking(), 0.01f);
		assertEquals(165 * 0.673f, settings.getStepLengthRunning(), 0.01f);

		StartupWizartThirdActivity third = start(StartupWizartThirdActivity.class,
				next(second, StartupWizartThirdActivity.class));
		third.findViewById(R.id.finish).performClick();
		// Finishing clears the wizard flag, which the summary test below also clears by hand
		// before opening Home.
		assertFalse(settings.getStartUpWizzart());
		assertTrue(third.isFinishing());
	}

	/** Saves a workout of today, as a manual entry. */
	static void saveWorkout(DatabaseHandler db, boolean running, long seconds, float km,
			long steps, int calories, float kmh) {
		// The entry is stamped with the current local time in yyyyMMdd_HHmmss form, so it falls on
		// the newest day of the calories chart. Distance is in km and speed in km/h, which is how
		// the summary below reads them.
		ManualEntryModel m = new ManualEntryModel();
		m.setWorkoutSport(running);
		m.dateTimeDb = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		m.duration = seconds;
		m.distance = km;
		m.steps = steps;
		m.calories = calories;
		m.averageSpeed = kmh;
		db.saveManualEntry(m);
	}

	@Test
	public void summaryAndCaloriesChartShowTheSavedWorkouts() {
		// With the wizard flag off, Home shows its summary instead of launching the wizard.
		prefs.edit().putBoolean("Startup wizart", false).commit();
		// The first workout is 1 h, 10 km, 1500 steps and 600 cal at 10 km/h; the second is 0.5 h,
		// 2 km, 500 steps and 300 cal at 4 km/h.
		saveWorkout(db, true, 3600, 10f, 1500, 600, 10f);
		saveWorkout(db, false, 1800, 2f, 500, 300, 4f);

		HomeActivity home = start(HomeActivity.class, null);
		// On its first start Home rebuilds the OverAll totals from History and clears the reset
		// flag, so the two saved entries count as exactly 2.
		assertFalse("the rebuild from History runs once", new PedometerSettings(prefs).getResetOverAll());
		assertEquals(2, db.getOverAll().totalWorkouts);
		assertEquals("2 Workouts", text(home, R.id.workoutNum));
		// 3600 + 1800 s is 90 minutes, shown as 01:30. 2000 steps show as 2 k, 600 + 300 cal as
		// 900, 10 + 2 km as 12, and the mean of 10 and 4 km/h as 7.
		assertEquals("01:30", text(home, R.id.durationNum));
		assertEquals("2 k", text(home, R.id.stepsNum));
		assertEquals("900 cal", text(home, R.id.caloriesNum));
		assertEquals("12 km", text(home, R.id.distanceNum));
		assertEquals("7 km/h", text(home, R.id.avgSpeedNum));

		// The series has one point per day of the range, oldest first, so today's 900 cal sits at
		// index 14 of 15.
		XYSeries calories = chart(home);
		assertEquals(15, calories.getItemCount());
		assertEquals(900, calories.getY(14), 0);
		assertEquals("Calories - Last 15 days", text(home, R.id.range));

		// Choosing last 7 stores 7 under home_chart_range, and closing the dialog redraws the
		// chart with seven points and a new title.
		home.findViewById(R.id.chartsOptions).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.last7).performClick();
		dialog.findViewById(R.id.close).performClick();
		assertEquals(7, prefs.getInt("home_chart_range", 0));
		assertEquals(7, chart(home).getItemCount());
		assertEquals("Calories - Last 7 days", text(home, R.id.range));

		home.findViewById(R.id.newWorkout).performClick();
		next(home, NewWorkoutActivity.class);
	}

	/** Home is left for History while its load runs; the load finishes later without touching the old screen. */
	@Test
	public void loadFinishingAfterHomeIsLeftIsDropped() {
		prefs.edit().putBoolean("Startup wizart", false).commit();
		saveWorkout(db, true, 3600, 10f, 1500, 600, 10f);
		List<Runnable> background = new ArrayList<Runnable>();
		// Background work is now queued instead of run, so each load finishes only after Home has
		// already handed over to History.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		for (int i = 0; i < 2; i++) { // the rebuild from History, then the plain stats load
			HomeActivity home = start(HomeActivity.class, null);
			((ListView) home.findViewById(R.id.homeDrawerList)).performItemClick(null, 2, 2);
			ShadowLooper.idleMainLooper();
			// Runs only the first queued task, Home's own load. Its result is delivered to a
			// screen that was already left, which must not throw. Anything else queued is then
			// dropped.
			background.remove(0).run();
			ShadowLooper.idleMainLooper();
			background.clear();
		}
		// After the two rounds the reset flag is cleared, and the single saved workout is counted
		// once, not twice.
		assertFalse(new PedometerSettings(prefs).getResetOverAll());
		assertEquals(1, db.getOverAll().totalWorkouts);
	}

	/**
	 * Home puts its chart view as the first child of chartView; the first series of its dataset is
	 * the calories series.
	 */
	private static XYSeries chart(Activity home) {
		RelativeLayout layout = (RelativeLayout) home.findViewById(R.id.chartView);
		View chart = layout.getChildAt(0);
		return ((GraphicalView) chart).getDataset().getSeriesAt(0);
	}
}
