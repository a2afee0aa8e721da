/*
 * Shows the user's saved playlists in a list and keeps it current by reloading from the database
 * in a GetPlaylists background task. The task runs on every resume, on the refresh menu item and
 * after a delete. Tapping a row opens a dialog of that playlist's song names with a delete button,
 * and the create button opens CreatePlaylistActivity. The fields playlistData and dialog are
 * shared: the task replaces playlistData, which the adapter and the song dialog then read by
 * position, and the task and onDestroy both dismiss dialog. An analytics screen view is sent on
 * each start.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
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
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.PlaylistInfoModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class HomeMusicFragment extends Fragment{

	
	private TextView playlistsInfo;
	private ListView playListView;
	private Button create;
	/**
	 * Progress dialog of the newest load, or null when none is showing.
	 */
	private ProgressDialog dialog;
	private DatabaseHandler db;
	/**
	 * Replaced as a whole by each load; list positions index straight into it because the adapter
	 * is built from this same list.
	 */
	private ArrayList<PlaylistInfoModel> playlistData;
	private View myView;
	private ArrayAdapter<PlaylistInfoModel> listAdapter;
	
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance=null;
	
	private final String googleAnalyticsKey = "UA-00000000-0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myView = inflater.inflate(R.layout.home_music_fragment, container, false);
		
		create = (Button) myView.findViewById(R.id.create);
		playListView = (ListView) myView.findViewById(R.id.playlists);
		playlistsInfo = (TextView) myView.findViewById(R.id.plylistsInfo);
		// Without this call onCreateOptionsMenu is never invoked, so the refresh item would not
		// appear.
		setHasOptionsMenu(true);
		
		db = new DatabaseHandler(getActivity());
		
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CreatePlaylistActivity.class);
				startActivity(i);
				// Called right after startActivity so the new screen slides up from the bottom.
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				
			}
		});
		
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				displaySongsAlert(position);
				
			}
		});
		
		return myView;
	}
	
	@Override
	public void onResume() {
		// Reloading on every resume makes playlists added in CreatePlaylistActivity show up when
		// the user comes back.
		new GetPlaylists().execute();
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		   inflater.inflate(R.menu.refresh_menu, menu);
		}

	@Override 
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case R.id.action_refresh:
		        	new GetPlaylists().execute();
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
	}
	
	@SuppressLint("InlinedApi")
	private void displaySongsAlert(final int pos) {
		
		// pos is the tapped row, which equals the index in playlistData since the adapter wraps
		// that list; a playlist with no songs gives a dialog with only the title and buttons.
		ArrayList<String> songNames = db.getPlaylistSongNames(playlistData.get(pos).playlistId);
		
		// setItems takes a CharSequence array, so the names are copied over one by one.
		final CharSequence[] items = new CharSequence[songNames.size()];
		
		
		for(int i=0;i<songNames.size();++i) {
			items[i] = songNames.get(i).toString();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		
		builder.setTitle(getString(R.string.PlaylistsSongs));
		
		// No listener is attached, so the song names are shown but tapping one does nothing.
		builder.setItems(items, null);
		builder.setPositiveButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
			// Left empty because an AlertDialog closes itself after any button click, so Close
			// only dismisses it.
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.setNegativeButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				db.deletePlaylist(playlistData.get(pos).playlistId);
				// Reloading after the delete removes the row and shows the empty-state text if
				// that was the last playlist.
				new GetPlaylists().execute();
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private static class PlayListArrayAdapter extends ArrayAdapter<PlaylistInfoModel>
    {
        private LayoutInflater inflater;

        public PlayListArrayAdapter(Context context, List<PlaylistInfoModel> playlists) {
            super(context, R.layout.home_music_row, R.id.rowTextView, playlists);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            PlaylistInfoModel item = getItem(position);
            PlayListViewHolder viewHolder;
            TextView nameTextView;
            TextView songNumTextView;
            // The views are looked up once per row view and kept in a holder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_music_row, null);
                nameTextView = (TextView) convertView.findViewById(R.id.name);
                songNumTextView = (TextView) convertView.findViewById(R.id.songNum);              
                convertView.setTag(new PlayListViewHolder(nameTextView, songNumTextView));
            } else {
            	viewHolder = (PlayListViewHolder) convertView.getTag();
                nameTextView = viewHolder.getNameView();
                songNumTextView = viewHolder.getSongNumView();
            }

            nameTextView.setText(item.playlistName);
            // A playlist with songNum 3 shows as "3 Songs".
            songNumTextView.setText(String.valueOf(item.songNum) + " Songs");
           
            return convertView;

        }

        private static class PlayListViewHolder {
            private TextView name;
            private TextView songNum;

            public PlayListViewHolder(TextView name, TextView songNum) {
                this.name = name;
                this.songNum = songNum;
            }

            public TextView getNameView() {
                return name;
            }
            
            public TextView getSongNumView() {
            	return songNum;
            }
            
        }

    }
	
	private class GetPlaylists extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			playlistData = new ArrayList<PlaylistInfoModel>();
			// Runs off the UI thread; the fresh list from the database replaces the one created
			// just above, and onPostExecute reads it on the UI thread once this returns.
			playlistData = db.getPlaylistInfo();
			
			return "Executed";
		}
		
		@Override
		protected void onPostExecute(String result) {

			// dialog can already be null when an earlier task or onDestroy dismissed it, so the
			// exception is swallowed instead of crashing the list update.
			try {
				dialog.dismiss();
				dialog=null;
			}
			catch(Exception e) {}
			
			// A fragment left or rotated away before the load ends has no activity to show it in.
			if(!isAdded())
				return;
			
			// An empty result shows the no-playlists message, and any other result hides it; the
			// adapter is rebuilt in both cases so stale rows are cleared.
			if(playlistData.size() <= 0) {
				playlistsInfo.setVisibility(View.VISIBLE);
				playlistsInfo.setText(getString(R.string.NoPlaylists));
			}
			else
				playlistsInfo.setVisibility(View.GONE);
			
			listAdapter = new PlayListArrayAdapter(getActivity(), playlistData);
			playListView.setAdapter(listAdapter);
			
		}
		
		@Override
        protected void onPreExecute() {
			// A load started on an earlier resume may still show its dialog; only the newest is kept.
			if(dialog != null)
				dialog.dismiss();
			// Indeterminate spinner with an empty title, shown before doInBackground starts.
			dialog = ProgressDialog.show(getActivity(), "", 
		               "Loading. Please wait...", true);
            
        }
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		// Paired with activityStop in onStop; a screen view is also sent on each start, so
		// returning to the fragment counts again.
		EasyTracker.getInstance().activityStart(getActivity());
		mGaTracker.sendView("/Music - Activity");
	}
	
	
	@Override
	public void onStop() {
		
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	@Override
	public void onDestroy() {
		
		// A loading dialog still showing belongs to the activity's window, so it goes with it.
		if(dialog != null) {
			// Dismissed before super.onDestroy, while the activity's window still exists.
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	
}
