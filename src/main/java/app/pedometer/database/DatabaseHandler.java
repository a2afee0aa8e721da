/*
 * Stores the pedometer's data in one SQLite database file, Pedometer.db, with five tables: workout
 * history, a row of running totals, playlists, playlist songs and a user profile. SQLiteOpenHelper
 * builds the schema in onCreate and moves older files forward step by step in onUpgrade. Almost
 * every method opens the database, runs its query or write and closes it before returning, so a
 * method that needs counts from another method collects them before opening its own handle.
 * History rows keep Date as text whose first eight characters are a yyyyMMdd day key, which all
 * range queries match against. Rows are read back by column position, so the column order in the
 * CREATE and ALTER statements matters.
 */
package app.pedometer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.pedometer.models.HistoryModel;
import app.pedometer.models.ManualEntryModel;
import app.pedometer.models.MusicRunningModel;
import app.pedometer.models.OverAllModel;
import app.pedometer.models.PedometerStartModel;
import app.pedometer.models.PlaylistInfoModel;
import app.pedometer.models.StatisticsModel;
import app.pedometer.models.UserModel;
import app.pedometer.models.WorkoutDetailsModel;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseHandler extends SQLiteOpenHelper {
	private final String HISTORYTABLE = "History";
	private final String OVERALLTABLE = "OverAll";
	private final String PLAYLISTSONGTABLE = "Playlist_song";
	private final String ALLPLAYLISTTABLE = "AllPlaylist";
	private final String USER = "User";

	/**
	 * Raising this runs onUpgrade on installed files. Each step there runs when oldVersion is
	 * below that step's version, so a new version needs its own block after the last one.
	 */
	private final static int DB_VERSION = 4;

	/**
	 * Readers depend on these positions: 1 Date, 2 Distance, 4 ASpeed, 5 Time, 6 Calorines, 7
	 * Workout, 8 Running, 9 Gps, 10 steps, 11 note, 12 to 14 goal fields, 15 splits, 16
	 * speed_zones, 17 is_kilometers. The History ALTER statements in onUpgrade append their
	 * columns in this same order.
	 */
	private final String CREATE_TABLE_HISTORY = "CREATE TABLE IF NOT EXISTS History (id INTEGER PRIMARY KEY AUTOINCREMENT,Date SMALLDATETIME,Distance DECIMAL,MSpeed DECIMAL,ASpeed DECIMAL,Time INTEGER,Calorines INTEGER,Workout INTEGER,Running INTEGER,Gps TEXT,steps LONG,note TEXT,goal_type INTEGER,goal_value INTEGER,goal_value2 INTEGER,splits TEXT,speed_zones TEXT,is_kilometers INTEGER);";
	/**
	 * getOverAll reads by position up to 17. Upgraded files add cal_date before walk_cal and
	 * run_cal, so those three sit in a different order than here; getOverAll reads none of them.
	 */
	private final String CREATE_TABLE_OverAll = "CREATE TABLE IF NOT EXISTS OverAll (id INTEGER PRIMARY KEY AUTOINCREMENT,Total_time LONG,Max_distance DECIMAL,MSpeed DECIMAL,ASpeed DECIMAL,Longest_session LONG,Calorines INTEGER,Goal_Workout INTEGER,Goal_Workout_arch INTEGER,Info INTEGER,Total_distance DECIMAL,walk_cal DECIMAL,run_cal DECIMAL,cal_date SMALLDATETIME,total_steps LONG,total_workouts LONG,workouts_running LONG,workouts_walking LONG);";
	private final String CREATE_TABLE_PLAYLIST = "CREATE TABLE IF NOT EXISTS Playlist_song (id INTEGER PRIMARY KEY AUTOINCREMENT,Name TEXT,PlayListId INTEGER,Path TEXT);";
	private final String CREATE_TABLE_ALLPLAYLISTS = "CREATE TABLE IF NOT EXISTS AllPlaylist (id INTEGER PRIMARY KEY AUTOINCREMENT,Name TEXT);";
	/**
	 * img is NOT NULL, so an insert into this table fails unless it is given picture bytes.
	 */
	private final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS User (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,is_male INTEGER,height INTEGER,weight DECIMAL,img BLOB not null);";

	public DatabaseHandler(Context context) {
		super(context, "Pedometer.db", null, DB_VERSION);
	}

	/**
	 * Runs only when the file does not exist yet. It creates every table in its current layout,
	 * and onUpgrade does not run after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_PLAYLIST);
		db.execSQL(CREATE_TABLE_ALLPLAYLISTS);
		db.execSQL(CREATE_TABLE_OverAll);
		db.execSQL(CREATE_TABLE_USER);
	}

	/**
	 * The version blocks are not exclusive. A file at version 1 runs all three blocks in turn, so
	 * each block may assume the columns added by the blocks before it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE OverAll ADD COLUMN cal_date SMALLDATETIME;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN walk_cal DECIMAL;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN run_cal DECIMAL;");
			// Fills the new calibration columns on the first OverAll row only. If the table is
			// empty, id stays 0 and the update matches no row, because AUTOINCREMENT ids start at
			// 1.
			Cursor cur = db.query(OVERALLTABLE, null, null, null, null, null,
					null);
			cur.moveToFirst();
			int id = 0;
			while (!cur.isAfterLast()) {
				id = cur.getInt(0);
				break;
			}
			cur.close();
			ContentValues contentValues = new ContentValues();
			contentValues.put("walk_cal", 0.0);
			contentValues.put("run_cal", 0.0);
			contentValues.put("cal_date", "Not Calibrated");
			db.update(OVERALLTABLE, contentValues, "id=" + id, null);
		}

		if (oldVersion < 3) {
			// The User table first appears in version 3, so it is created here for files that are
			// older than that.
			db.execSQL(CREATE_TABLE_USER);
			// These columns are appended after the existing History columns, and they must stay in
			// this order so the positional reads (steps at 10, note at 11, goal_type at 12,
			// goal_value at 13) line up.
			db.execSQL("ALTER TABLE History ADD COLUMN steps INTEGER;");
			db.execSQL("ALTER TABLE History ADD COLUMN note TEXT;");
			db.execSQL("ALTER TABLE History ADD COLUMN goal_type INTEGER;");
			db.execSQL("ALTER TABLE History ADD COLUMN goal_value INTEGER;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN total_steps LONG;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN total_workouts LONG;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN workouts_running LONG;");
			db.execSQL("ALTER TABLE OverAll ADD COLUMN workouts_walking LONG;");
		}

		if (oldVersion < 4) {
			// These columns take positions 14 to 17 in History, matching the positions that
			// getWorkoutDetails reads.
			final String ALTER_HISTORY_GOAL_VALUE2 = "ALTER TABLE History ADD COLUMN goal_value2 INTEGER;";
			final String ALTER_HISTORY_SPLITS = "ALTER TABLE History ADD COLUMN splits TEXT;";
			final String ALTER_HISTORY_SPEED_ZONES = "ALTER TABLE History ADD COLUMN speed_zones TEXT;";
			final String ALTER_HISTORY_IS_KILOMETERS = "ALTER TABLE History ADD COLUMN is_kilometers INTEGER;";
			db.execSQL(ALTER_HISTORY_GOAL_VALUE2);
			db.execSQL(ALTER_HISTORY_SPLITS);
			db.execSQL(ALTER_HISTORY_SPEED_ZONES);
			db.execSQL(ALTER_HISTORY_IS_KILOMETERS);
		}

	}

	/**
	 * Fills the model from the first User row only. If the table is empty, the model keeps its
	 * starting values.
	 */
	public UserModel getUserInformation() {
		SQLiteDatabase db = this.getWritableDatabase();
		UserModel result = new UserModel();
		Cursor cur = db.query(USER, null, null, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				result.id = cur.getInt(0);
				result.name = cur.getString(1);
				result.height = cur.getInt(3);
				result.weight = cur.getFloat(4);
				// The stored PNG bytes are decoded back into a Bitmap. Because the column is NOT
				// NULL, a stored row always has bytes to decode.
				byte[] bitmapdata = cur.getBlob(5);
				result.image = BitmapFactory.decodeByteArray(bitmapdata, 0,
						bitmapdata.length);
				// is_male 0 clears isMale. Any other value leaves the value that UserModel starts
				// with.
				if (cur.getInt(2) == 0) {
					result.isMale = false;
				}
				break;
			}
			cur.close();
			db.close();
		}
		return result;
	}

	/**
	 * If the image is null or already recycled, img is left out of the update, so the stored
	 * picture is kept while the other fields change.
	 */
	public void updateUser(int id, String name, int isMale, int height,
			float weight, Bitmap image) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (image != null) {
			if (!image.isRecycled()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect. The compressed
				// bytes go into the BLOB column.
				image.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] bitMapData = bos.toByteArray();
				values.put("img", bitMapData);
			}
		}
		values.put("name", name);
		values.put("is_male", isMale);
		values.put("height", height);
		values.put("weight", weight);
		db.update(USER, values, "id=" + id, null);
		db.close();
	}

	/**
	 * Replaces only the picture of the row with this id and leaves the other profile fields as
	 * they are.
	 */
	public void updateUserImage(int id, Bitmap image) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] bitMapData = bos.toByteArray();
		values.put("img", bitMapData);
		db.update(USER, values, "id=" + id, null);
		db.close();
	}

	/**
	 * Seeds the profile with height 170 and weight 70.0. bitMapData has to be non-null because of
	 * the NOT NULL constraint on img; otherwise insert returns -1 and no row is added.
	 */
	public void insertDefaultUser(byte[] bitMapData) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", "");
		values.put("is_male", 1);
		values.put("height", 170);
		values.put("weight", 70.0);
		values.put("img", bitMapData);
		db.insert(USER, null, values);
		db.close();
	}

	/**
	 * Counts the profile rows. Only the first row is ever read, by getUserInformation.
	 */
	public long userCount() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM User";
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}

	/**
	 * Reads only the first OverAll row, and the loop breaks after one pass. With an empty table,
	 * the model keeps its defaults and its id does not match any row for updateOverAll.
	 */
	public OverAllModel getOverAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		OverAllModel result = new OverAllModel();
		Cursor cur = db.query(OVERALLTABLE, null, null, null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			result.id = cur.getInt(0);
			result.totalDuration = cur.getInt(1);
			result.maxDistance = cur.getFloat(2);
			result.avgSpeed = cur.getFloat(4);
			result.longestSession = cur.getInt(5);
			result.totalCalories = cur.getInt(6);
			result.goalWorkouts = cur.getInt(7);
			result.workoutsAchived = cur.getInt(8);
			result.totalDistance = cur.getFloat(10);
			// The counters at positions 14 to 17 line up in both fresh and upgraded files, because
			// version 3 appends them in this order.
			result.totalSteps = cur.getLong(14);
			result.totalWorkouts = cur.getLong(15);
			result.workoutsRunning = cur.getLong(16);
			result.workoutsWalking = cur.getLong(17);
			break;
		}
		cur.close();
		db.close();
		return result;
	}

	/**
	 * The three counts are taken before this method opens the database. Each helper closes the
	 * shared helper database when it returns, which would otherwise close the handle used here.
	 * The workout counters start from the History rows that already exist, and every other total
	 * starts at zero.
	 */
	public void insertDefaulOverAll() {
		long workoutCount = getWorkoutCount();
		long workoutsRunning = getRunningWorkoutCount(true);
		long workoutsWalking = getRunningWorkoutCount(false);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Total_time", 0);
		values.put("Max_distance", 0.0);
		values.put("MSpeed", 0.0);
		values.put("ASpeed", 0.0);
		values.put("Longest_session", 0);
		values.put("Calorines", 0);
		values.put("Goal_Workout", 0);
		values.put("Goal_Workout_arch", 0);
		values.put("Info", 0);
		values.put("Total_distance", 0.0);
		values.put("walk_cal", 0.0);
		values.put("run_cal", 0.0);
		// This text marks the calibration as not done yet. It is the same value that onUpgrade
		// writes into older files.
		values.put("cal_date", "Not Calibrated");
		values.put("total_steps", 0);
		values.put("total_workouts", workoutCount);
		values.put("workouts_running", workoutsRunning);
		values.put("workouts_walking", workoutsWalking);
		db.insert(OVERALLTABLE, null, values);
		db.close();
	}

	/**
	 * Writes only the columns listed here. MSpeed, Info and the calibration columns keep their
	 * stored values, and the row is chosen by the id that getOverAll returned.
	 */
	public void updateOverAll(OverAllModel data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Total_time", data.totalDuration);
		values.put("Max_distance", data.maxDistance);
		values.put("ASpeed", data.avgSpeed);
		values.put("Longest_session", data.longestSession);
		values.put("Calorines", data.totalCalories);
		values.put("Goal_Workout", data.goalWorkouts);
		values.put("Goal_Workout_arch", data.workoutsAchived);
		values.put("total_steps", data.totalSteps);
		values.put("total_workouts", data.totalWorkouts);
		values.put("workouts_running", data.workoutsRunning);
		values.put("workouts_walking", data.workoutsWalking);
		values.put("Total_distance", data.totalDistance);
		db.update(OVERALLTABLE, values, "id=" + data.id, null);
		db.close();
	}

	public void deleteOverAll(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is quoted as text, and SQLite's integer affinity on the id column converts it, so
		// it still matches the numeric key.
		String sql = "delete from " + OVERALLTABLE + " where id='" + id + "'";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.execute();
		db.close();
	}

	/**
	 * After inserting, the method looks up the id by name. simpleQueryForLong returns the first
	 * matching row, so the result is the new row's id only if no earlier playlist has the same
	 * name.
	 */
	public long insertPlayList(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", name);
		db.insert(ALLPLAYLISTTABLE, null, values);
		String sql = "SELECT id FROM " + ALLPLAYLISTTABLE + "  " + "WHERE"
				+ " Name=?";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, String.valueOf(name));
		long res = statement.simpleQueryForLong();
		db.close();
		return res;
	}

	/**
	 * simpleQueryForLong throws SQLiteDoneException when no playlist has this name, and it returns
	 * the first id when several do.
	 */
	public long getPlayListId(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT id FROM " + ALLPLAYLISTTABLE + "  " + "WHERE"
				+ " Name=?";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, String.valueOf(name));
		long res = statement.simpleQueryForLong();
		db.close();
		return res;
	}

	/**
	 * simpleQueryForString throws SQLiteDoneException when there is no playlist with this id.
	 */
	public String getPlayListName(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT Name FROM " + ALLPLAYLISTTABLE + "  " + "WHERE"
				+ " id='" + id + "'";
		SQLiteStatement statement = db.compileStatement(sql);
		String name = statement.simpleQueryForString();
		db.close();
		return name;
	}

	/**
	 * Scans the whole song table and filters by PlayListId in Java, comparing column 2 parsed as
	 * an int. Names come back in table order.
	 */
	public ArrayList<String> getPlaylistSongNames(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<String> result = new ArrayList<String>();
		Cursor cur = db.query(PLAYLISTSONGTABLE, null, null, null, null, null,
				null);
		cur.moveToFirst();
		String name = null;
		while (!cur.isAfterLast()) {
			if (Integer.parseInt(cur.getString(2)) == id) {
				name = cur.getString(1);
				result.add(name);
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return result;
	}

	/**
	 * Uses the same full scan and filter as getPlaylistSongNames, but keeps both the name and the
	 * file path of each song.
	 */
	public ArrayList<MusicRunningModel> getPlaylistSongs(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<MusicRunningModel> result = new ArrayList<MusicRunningModel>();
		Cursor cur = db.query(PLAYLISTSONGTABLE, null, null, null, null, null,
				null);
		cur.moveToFirst();
		String name = null;
		String path = null;
		while (!cur.isAfterLast()) {
			if (Integer.parseInt(cur.getString(2)) == id) {
				name = cur.getString(1);
				path = cur.getString(3);
				result.add(new MusicRunningModel(name, path));
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return result;
	}

	/**
	 * Stores the song under playList_id without checking that the playlist exists.
	 */
	public void insertPlayListSong(String name, long playList_id, String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Path", path);
		values.put("PlayListId", playList_id);
		db.insert(PLAYLISTSONGTABLE, null, values);
		db.close();
	}

	/**
	 * Works in two phases on one open handle: it first collects every playlist, then runs one
	 * COUNT per playlist before closing. A playlist with no songs gets songNum 0.
	 */
	public ArrayList<PlaylistInfoModel> getPlaylistInfo() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<PlaylistInfoModel> result = new ArrayList<PlaylistInfoModel>();
		Cursor cur = db.query(ALLPLAYLISTTABLE, null, null, null, null, null,
				null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			PlaylistInfoModel item = new PlaylistInfoModel();
			item.playlistId = cur.getInt(0);
			item.playlistName = cur.getString(1);
			result.add(item);
			cur.moveToNext();
		}
		cur.close();
		for (int i = 0; i < result.size(); i++) {
			String sql = "SELECT COUNT(*) FROM Playlist_song"
					+ "  WHERE PlayListId='" + result.get(i).playlistId + "'";
			SQLiteStatement statement = db.compileStatement(sql);
			result.get(i).songNum = statement.simpleQueryForLong();
		}
		db.close();
		return result;
	}

	/**
	 * Treats Running == 1 as running and any other value, including a NULL that reads as 0, as
	 * walking. For example, rows with Running values 1, 0 and 1 give 2 when asked for running and
	 * 1 when asked for walking.
	 */
	public long getRunningWorkoutCount(boolean runningActivity) {
		SQLiteDatabase db = this.getWritableDatabase();
		long countRunning = 0;
		long countWalking = 0;
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Running" },
				null, null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			if (cur.getInt(1) == 1 && runningActivity == true) {
				countRunning++;
			} else if (cur.getInt(1) != 1 && runningActivity == false) {
				countWalking++;
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		// The walking count is returned in the running variable, so the one return line serves
		// both cases.
		if (runningActivity == false)
			countRunning = countWalking;
		return countRunning;
	}

	/**
	 * Counts every History row, including manual entries and goal workouts.
	 */
	public long getWorkoutCount() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM " + HISTORYTABLE;
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}

	/**
	 * Returns the number of playlists with this name rather than a flag. 0 means the name is free,
	 * and the count can be above 1.
	 */
	public long isPlaylistExists(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM " + ALLPLAYLISTTABLE + "  "
				+ "WHERE" + " Name=?";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, String.valueOf(name));
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}

	/**
	 * Removes the playlist row first and then its songs, as two separate statements on the same
	 * handle.
	 */
	public void deletePlaylist(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + ALLPLAYLISTTABLE + " where id='" + id
				+ "'";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.execute();
		sql = "delete from " + PLAYLISTSONGTABLE + " where PlayListId='" + id
				+ "'";
		statement = db.compileStatement(sql);
		statement.execute();
		db.close();
	}

	/**
	 * Adds one History row for a finished session. MSpeed is not written here, and the columns
	 * that are left out stay NULL.
	 */
	public void saveWorkout(PedometerStartModel data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Date", data.dateTime);
		values.put("Distance", data.distance);
		values.put("ASpeed", data.avgSpeed);
		values.put("Time", data.duration);
		values.put("Calorines", data.calories);
		values.put("steps", data.steps);
		// Workout 1 marks a basic session and 0 marks a goal session. A goal flag without a goal
		// model is stored as basic. The goal values are cast to int, so a value of 2.7 is stored
		// as 2.
		if (data.isGoal == true && data.goalModel != null) {
			values.put("Workout", 0);
			values.put("goal_type", data.goalModel.goalParameter);
			values.put("goal_value", (int) data.goalModel.goalValue1);
			values.put("goal_value2", (int) data.goalModel.goalValue2);
		} else {
			values.put("Workout", 1);
		}
		if (data.exersiceIsRunning == true) {
			values.put("Running", 1);
		} else {
			values.put("Running", 0);
		}
		if (data.gpsPoints != null) {
			// Flattens the points into latitude,longitude pairs, each followed by a comma. For
			// example, two points become "1.0,2.0,3.0,4.0,", which getWorkoutDetails splits back
			// into pairs.
			String gpsPoints = "";
			for (int i = 0; i < data.gpsPoints.size(); i++) {
				gpsPoints += String.valueOf(data.gpsPoints.get(i).latitude)
						+ "," + String.valueOf(data.gpsPoints.get(i).longitude)
						+ ",";
			}
			values.put("Gps", gpsPoints);
		}

		if (data.splitsModel != null) {
			// Splits are written only when there is at least one. Otherwise the column stays NULL,
			// and getWorkoutDetails then adds nothing to the splits list.
			if (data.splitsModel.splits != null
					&& data.splitsModel.splits.size() > 0) {
				String splits = "";
				for (int i = 0; i < data.splitsModel.splits.size(); i++) {
					splits += String.valueOf(data.splitsModel.splits.get(i))
							+ ",";
				}
				values.put("splits", splits);
			}
		}
		// Saving SpeedZone
		String speedZones = "";
		// data.speedZones has to be non-null, because its length is read without a check. An empty
		// array stores an empty string.
		for (int i = 0; i < data.speedZones.length; i++) {
			speedZones += String.valueOf(data.speedZones[i]) + ",";
		}
		values.put("speed_zones", speedZones);

		// Miles or KM
		if (data.isKilometers)
			values.put("is_kilometers", 1);
		else
			values.put("is_kilometers", 0);

		if (data.note != null) {
			values.put("note", data.note);
		}
		db.insert(HISTORYTABLE, null, values);
		db.close();
	}

	/**
	 * Manual entries are always stored as basic workouts with no GPS, splits, speed zones or goal.
	 * They count toward every range and history query like a recorded session.
	 */
	public void saveManualEntry(ManualEntryModel data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Date", data.dateTimeDb);
		values.put("Distance", data.distance);
		values.put("ASpeed", data.averageSpeed);
		values.put("Time", data.duration);
		values.put("Calorines", data.calories);
		values.put("steps", data.steps);
		values.put("Workout", 1);
		if (data.isRunningWorkout()) {
			values.put("Running", 1);
		} else {
			values.put("Running", 0);
		}

		if (data.isKilometers)
			values.put("is_kilometers", 1);
		else
			values.put("is_kilometers", 0);

		if (data.note != null) {
			values.put("note", data.note);
		}
		db.insert(HISTORYTABLE, null, values);
		db.close();
	}

	/**
	 * Replaces the note of the workout with this id. If no row has that id, nothing changes.
	 */
	public void updateWorkoutNote(int id, String msg) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("note", msg);
		db.update(HISTORYTABLE, values, "id=" + id, null);
		db.close();
	}

	/**
	 * Compares the first eight characters of each Date, the day key, against the list. A day
	 * listed twice still counts each workout once.
	 */
	public int getWorkoutCountInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, null, null, null, null, null, null);
		cur.moveToFirst();
		int count = 0;
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				count++;
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return count;
	}

	/**
	 * Each slot of the result lines up with the same index in dateList, and workouts on the same
	 * day are added together. For example, workouts of 1.5 and 2.0 on dateList[2] give values[2] =
	 * 3.5. A day that is listed twice gets the full sum in both slots.
	 */
	public float[] getDistanceInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date",
				"Distance" }, null, null, null, null, null);
		cur.moveToFirst();
		float[] values = new float[dateList.size()];
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				for (int i = 0; i < dateList.size(); i++) {
					if (date.contentEquals(dateList.get(i))) {
						float distance = cur.getFloat(2);
						values[i] += distance;
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return values;
	}

	public float[] getDurationInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date", "Time" }, null, null, null, null, null);
		cur.moveToFirst();
		float[] values = new float[dateList.size()];
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				for (int i = 0; i < dateList.size(); i++) {
					if (date.contentEquals(dateList.get(i))) {
						float time = cur.getInt(2);
						// Time is divided by 60 in floating point, so a stored 90 adds 1.5 to that
						// day.
						values[i] += time / 60;
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return values;
	}

	/**
	 * Uses the same per-day summing as getDistanceInRange, but over the steps column.
	 */
	public float[] getStepsInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date",
				"steps" }, null, null, null, null, null);
		cur.moveToFirst();
		float[] values = new float[dateList.size()];
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				for (int i = 0; i < dateList.size(); i++) {
					if (date.contentEquals(dateList.get(i))) {
						int steps = cur.getInt(2);
						values[i] += steps;
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return values;
	}

	/**
	 * Uses the same per-day summing, over the calories column. The stored values are integers, and
	 * they are added up as floats.
	 */
	public float[] getCaloriesInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date",
				"Calorines" }, null, null, null, null, null);
		cur.moveToFirst();
		float[] values = new float[dateList.size()];
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				for (int i = 0; i < dateList.size(); i++) {
					if (date.contentEquals(dateList.get(i))) {
						int calories = cur.getInt(2);
						values[i] += calories;
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return values;
	}

	/**
	 * Gives the plain mean of the per-workout average speeds for each day, not weighted by
	 * distance. For example, speeds of 4.0 and 6.0 on one day give 5.0.
	 */
	public float[] getAvgSpeedInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date",
				"ASpeed" }, null, null, null, null, null);
		cur.moveToFirst();
		float[] values = new float[dateList.size()];
		float[] workoutNumber = new float[dateList.size()];
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				for (int i = 0; i < dateList.size(); i++) {
					if (date.contentEquals(dateList.get(i))) {
						float speed = cur.getFloat(2);
						values[i] += speed;
						workoutNumber[i]++;
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		for (int i = 0; i < values.length; i++) {
			// A day without workouts keeps 0.
			if (workoutNumber[i] > 0)
				values[i] = values[i] / workoutNumber[i];
		}
		return values;
	}

	/**
	 * Combines every matching workout into one set of totals. Because matching uses contains, a
	 * day listed twice is counted once, unlike the per-index arrays. avgSpeed is first summed and
	 * then divided by the number of workouts.
	 */
	public StatisticsModel getWorkoutStatisticsInRange(
			ArrayList<String> dateList) {
		StatisticsModel result = new StatisticsModel();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(HISTORYTABLE, new String[] { "id", "Date", "Time",
				"Distance", "ASpeed", "Calorines", "steps" }, null, null, null,
				null, null);
		cur.moveToFirst();
		String date = "";
		while (!cur.isAfterLast()) {
			date = cur.getString(1).substring(0, 8);
			if (dateList.contains(date)) {
				result.workouts++;
				result.duration += cur.getInt(2);
				result.totalDistance += cur.getFloat(3);
				result.avgSpeed += cur.getFloat(4);
				result.totalCalories += cur.getInt(5);
				result.totalSteps += cur.getLong(6);
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		if (result.workouts > 0) {
			result.avgSpeed = result.avgSpeed / result.workouts;
		}
		return result;
	}

	/**
	 * month is zero-based: a stored month of 03 matches month 2. Rows come newest first, because
	 * the fixed-width digit dates sort correctly as text.
	 */
	public ArrayList<HistoryModel> getWorkoutsInMonth(int month, int year) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HistoryModel> result = new ArrayList<HistoryModel>();
		Cursor cur = db.query(HISTORYTABLE, null, null, null, null, null,
				"Date DESC");
		if (cur == null) {
			return null;
		} else {
			cur.moveToFirst();
			String date = "";
			int dbMonth = -1;
			int dbYear = -1;
			while (!cur.isAfterLast()) {
				// Dates are stored as yyyyMMdd_HHmm. With the underscore turned into a space, the
				// hour sits at 9 to 11 and the minute at 11 to 13 in the reformatting below.
				date = cur.getString(1).replaceAll("_", " "); // replaced by
																// space
				try {
					dbMonth = Integer.parseInt(date.substring(4, 6));
					dbYear = Integer.parseInt(date.substring(0, 4));
				} catch (Exception e) {

				}
				if (dbMonth != -1) {
					if (dbMonth - 1 == month && dbYear != -1 && dbYear == year) {
						HistoryModel item = new HistoryModel();
						item.id = cur.getInt(0);
						// Builds the display form yyyy/MM/dd HH:mm. item.month is then read from
						// positions 5 to 7 of that form, so it is one-based, unlike the month
						// argument.
						date = date.substring(0, 4) + "/" + date.substring(4, 6)
								+ "/" + date.substring(6, 8) + " "
								+ date.substring(9, 11) + ":"
								+ date.substring(11, 13);
						item.date = date;
						try {
							item.year = Integer.parseInt(item.date.substring(0,
									4));
							item.month = Integer.parseInt(item.date.substring(5,
									7));
						} catch (Exception ex) {
						}
						item.distance = cur.getFloat(2);
						item.avgSpeed = cur.getFloat(4);
						item.duration = cur.getLong(5);
						item.calories = cur.getInt(6);
						item.steps = cur.getInt(10);
						item.goalType = cur.getInt(12);
						item.goalValue = cur.getInt(13);
						item.goalValue2 = cur.getInt(14);
						if (cur.getInt(8) == 1) {
							item.isRunning = true;
						} else {
							item.isRunning = false;
						}
						// Workout 1 means basic. For goal workouts, setGoalStatus runs only after
						// the goal type and values have been assigned, so it sees this row's goal.
						if (cur.getInt(7) == 1) {
							item.isBasic = true;
						} else {
							item.isBasic = false;
							item.setGoalStatus();
						}
						result.add(item);
					}
				}
				cur.moveToNext();
			}
			cur.close();
			db.close();
			return result;
		}
	}

	/**
	 * Loads one History row by its bound id and unpacks the comma lists. Splits become longs,
	 * speed zones go into the result's array by index, and GPS values become coordinate pairs.
	 */
	public WorkoutDetailsModel getWorkoutDetails(int workoutId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(HISTORYTABLE, null, "id=?",
				new String[] { String.valueOf(workoutId) }, null, null, null,
				null);
		if (cursor == null) {
			return null;
		} else {
			cursor.moveToFirst();
			WorkoutDetailsModel result = new WorkoutDetailsModel();
			result.id = cursor.getInt(0);
			result.dateTimeDisplay = cursor.getString(1);
			result.dateTimeDisplay = result.dateTimeDisplay.replaceAll("_", " ");
			result.dateTimeDisplay = result.dateTimeDisplay.substring(0, 4)
					+ "/" + result.dateTimeDisplay.substring(4, 6) + "/"
					+ result.dateTimeDisplay.substring(6, 8) + " "
					+ result.dateTimeDisplay.substring(9, 11) + ":"
					+ result.dateTimeDisplay.substring(11, 13);
			result.distance = cursor.getFloat(2);
			result.avgSpeed = cursor.getFloat(4);
			result.duration = cursor.getInt(5);
			result.calories = cursor.getInt(6);
			result.steps = cursor.getInt(10);
			result.note = cursor.getString(11);

			if (cursor.getInt(7) == 1) {
				result.isGoal = false;
				result.goalModel = null;
			} else {
				result.isGoal = true;
				result.goalModel.goalParameter = cursor.getInt(12);
				result.goalModel.goalValue1 = cursor.getInt(13);
				result.goalModel.goalValue2 = cursor.getInt(14);
			}

			String splits = cursor.getString(15);

			ArrayList<String> splitList;
			if (splits != null) {
				if (splits.length() > 0) {
					splits.replaceAll("\\s+", "");
					// split drops the trailing empty piece left by the final comma, so "120,130,"
					// yields two split values.
					splitList = new ArrayList<String>(Arrays.asList(splits
							.split(",")));

					for (int i = 0; i < splitList.size(); i++) {
						result.splitsModel.splits.add(Long.parseLong(splitList
								.get(i)));
					}

				}
			}

			String speedZones = cursor.getString(16);

			ArrayList<String> speedZoneList;
			if (speedZones != null) {
				if (speedZones.length() > 0) {
					speedZones.replaceAll("\\s+", "");
					speedZoneList = new ArrayList<String>(Arrays
							.asList(speedZones.split(",")));

					// The stored zones fill result.speedZones from index 0, so the stored list
					// must not be longer than that array.
					for (int i = 0; i < speedZoneList.size(); i++) {
						result.speedZones[i] = Float.parseFloat(speedZoneList
								.get(i));

					}

				}
			}

			if (cursor.getInt(17) == 1) {
				result.isKilometers = true;
			} else {
				result.isKilometers = false;
			}

			if (cursor.getInt(8) == 1) {
				result.exersiceIsRunning = true;
			} else {
				result.exersiceIsRunning = false;
			}

			String gpsPoints = cursor.getString(9);
			ArrayList<String> gpsPointsList;
			if (gpsPoints != null) {
				if (gpsPoints.length() > 0) {
					gpsPoints.replaceAll("\\s+", "");
					gpsPointsList = new ArrayList<String>(Arrays.asList(gpsPoints.split(",")));

					// The loop moves two entries per point, with i advanced once inside the body.
					// For example, "1.0,2.0,3.0,4.0," becomes points (1.0,2.0) and (3.0,4.0). The
					// stored list therefore needs an even number of values.
					for (int i = 0; i < gpsPointsList.size(); i++) {
						double latitude = Double.parseDouble(gpsPointsList.get(i));
						i++;
						double longitude = Double.parseDouble(gpsPointsList.get(i));
						result.gpsPoints.add(new LatLng(latitude, longitude));
					}

				}
			}
			cursor.close();
			return result;
		}
	}

	/**
	 * Matches on the raw day key before reformatting, then builds the same newest-first
	 * HistoryModel rows as getWorkoutsInMonth.
	 */
	public ArrayList<HistoryModel> getWorkoutsInRange(ArrayList<String> dateList) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HistoryModel> result = new ArrayList<HistoryModel>();
		Cursor cur = db.query(HISTORYTABLE, null, null, null, null, null,
				"Date DESC");
		if (cur == null) {
			return null;
		} else {
			cur.moveToFirst();
			String date = "";
			while (!cur.isAfterLast()) {
				date = cur.getString(1);
				if (dateList.contains(date.substring(0, 8))) {
					HistoryModel item = new HistoryModel();
					item.id = cur.getInt(0);
					date = date.replaceAll("_", " ");
					date = date.substring(0, 4) + "/" + date.substring(4, 6)
							+ "/" + date.substring(6, 8) + " "
							+ date.substring(9, 11) + ":"
							+ date.substring(11, 13);
					item.date = date;
					try {
						item.year = Integer.parseInt(item.date.substring(0, 4));
						item.month = Integer.parseInt(item.date.substring(5, 7));
					} catch (Exception ex) {
					}
					item.distance = cur.getFloat(2);
					item.avgSpeed = cur.getFloat(4);
					item.duration = cur.getLong(5);
					item.calories = cur.getInt(6);
					item.steps = cur.getInt(10);
					item.goalType = cur.getInt(12);
					item.goalValue = cur.getInt(13);
					item.goalValue2 = cur.getInt(14);
					if (cur.getInt(8) == 1) {
						item.isRunning = true;
					} else {
						item.isRunning = false;
					}
					if (cur.getInt(7) == 1) {
						item.isBasic = true;
					} else {
						item.isBasic = false;
						item.setGoalStatus();
					}
					result.add(item);
				}
				cur.moveToNext();
			}
			cur.close();
			db.close();
			return result;
		}
	}

	/**
	 * Returns every History row, newest first, with the same date reformatting and goal handling
	 * as the range queries but no filtering.
	 */
	public ArrayList<HistoryModel> getAllHistory() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HistoryModel> result = new ArrayList<HistoryModel>();
		Cursor cur = db.query(HISTORYTABLE, null, null, null, null, null,
				"Date DESC");
		if (cur == null) {
			return null;
		} else {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				HistoryModel item = new HistoryModel();
				item.id = cur.getInt(0);
				item.date = cur.getString(1);
				item.date = item.date.replaceAll("_", " ");
				item.date = item.date.substring(0, 4) + "/"
						+ item.date.substring(4, 6) + "/"
						+ item.date.substring(6, 8) + " "
						+ item.date.substring(9, 11) + ":"
						+ item.date.substring(11, 13);
				try {
					item.year = Integer.parseInt(item.date.substring(0, 4));
					item.month = Integer.parseInt(item.date.substring(5, 7));
				} catch (Exception ex) {
				}
				item.distance = cur.getFloat(2);
				item.avgSpeed = cur.getFloat(4);
				item.duration = cur.getLong(5);
				item.calories = cur.getInt(6);
				item.steps = cur.getInt(10);
				item.goalType = cur.getInt(12);
				item.goalValue = cur.getInt(13);
				item.goalValue2 = cur.getInt(14);
				if (cur.getInt(8) == 1) {
					item.isRunning = true;
				} else {
					item.isRunning = false;
				}
				if (cur.getInt(7) == 1) {
					item.isBasic = true;
				} else {
					item.isBasic = false;
					item.setGoalStatus();
				}
				result.add(item);
				cur.moveToNext();
			}
			cur.close();
			db.close();
			return result;
		}
	}

	/**
	 * Removes only the History row, and leaves the OverAll counters and totals unchanged.
	 */
	public void deleteWorkout(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + HISTORYTABLE + " where id='" + id + "'";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.execute();
		db.close();
	}

	/**
	 * Returns true when at least one OverAll row exists, whatever its contents.
	 */
	public boolean isOverAllExists() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM OverAll";
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}
