/*
 * Static helpers shared by the History, Charts and Workout details tests. prepare stubs AsyncTasks
 * and the preferences and must run before any screen starts, save writes a manual workout straight
 * through DatabaseHandler while keeping the OverAll totals in step, and open and shown start Home
 * at a drawer section and return the fragment it displays.
 */
package app.pedometer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.ManualEntryModel;
import app.pedometer.models.OverAllModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test setup shared by the History, Charts and Workout details tests. */
class SavedWorkouts {

	/** Runs AsyncTasks in place and sets the prefs so HomeFragment skips the wizard. */
	static void prepare(String units) {
		// AsyncTasks run inline, so a screen's data is loaded before open returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Startup wizart", false).putString("units", units).commit();
	}

	/** The Date key of a day some days before today, at 10:00, as the app stores it. */
	static String daysAgo(int days) {
		// The long literal keeps days × 86400000 from overflowing int, which would happen past 24
		// days. The key is the yyyyMMdd date of that day followed by _100000.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L)) + "_100000";
	}

	/** Saves a manual entry in kilometres and adds it to the OverAll totals, as ManualEntryActivity does. */
	static void save(String dateTimeDb, float km, long seconds, int steps, int calories) {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = new DatabaseHandler(context);
		// The OverAll row is created on first use, so getOverAll below always has a row to update.
		if (!db.isOverAllExists())
			db.insertDefaulOverAll();
		ManualEntryModel m = new ManualEntryModel();
		m.dateTimeDb = dateTimeDb;
		m.distance = km;
		m.duration = seconds;
		// Speed is km per hour: 6 km over 1800 s is 6 / 0.5 = 12 km/h; zero seconds gives
		// Infinity, since this is float division.
		m.averageSpeed = km / (seconds / 3600f);
		m.steps = steps;
		m.calories = calories;
		db.saveManualEntry(m);
		OverAllModel overAll = db.getOverAll();
		overAll.insertWorkoutToOverAll(m);
		db.updateOverAll(overAll);
	}

	/** Starts HomeActivity and opens a drawer section (2 History, 3 Charts). */
	static HomeActivity open(int position) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.homeDrawerList);
		// Clicking the real ListView calls its item listener with a null view, at position and id
		// both equal to position.
		drawer.performItemClick(null, position, position);
		// Idling lets the fragment transaction started by the click commit.
		ShadowLooper.idleMainLooper();
		return home;
	}

	static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
