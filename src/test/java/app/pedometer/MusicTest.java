/*
 * Robolectric tests for building playlists from the device's songs, listing and deleting them on
 * Home, and picking one for a workout. The Songs provider is registered under the MediaStore
 * external audio authority, so the app's song query gets three fixed rows, and AsyncTasks run
 * inline so each load finishes inside the click that starts it. Tests drive the screens by
 * clicking views, read list rows through rows(), and check what was written through db. Two tests
 * instead hold the playlist load in a list and run it after a lifecycle change, to see how a late
 * result is handled.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.PlaylistInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 6: playlists made from the device's songs, and choosing one for a workout. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Opened on the test application, so it reads the same database the screens under test write
	 * to.
	 */
	private DatabaseHandler db;

	/** The device's music library: three songs. */
	public static class Songs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns are whatever the caller asked for, so its shape always matches
			// the projection.
			MatrixCursor c = new MatrixCursor(projection);
			// Values are placed by position: the i-th value fills the i-th requested column
			// whatever its name, so what each value means depends on the order of the caller's
			// projection, and a projection of more than five columns would throw
			// ArrayIndexOutOfBoundsException.
			Object[][] songs = { { "Intro.mp3", 11, "/music/intro.mp3", "First", "Quiet Band" },
					{ "Stomp.mp3", 12, "/music/stomp.mp3", "Rock Hits", "Loud Band" },
					{ "Rain.mp3", 13, "/music/rain.mp3", "Weather", "Quiet Band" } };
			for (Object[] song : songs) {
				MatrixCursor.RowBuilder row = c.newRow();
				for (int i = 0; i < projection.length; i++)
					row.add(projection[i], song[i]);
			}
			return c;
		}

		/**
		 * Returning true marks the provider as started; the write operations do nothing because
		 * these tests only read songs.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// AsyncTask bodies run at once on the calling thread, so a screen's background load is
		// complete when setup or a click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every query on the MediaStore external audio authority now reaches Songs instead of a
		// real media store.
		Robolectric.setupContentProvider(Songs.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getAuthority());
		// Marks the startup wizard as done before any screen starts, so Home opens on its own
		// content.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Startup wizart", false).commit();
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/**
	 * populateItems makes the shadow ListView create a child for every adapter row, so
	 * getChildAt(i) matches adapter position i. Tests call this before touching any row, and again
	 * after anything that rebuilds the list.
	 */
	private static List<String> rows(ListView list, int textId) {
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return names;
	}

	@Test
	public void playlistOfTwoSelectedSongsIsSavedListedAndDeleted() {
		CreatePlaylistActivity create = HomeTest.start(CreatePlaylistActivity.class, null);
		ListView songs = (ListView) create.findViewById(R.id.musicList);
		// Row 0 is a Select all header, and songs show without their .mp3 ending.
		assertEquals("[Select all, Intro, Stomp, Rain]", rows(songs, R.id.rowTextView).toString());
		assertEquals(View.GONE, songs.getChildAt(0).findViewById(R.id.CheckBox01).getVisibility());
		// Ticking positions 1 and 3 selects Intro and Rain and leaves Stomp out.
		songs.getChildAt(1).findViewById(R.id.CheckBox01).performClick();
		songs.getChildAt(3).findViewById(R.id.CheckBox01).performClick();
		create.findViewById(R.id.save).performClick();
		// The save click asks for a name; in this dialog the negative button is the one that
		// saves.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Morning run");
		name.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the save posted to the main thread, after which the screen finishes.
		ShadowLooper.idleMainLooper();
		assertTrue(create.isFinishing());
		// get(0) is the only playlist, since Robolectric gives each test a fresh application and
		// database.
		assertEquals("[Intro, Rain]", db.getPlaylistSongNames(db.getPlaylistInfo().get(0).playlistId).toString());

		HomeActivity home = HomeTest.start(HomeActivity.class, null);
		// Drawer position 4 opens the playlists section; idling lets the fragment change commit.
		shadowOf((ListView) home.findViewById(R.id.homeDrawerList)).performItemClick(4);
		ShadowLooper.idleMainLooper();
		ListView playlists = (ListView) home.findViewById(R.id.playlists);
		assertEquals("[Morning run]", rows(playlists, R.id.name).toString());
		assertEquals("[2 Songs]", rows(playlists, R.id.songNum).toString());

		// Clicking a playlist opens a dialog of its songs, whose negative button deletes the
		// playlist; afterwards the list is empty and the plylistsInfo view shows instead.
		shadowOf(playlists).performItemClick(0);
		AlertDialog songsDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, songsDialog.getListView().getAdapter().getCount());
		songsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, db.getPlaylistInfo().size());
		assertEquals(0, playlists.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.plylistsInfo).getVisibility());
	}

	/**
	 * A refresh clears earlier ticks, and Select all on a filtered list ticks only the shown songs
	 * without adding Intro a second time.
	 */
	@Test
	public void savedSongsAreTheTickedOnesAfterRefreshAndSearch() {
		CreatePlaylistActivity create = HomeTest.start(CreatePlaylistActivity.class, null);
		ListView songs = (ListView) create.findViewById(R.id.musicList);
		rows(songs, R.id.rowTextView);
		songs.getChildAt(1).findViewById(R.id.CheckBox01).performClick();
		shadowOf(create).clickMenuItem(R.id.action_refresh);
		ShadowLooper.idleMainLooper();
		// The refresh rebuilt the rows, so they are laid out again before reading a checkbox.
		rows(songs, R.id.rowTextView);
		assertFalse(((CheckBox) songs.getChildAt(1).findViewById(R.id.CheckBox01)).isChecked());

		// Intro is ticked again; the search "quiet" then leaves Intro and Rain, and position 0 of
		// that list is Select all.
		songs.getChildAt(1).findViewById(R.id.CheckBox01).performClick();
		((EditText) create.findViewById(R.id.search)).setText("quiet");
		create.findViewById(R.id.searchB).performClick();
		shadowOf(songs).performItemClick(0);
		create.findViewById(R.id.save).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Quiet");
		name.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only Intro and Rain are saved: Stomp was hidden by the search, and Intro appears once
		// although it was ticked both by hand and by Select all.
		assertEquals("[Intro, Rain]", db.getPlaylistSongNames(db.getPlaylistInfo().get(0).playlistId).toString());
	}

	/** Home showing Music, with the playlist load it started held back in loads. */
	private ActivityController<HomeActivity> musicWithLoadHeld(List<Runnable> loads) {
		// setup() runs with the inline executor from setUp, so Home's own startup loads are
		// already done before the executor is swapped.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// From here AsyncTask bodies are stored instead of run, so the load started by opening
		// Music stays pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		shadowOf((ListView) home.get().findViewById(R.id.homeDrawerList)).performItemClick(4);
		ShadowLooper.idleMainLooper();
		return home;
	}

	/**
	 * Runs each held load, then idles the main looper so results posted back to the main thread
	 * are delivered.
	 */
	private static void finish(List<Runnable> loads) {
		for (Runnable load : loads)
			load.run();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * No assertion is made: the test passes if delivering the held result to a destroyed activity
	 * throws nothing.
	 */
	@Test
	public void playlistsStillLoadingWhenHomeIsLeftAreDropped() {
		List<Runnable> loads = new ArrayList<Runnable>();
		musicWithLoadHeld(loads).pause().stop().destroy();
		finish(loads);
	}

	/**
	 * A pause and resume while the load is pending must not leave a progress dialog on screen once
	 * it completes.
	 */
	@Test
	public void resumingWhilePlaylistsLoadLeavesNoLoadingDialog() {
		List<Runnable> loads = new ArrayList<Runnable>();
		musicWithLoadHeld(loads).pause().resume();
		finish(loads);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	/**
	 * The filter matches the album or artist as well as the title: "quiet" keeps Intro and Rain
	 * through their artist "Quiet Band", and "rock" keeps Stomp through its album "Rock Hits".
	 */
	@Test
	public void searchNarrowsTheSongs() {
		CreatePlaylistActivity create = HomeTest.start(CreatePlaylistActivity.class, null);
		EditText search = (EditText) create.findViewById(R.id.search);
		search.setText("quiet");
		// IME_ACTION_DONE on the search field filters the list just as the search button does.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ListView songs = (ListView) create.findViewById(R.id.musicList);
		assertEquals("[Select all, Intro, Rain]", rows(songs, R.id.rowTextView).toString());
		search.setText("rock");
		create.findViewById(R.id.searchB).performClick();
		assertEquals("[Select all, Stomp]", rows(songs, R.id.rowTextView).toString());
	}

	@Test
	public void selectPlaylistReturnsThePickedCodeAndName() {
		long id = db.insertPlayList("Evening");
		db.insertPlayListSong("Rain", id, "/music/rain.mp3");
		Activity select = HomeTest.start(SelectPlaylistActivity.class, null);
		ListView playlists = (ListView) select.findViewById(R.id.playlists);
		assertEquals("[1 Songs]", rows(playlists, R.id.songNum).toString());
		// Picking a row finishes the screen with RESULT_OK and the playlist's code and name as
		// extras.
		shadowOf(playlists).performItemClick(0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(id, result.getIntExtra("code", 0));
		assertEquals("Evening", result.getStringExtra("name"));
	}
}
