package app.pedometer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.PlaylistInfoModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose the music for a session and returns it to the caller as RESULT_OK with a
 * "code" extra and a "name" extra. The code is either a playlist id or one of the two sentinel
 * codes below.
 */
public class SelectPlaylistActivity extends ActionBarActivity {

	// Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	/**
	 * Sentinel values sent in the "code" extra in place of a playlist id. The caller has to check
	 * for these two before treating the code as an id.
	 */
	private final int NO_MUSIC_CODE = -500;
	private final int ALL_MUSIC_CODE = -501;

	private Button create;
	private DatabaseHandler db;
	private ArrayList<PlaylistInfoModel> playlistData;

	private ArrayAdapter<PlaylistInfoModel> listAdapter;
	private ListView playListView;
	private ProgressDialog dialog;
	private TextView playlistsInfo;

	private RelativeLayout shuffle, noMusic, banner;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.select_playlist_activity);

		// Get a tracker object.
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		create = (Button) findViewById(R.id.create);
		playListView = (ListView) findViewById(R.id.playlists);
		playlistsInfo = (TextView) findViewById(R.id.plylistsInfo);
		shuffle = (RelativeLayout) findViewById(R.id.shuffle);
		noMusic = (RelativeLayout) findViewById(R.id.noMusic);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.SelectPlaylist));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Load Ad
		new AdMobModel(this, banner);

		db = new DatabaseHandler(this);

		shuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// The name is the localized label, so the caller can show it without a database
				// lookup.
				returnIntent.putExtra("code", ALL_MUSIC_CODE);
				returnIntent.putExtra("name",
						getString(R.string.ShuffleAllMusic));
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

		noMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("code", NO_MUSIC_CODE);
				returnIntent.putExtra("name", getString(R.string.NoMusic));
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

		// This is started without waiting for a result. A new playlist shows up here because
		// onResume reloads the list on return.
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to create playlist activity
				Intent i = new Intent(SelectPlaylistActivity.this,
						CreatePlaylistActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
			}
		});

		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View item,
					int position, long id) {
				// The position indexes playlistData, the same list handed to the adapter in
				// onPostExecute, so the clicked row and the entry always match.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("code",
						playlistData.get(position).playlistId);
				returnIntent.putExtra("name",
						playlistData.get(position).playlistName);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Refresh the playlist data
		new GetPlaylists().execute();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh playlists
			new GetPlaylists().execute();
			return true;
		// Up behaves like Back, so no result is set and the caller receives RESULT_CANCELED.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// GA
		mGaTracker.sendView("/SelectPlaylist - Activity");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing is dismissed with the activity so its window is not leaked.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Reads the playlists from the database off the UI thread. The dialog is shown in onPreExecute
	 * and dismissed in onPostExecute.
	 */
	private class GetPlaylists extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			playlistData = new ArrayList<PlaylistInfoModel>();
			playlistData = db.getPlaylistInfo();
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Any exception from dismissing is ignored so the list below is still bound; dialog is
			// already null when onDestroy dismissed it.
			try {
				// Remove dialog
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				// Do nothing
			}

			// With no playlists, the info text is shown and the list is still given an empty
			// adapter.
			if (playlistData.size() <= 0) {
				playlistsInfo.setVisibility(View.VISIBLE);
				playlistsInfo.setText(getString(R.string.NoPlaylists));
			} else {
				playlistsInfo.setVisibility(View.GONE);
			}

			// Populate the list
			listAdapter = new PlayListArrayAdapter(
					SelectPlaylistActivity.this, playlistData);
			// A fresh adapter is built on every load instead of updating the previous one.
			playListView.setAdapter(listAdapter);
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown on the UI thread before the query starts. A load started
			// on an earlier resume may still show its dialog; only the newest is kept.
			if (dialog != null)
				dialog.dismiss();
			dialog = ProgressDialog.show(SelectPlaylistActivity.this, "",
					"Loading. Please wait...", true);
		}
	}

	private class PlayListArrayAdapter extends ArrayAdapter<PlaylistInfoModel> {

		private LayoutInflater inflater;

		public PlayListArrayAdapter(Context context,
				List<PlaylistInfoModel> playlists) {
			super(context, R.layout.select_playlist_row, R.id.rowTextView,
					playlists);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Playlist to display
			PlaylistInfoModel item = this.getItem(position);

			// The child lines.
			TextView name;
			TextView songNum;

			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls
			// to findViewById() on each row.
			PlayListViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_music_row, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				name = (TextView) convertView.findViewById(R.id.name);
				songNum = (TextView) convertView.findViewById(R.id.songNum);

				holder = new PlayListViewHolder(name, songNum);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (PlayListViewHolder) convertView.getTag();
				name = holder.getNameView();
				songNum = holder.getSongNumView();
			}

			name.setText(item.playlistName);
			// For example, a songNum of 12 is shown as "12 Songs".
			songNum.setText(item.songNum + " Songs");

			return convertView;
		}
	}

	// Cache of children views for a list row.
	private static class PlayListViewHolder {
		private TextView name;
		private TextView songNum;

		public PlayListViewHolder(TextView name, TextView songNum) {
			this.name = name;
			this.songNum = songNum;
		}

		public TextView getNameView() {
			return this.name;
		}

		public TextView getSongNumView() {
			return this.songNum;
		}
	}
}
