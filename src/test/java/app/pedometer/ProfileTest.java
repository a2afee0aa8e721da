/*
 * Robolectric tests of My Profile, Edit profile, the BMI screen and the startup wizard's body
 * page, all reading and writing the single user row. saveUser writes the user through
 * DatabaseHandler and picks the unit system; the screens are then started and driven by clicks and
 * menu items, and results are checked in the database, the preferences and the shown text. Gallery
 * and Documents are content providers that answer an image pick, sharing the static picture and
 * orientation set by each test. Two tests hold background loads in a list to run them after a
 * pause, a resume or leaving the screen.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.UserModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: My Profile, Edit profile and BMI, and the saved user's height and weight. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private SharedPreferences prefs;
	private DatabaseHandler db;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("Startup wizart", false).commit();
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The static orientation outlives a test, so it is reset here after the unreadable-picture
		// test sets it to 90.
		Gallery.orientation = 0;
	}

	/**
	 * Height and weight are always stored in cm and kg; imperial only changes the unit setting the
	 * screens use for display. The update targets id 1, the row insertDefaultUser creates in a
	 * fresh database.
	 */
	private void saveUser(int heightCm, float weightKg, boolean imperial) {
		db.insertDefaultUser(new byte[] { 0 });
		db.updateUser(1, "Bob", 1, heightCm, weightKg, null);
		new PedometerSettings(prefs).setMetric(imperial ? "imperial" : "metric");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A gallery as the host answers GET_CONTENT: a picture's file under _data, and its orientation. */
	public static class Gallery extends ContentProvider {
		static File picture;
		static int orientation;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { projection[0].equals("_data") ? picture.getPath() : orientation });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Hands out the picture file read-only, so the app decodes the very file the test
			// wrote.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A documents provider: the picture's name, but no file path or orientation. */
	public static class Documents extends Gallery {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { picture.getName() });
			return cursor;
		}
	}

	@Test
	public void myProfileShowsTheWorkoutsAndBodyInMiles() {
		saveUser(180, 81f, true);
		// The expected figures follow from these two workouts: 3600 + 1800 s shows as 01:30:00
		// with 01:00:00 the longest, 10 + 2 km is 12 km or 7.46 mi with 10 km as 6.21 mi, 1500 +
		// 500 steps shows as 2k, and 600 + 300 gives 900 cal.
		HomeTest.saveWorkout(db, true, 3600, 10f, 1500, 600, 10f);
		HomeTest.saveWorkout(db, false, 1800, 2f, 500, 300, 4f);
		HomeActivity home = HomeTest.start(HomeActivity.class, null);
		shadowOf((ListView) home.findViewById(R.id.homeDrawerList)).performItemClick(1);
		ShadowLooper.idleMainLooper();

		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeProfileFragment);
		assertEquals("Bob", text(home, R.id.name));
		// 180 cm is 70.87 in, shown rounded as 71, and 81 kg is 178.57 lb.
		assertEquals("71 in", text(home, R.id.height));
		assertEquals("178.57 lb", text(home, R.id.weight));
		assertEquals("2", text(home, R.id.workouts));
		assertEquals("1", text(home, R.id.runningWorkouts));
		assertEquals("1", text(home, R.id.walkingWorkouts));
		assertEquals("2k", text(home, R.id.totalSteps));
		assertEquals("01:30:00", text(home, R.id.totalTime));
		assertEquals("01:00:00", text(home, R.id.longestSession));
		assertEquals("900 cal", text(home, R.id.totalCalories));
		assertEquals("7.46 mi", text(home, R.id.totalDistance));
		assertEquals("6.21 mi", text(home, R.id.maxDistance));
		// 4.35 mph is 7 km/h, the mean of the two workouts' 10 and 4 km/h, not total distance over
		// total time, which would give 8 km/h.
		assertEquals("4.35 mph", text(home, R.id.avgSpeed));

		shadowOf(home).clickMenuItem(R.id.action_edit);
		assertEquals(EditProfileActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.action_bmi);
		assertEquals(BMICalculatorActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The profile's load, outlived by a quick pause and resume, or by leaving My Profile. */
	@Test
	public void myProfileLoadEndsWithTheScreenPausedOrLeft() {
		saveUser(180, 81f, false);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ShadowLooper.idleMainLooper();
		List<Runnable> loads = new ArrayList<>();
		// From here AsyncTask bodies are stored, so the profile load started by the drawer click
		// waits until the loop below runs it.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ListView drawer = (ListView) home.findViewById(R.id.homeDrawerList);
		shadowOf(drawer).performItemClick(1);
		ShadowLooper.idleMainLooper();
		controller.pause().resume();
		// An index loop also runs loads queued while earlier ones run, where a for-each would
		// throw ConcurrentModificationException.
		for (int i = 0; i < loads.size(); i++)
			loads.get(i).run();
		ShadowLooper.idleMainLooper();
		assertEquals("Bob", text(home, R.id.name));
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse("no loading dialog stays", dialog.isShowing());

		// Second case: the load is still pending when the user leaves for Home, drawer position 0;
		// its late result must not bring the profile back over HomeFragment.
		loads.clear();
		controller.pause().resume();
		shadowOf(drawer).performItemClick(0);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < loads.size(); i++)
			loads.get(i).run();
		ShadowLooper.idleMainLooper();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	@Test
	public void editProfileSavesValidInputAndPictureAndRefusesAnOutOfRangeHeight() throws IOException {
		saveUser(180, 81f, false);
		EditProfileActivity edit = HomeTest.start(EditProfileActivity.class, null);
		assertEquals("180", text(edit, R.id.height));

		// 260 cm is refused: the field gets an error, the screen stays open, and the stored height
		// is still 180.
		type(edit, R.id.height, "260");
		edit.findViewById(R.id.save).performClick();
		assertNotNull(((EditText) edit.findViewById(R.id.height)).getError());
		assertFalse(edit.isFinishing());
		assertEquals(180, db.getUserInformation().height);

		type(edit, R.id.name, "Ann");
		type(edit, R.id.height, "175");
		type(edit, R.id.weight, "72.5");
		((Spinner) edit.findViewById(R.id.sex)).setSelection(1);
		// Lets work posted by the spinner's selection run before saving.
		ShadowLooper.idleMainLooper();
		Gallery.picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			// A 60 × 40 PNG, so the saved image's size shows it came from this file.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		edit.findViewById(R.id.userImage).performClick();
		// The picture click starts a chooser that wraps a GET_CONTENT intent.
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		UserModel user = db.getUserInformation();
		assertEquals("Ann", user.name);
		assertEquals(175, user.height);
		assertEquals(72.5f, user.weight, 0.001f);
		assertFalse(user.isMale);
		assertEquals(60, user.image.getWidth());
		assertEquals(40, user.image.getHeight());
		PedometerSettings settings = new PedometerSettings(prefs);
		assertEquals(72.5f, settings.getWeight(), 0.001f);
		// Step lengths follow from the new height: 175 × 0.413 is 72.28 cm walking and 175 × 0.673
		// is 117.78 cm running.
		assertEquals(175 * 0.413f, settings.getStepLengthWalking(), 0.01f);
		assertEquals(175 * 0.673f, settings.getStepLengthRunning(), 0.01f);

		// Slip: filling the fields counted as an edit, so Back with no change asked to save.
		EditProfileActivity unchanged = HomeTest.start(EditProfileActivity.class, null);
		// Back on a freshly loaded, unchanged form finishes at once instead of asking to save.
		unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(unchanged.isFinishing());
	}

	/** A picked picture with no file path, or whose file does not decode, shows the image error. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCannotBeReadShowsTheImageError() throws IOException {
		// Native graphics makes bitmap decoding real, so the empty temp file written here truly
		// fails to decode. The documents pick fails for lacking a path, the gallery pick for an
		// undecodable file, and each must raise exactly one ImageError toast.
		saveUser(180, 81f, false);
		EditProfileActivity edit = HomeTest.start(EditProfileActivity.class, null);
		Gallery.picture = File.createTempFile("picture", ".png");
		Gallery.orientation = 90;
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Robolectric.setupContentProvider(Documents.class, "documents");
		for (String uri : new String[] { "content://documents/1", "content://gallery/1" }) {
			edit.findViewById(R.id.userImage).performClick();
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse(uri)));
			assertEquals(edit.getString(R.string.ImageError), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** With a decimal comma, the weight shown is read back when saving with no edit. */
	@Test
	public void savingUnchangedWithADecimalCommaKeepsTheWeight() {
		saveUser(180, 70.5f, false);
		Locale locale = Locale.getDefault();
		// With the German locale 70.5 is shown as "70,5", and both saves below must parse it back;
		// the finally restores the locale so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			EditProfileActivity edit = HomeTest.start(EditProfileActivity.class, null);
			edit.findViewById(R.id.save).performClick();
			assertTrue(edit.isFinishing());
			StartupWizartSecondActivity wizard = HomeTest.start(StartupWizartSecondActivity.class, null);
			wizard.findViewById(R.id.save).performClick();
			assertTrue(wizard.isFinishing());
		} finally {
			Locale.setDefault(locale);
		}
		// Both the Edit profile save and the wizard save kept 70.5 kg.
		assertEquals(70.5f, db.getUserInformation().weight, 0.01f);
	}

	@Test
	public void bmiGivesTheValueAndBandOfTheSavedUser() {
		saveUser(180, 81f, false);
		BMICalculatorActivity bmi = HomeTest.start(BMICalculatorActivity.class, null);
		assertEquals("180 cm", text(bmi, R.id.height));
		assertEquals("81.00 kg", text(bmi, R.id.weight));
		// 81 / 1.8² = 81 / 3.24 = 25.00, which falls in the overweight band.
		assertEquals("BMI: 25.00\n\n" + bmi.getString(R.string.OverweightMsg), text(bmi, R.id.bmiStatus));

		// A new weight moves the highlight to the normal row, and off the overweight one.
		db.updateUser(1, "Bob", 1, 180, 70f, null);
		shadowOf(bmi).clickMenuItem(R.id.action_refresh);
		// 70 / 3.24 = 21.60, in the normal band.
		assertEquals("BMI: 21.60\n\n" + bmi.getString(R.string.NormalMsg), text(bmi, R.id.bmiStatus));
		assertNotNull(bmi.findViewById(R.id.row3Label).getBackground());
		assertNull(bmi.findViewById(R.id.row4Label).getBackground());
	}

	/** The two slips: the weight read back as a whole number, the wizard truncating inches. */
	@Test
	public void savingTheWizardUnchangedInInchesKeepsHeightAndWeight() {
		saveUser(180, 70.5f, true);
		StartupWizartSecondActivity wizard = HomeTest.start(StartupWizartSecondActivity.class, null);
		// 180 cm shows as 71 in; saving without a change must give back 180 cm and 70.5 kg, not
		// values rebuilt from the shown inches or a whole-number weight.
		assertEquals("71", text(wizard, R.id.height));
		wizard.findViewById(R.id.save).performClick();
		UserModel user = db.getUserInformation();
		assertEquals(180, user.height);
		assertEquals(70.5f, user.weight, 0.01f);
	}
}
