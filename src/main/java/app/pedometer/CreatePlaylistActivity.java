/*
 * Lets the user build a named playlist from the songs in the device's music library. Each resume
 * or refresh runs GetAllSongs, which reads music rows from the media store on a worker thread into
 * the static allMusic and empties musicSaveList. It then builds musicList with a Select All row at
 * index 0 and shows it through MusicArrayAdapter. Row checkboxes and the Select All row add or
 * remove entries in musicSaveList, and searchForSong rebuilds musicList from allMusic by song,
 * album or artist. Tapping a song plays it on one shared MediaPlayer, and Save names the playlist
 * and writes it to the database through SaveOperation.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.MusicModel;
import app.pedometer.models.MusicSaveModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreatePlaylistActivity extends ActionBarActivity{

	/**
	 * Rows currently shown. GetAllSongs replaces this list and searchForSong clears and refills
	 * it, and the adapter wraps this same object, so adapter positions match indexes here.
	 */
	private ArrayList<Music> musicList;
	private ListView songListView;
	private Button search, save;
	private EditText searchEditText;
	private ArrayAdapter<Music> listAdapter;
	/**
	 * The whole library as last read, filled by getPhoneMusic off the main thread; it stays null
	 * until the first GetAllSongs.onPreExecute creates a fresh list.
	 */
	private static ArrayList<MusicModel> allMusic = null;
	/**
	 * Holds at most one player; an older player is released before a new one is assigned, and
	 * onDestroy releases it too.
	 */
	private static MediaPlayer mMediaPlayer;
	/**
	 * Songs chosen for the playlist, matched to rows by songId. It is static so the static
	 * adapter's checkbox listener can reach it.
	 */
	static ArrayList<MusicSaveModel> musicSaveList;
	private boolean select_all = false; 
	/**
	 * Shared by both background tasks; each one shows it before its work and dismisses it
	 * afterwards.
	 */
	private ProgressDialog dialog;
	private DatabaseHandler db;
	private ActionBar actionBar;
	private RelativeLayout banner;
	
	private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    private final String googleAnalyticsKey = "UA-00000000-0";
	
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.create_playlist_activity);
		 songListView = (ListView) findViewById(R.id.musicList);  
		 search = (Button) findViewById(R.id.searchB);
		 save = (Button) findViewById(R.id.save);
		 searchEditText = (EditText) findViewById(R.id.search);
		 banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		 
		 actionBar = getSupportActionBar();
		 actionBar.setTitle(getString(R.string.CreatePlaylist)); 
		 actionBar.setDisplayHomeAsUpEnabled(true);

		 new AdMobModel(this, banner);
		 
		 db = new DatabaseHandler(this);
		 
		 // Get the GoogleAnalytics singleton.
		 mGaInstance = GoogleAnalytics.getInstance(this);

		 // Use the GoogleAnalytics singleton to get a Tracker.
		 mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		 
		 // Searches only when the IME action label equals "actionDone"; returning false leaves the
		 // action unconsumed, so its default handling still runs.
		 searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (searchEditText.getImeActionLabel().equals("actionDone")){
		            	searchForSong();
		            }
		            return false;
		        }
		    });
		 
		 search.setOnClickListener(new View.OnClickListener() {
	      		@Override
	      		public void onClick(View v) {
	      			searchForSong();
	      		}
	      	});
		 
		 save.setOnClickListener(new View.OnClickListener() {
	      		@Override
	      		public void onClick(View v) {
	      			savePlaylistAlert();
	      		}
	      	});
		 
		 songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    @Override
	    	    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
	    	    	
	    	    	final Music music = listAdapter.getItem(position);
	    			
	    			// The Select All row is found by its position 0 together with a name equal to
	    			// the localized SelectAll string.
	    			if(position == 0 && music.name.contentEquals(getString(R.string.SelectAll))){
	    				
	    				// The Select All row's own isChecked is the toggle, because the loop below
	    				// sets index 0 along with every other row. Example: three songs, one
	    				// already checked. The first tap checks all rows and adds two entries; the
	    				// second tap unchecks all and removes one entry for each song.
	    				boolean selectAllChecked = music.isChecked;
	    				
	    				if(selectAllChecked == false)
	    					select_all = true;
	    				else
	    					select_all = false;
	    				
	    				for(int i = 0; i < musicList.size(); i++){
	    					if(selectAllChecked == true){
	    						musicList.get(i).isChecked = false;
	    						// Removes only the first entry with this id. The guard on the add
	    						// side keeps one entry per song.
	    						for(int j = 0; j < musicSaveList.size(); j++){
	    							if(musicSaveList.get(j).songId == musicList.get(i).id){
	    								musicSaveList.remove(j);
	    								break;
	    							}
	    						}
	    					}
	    					else{
	    						// Songs checked before are already in the save list.
	    						boolean wasChecked = musicList.get(i).isChecked;
	    						musicList.get(i).isChecked = true;
	    						// Skips the Select All row and rows that were already checked, so
	    						// no song gets a second entry.
	    						if(!wasChecked && !musicList.get(i).name.contentEquals(getString(R.string.SelectAll)))
	    							musicSaveList.add(new MusicSaveModel(musicList.get(i).name, musicList.get(i).path, musicList.get(i).id));
	    					}
	    				}
	    				
	    			    // Setting the adapter again rebinds every row, so the checkboxes show the
	    			    // new states.
	    			    songListView.setAdapter(listAdapter);
	    			    return;
	    			}
	    			
				    // Toggle playback of the tapped song
	    			if(music.isPlaying){
	    				music.isPlaying = false;
	    				
	    				// The tag is the MusicViewHolder that getView attached to this row.
	    				MusicViewHolder viewHolder = (MusicViewHolder) item.getTag();
	    				viewHolder.getButtonPlay().setBackgroundResource(R.drawable.play_black);
	    				
	    				// A player that has already finished is not playing, so it is kept here;
	    				// it is released on the next play or in onDestroy.
	    				if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
		     				mMediaPlayer.stop();
		     				mMediaPlayer.release();
		     				mMediaPlayer = null;
		     			}
	    			}
	    			else if(music.isPlaying == false){
	    				
	    				// Clears every playing flag so that after the rebind only the tapped row
	    				// shows pause.
	    				for(int i = 0; i < musicList.size(); i++)
	    					musicList.get(i).isPlaying = false;
	    				
	    				// Stores the first visible position and its pixel offset so the list can
	    				// return there after the rebind below.
	    				int index = songListView.getFirstVisiblePosition();
	    				View v = songListView.getChildAt(0);
	    				int top = (v == null) ? 0 : v.getTop();

	    				songListView.setAdapter(listAdapter);
	    				songListView.setSelectionFromTop(index, top);
	    				
	    				// The previous player is released before a new one replaces it, whether it is
	    				// still playing (stopped first, so two songs never play at once) or not.
	    				if(mMediaPlayer != null) {
	    					if(mMediaPlayer.isPlaying())
		     					mMediaPlayer.stop();
		     				mMediaPlayer.release();
		     				mMediaPlayer = null;
		     			}
	    				
	    				mMediaPlayer = new MediaPlayer();
	    	         	try {
	    					// musicList.get(position) is the tapped music, since the adapter wraps
	    					// musicList.
	    					mMediaPlayer.setDataSource(musicList.get(position).path);
	    					mMediaPlayer.prepare();
	    					mMediaPlayer.start();
	    					
	    					// The row shows playing only once the song has started.
	    					music.isPlaying = true;
	    					
	    					MusicViewHolder viewHolder = (MusicViewHolder) item.getTag();
	    					viewHolder.getButtonPlay().setBackgroundResource(R.drawable.pause_black);
	    	
	    				} 
	    	         	catch (IllegalArgumentException e) {
	    					e.printStackTrace();
	    				} catch (IllegalStateException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    	    }
	    	});
	}
	
	@Override
	protected void onDestroy(){
        super.onDestroy();

	     // Releases the shared static player so playback stops with this screen.
	     if (mMediaPlayer != null) {
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	     }
	     // A loading or saving dialog still showing goes with the screen, so its window is not leaked.
	     if (dialog != null) {
	        dialog.dismiss();
	        dialog = null;
	     }
	}
	
	@Override
	protected void onResume () {
		// Runs on every resume, so a return to this screen reloads the library and clears earlier
		// selections (onPreExecute makes a new musicSaveList).
		new GetAllSongs().execute();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.refresh_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret;
	    switch (item.getItemId()) {
	    // The up arrow acts like Back, and refresh runs the same reload as onResume.
	    case android.R.id.home:
	        onBackPressed();
	        ret = true;
	        break;
	    case R.id.action_refresh:
	    	new GetAllSongs().execute();
	    	ret = true;
	    	break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }

	    return ret;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop; the screen view is sent each time the activity
        // starts.
        EasyTracker.getInstance().activityStart(this);
        mGaTracker.sendView("/CreatePlaylist-Activity");
    }
	
	@Override
	public void onStop() {
	     super.onStop();
	     EasyTracker.getInstance().activityStop(this);
	}
	
	@SuppressLint("InlinedApi")
	private void savePlaylistAlert() {	
		// With nothing selected, only a toast appears and no name dialog.
		if(musicSaveList.size() == 0){
			showToast(getString(R.string.SongListEmpty));
			return;
		}
		
		// The InlinedApi suppression on this method covers the Holo Light dialog theme wrapped
		// here.
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		
		alert.setTitle(getString(R.string.Playlists));
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setHint(getString(R.string.PlaylistName));
		// The positive button, labelled Close, only dismisses. The negative button, labelled Save,
		// does the work.
		alert.setPositiveButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {}
		});
		
		alert.setNegativeButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    String playlistName = input.getText().toString();
			    
			    // An empty name is rejected. A name of spaces only still passes this length check.
			    if(playlistName.length() <= 0){
			    	showToast(getString(R.string.InvalidName));
			    }
			    else{
				    // A result above zero means the name is already in use, and nothing is saved.
				    if(db.isPlaylistExists(playlistName) > 0){
				    	showToast(getString(R.string.PlaylistExists));
				    }
				    else {
				    	new SaveOperation().execute(playlistName);
				    }				    	
			    }
			}
		});
				
		alert.show();
	}
	
	@SuppressLint("DefaultLocale")
	private void searchForSong(){
		// Matching ignores case. An empty search string matches every song, because contains("")
		// is true.
		String searchText = searchEditText.getText().toString().toLowerCase();
		// Cleared in place. The old adapter still points at this list until the new adapter below
		// replaces it.
		musicList.clear();
    	
		for(int i = 0; i < allMusic.size(); i++){
			// A song already in musicSaveList gets a checked row, so neither its checkbox nor
			// Select All adds it twice.
			boolean saved = false;
			// Scans the whole save list for each library song, so the check is marked for any
			// saved song whatever the filter.
			for(int j = 0; j < musicSaveList.size(); j++)
				if(musicSaveList.get(j).songId == allMusic.get(i).songId)
					saved = true;
    		// Song name, then album, then artist are tested. The else-if chain adds a song once
    		// even when several fields match. Select All comes before the first match only, so a
    		// search with no matches shows an empty list. Example: "rock" matching A's album and
    		// B's artist gives [Select All, A, B].
    		if(allMusic.get(i).songName.toLowerCase().contains(searchText)){
    			if(musicList.size() == 0){
    				musicList.add(new Music(getString(R.string.SelectAll), false, null, getString(R.string.SelectAllSongs), 0));	// Add Select All at first location in list.
    				select_all = false;
    			}
    			musicList.add(new Music(allMusic.get(i).songName, saved, allMusic.get(i).path, allMusic.get(i).artistName, allMusic.get(i).songId));
    		}
    		else if(allMusic.get(i).albumName.toLowerCase().contains(searchText)){
    			if(musicList.size() == 0){
    				musicList.add(new Music(getString(R.string.SelectAll), false, null, getString(R.string.SelectAllSongs), 0));	// Add Select All at first location in list.
    				select_all = false;
    			}
    			musicList.add(new Music(allMusic.get(i).songName, saved, allMusic.get(i).path, allMusic.get(i).artistName, allMusic.get(i).songId));
    		}
    		else if(allMusic.get(i).artistName.toLowerCase().contains(searchText)){
    			if(musicList.size() == 0){
    				musicList.add(new Music(getString(R.string.SelectAll), false, null, getString(R.string.SelectAllSongs), 0));	// Add Select All at first location in list.
    				select_all = false;
    			}
    			musicList.add(new Music(allMusic.get(i).songName, saved, allMusic.get(i).path, allMusic.get(i).artistName, allMusic.get(i).songId));
    		}
    	}
    	 
		// A new adapter over the rebuilt list. musicSaveList is not touched, so songs checked
		// before the search stay selected and their new rows start checked.
		listAdapter = new MusicArrayAdapter(getApplicationContext(), musicList);
		songListView.setAdapter(listAdapter);
		
		//hide keyboard after search button is clicked.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the search field once results are shown.
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	
	/**
	 * One list row. Song rows carry the media store _ID and file path; the Select All row has a
	 * null path and id 0.
	 */
	static class Music {
		  public String name = "";
		  public String artist = "";
		  public String path = "";
		  public int id;
		  public boolean isChecked = false;
		  public boolean isPlaying = false;
		  
		  public Music(String name, boolean checked, String path, String arti, int id) {
		    this.name = name;
		    isChecked = checked;
		    this.path = path;
		    this.artist = arti;
		    this.id = id;
		  }
	}
	
	/**
	 * Binds Music rows to create_playlist_row and reuses row views through MusicViewHolder.
	 */
	static class MusicArrayAdapter extends ArrayAdapter<Music> {

	    private LayoutInflater inflater;

	    public MusicArrayAdapter(Context context, List<Music> MusicList) {
	        super(context, R.layout.create_playlist_row, R.id.rowTextView, MusicList);

	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView textView;
	        TextView textView2;
	        CheckBox checkBox;
	        Button Play;

	        Music music = getItem(position);

	        // The checkbox listener is attached once, when the row is inflated. It reads the Music
	        // from the checkbox tag on every click, so a recycled row updates whatever item it
	        // currently shows.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.create_playlist_row, null);

	            textView = (TextView) convertView.findViewById(R.id.rowTextView);
	            textView2 = (TextView) convertView.findViewById(R.id.rowTextView2);
	            checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
	            Play = (Button) convertView.findViewById(R.id.play);

	            convertView.setTag(new MusicViewHolder(textView, checkBox, Play, textView2));

	            checkBox.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    CheckBox cb = (CheckBox) v;
	                    Music music = (Music) cb.getTag();

	                    // Checking adds an entry to musicSaveList; unchecking removes the first
	                    // entry with the same id.
	                    music.isChecked = cb.isChecked();
	                    if(cb.isChecked() == true)
	                    	musicSaveList.add(new MusicSaveModel(music.name, music.path, music.id));
	                    else if(cb.isChecked() == false){
	                    	for(int i = 0 ; i < musicSaveList.size(); i++){
	                    		if(musicSaveList.get(i).songId == music.id){
	                    			musicSaveList.remove(i);
	                    			break;
	                    		}
	                    	}
	                    }
	                }
	            });

	        } else {
	            MusicViewHolder viewHolder = (MusicViewHolder) convertView.getTag();
	            checkBox = viewHolder.getCheckBox();
	            textView = viewHolder.getTextView();
	            textView2 = viewHolder.getTextView2();
	            Play = viewHolder.getButtonPlay();
	        }

	        // On the Select All row the play button shows a check drawable and the checkbox is
	        // hidden. A recycled row gets its checkbox shown again by the branches below.
	        if(position == 0 && music.name.contentEquals("Select all")){
	        	Play.setBackgroundResource(R.drawable.btn_check_on_focused_holo_light);
	        	checkBox.setVisibility(View.GONE);
	        }
	        
	        // Tags are reset on every bind so the click listeners act on the current item.
	        checkBox.setTag(music);
	        Play.setTag(music);
	        
	        if(music.isPlaying == true && music.name.contentEquals("Select all") != true){
	        	Play.setBackgroundResource(R.drawable.pause_black);
	        	checkBox.setVisibility(View.VISIBLE);
	        }
	        else if (music.isPlaying == false && music.name.contentEquals("Select all") != true){
	        	 Play.setBackgroundResource(R.drawable.play_black);
	        	 checkBox.setVisibility(View.VISIBLE);
	         }
	        
	        // setChecked does not fire the OnClickListener, so binding a row never changes
	        // musicSaveList.
	        checkBox.setChecked(music.isChecked);
	        textView.setText(music.name);
	        textView2.setText(music.artist);

	        return convertView;
	    }
	}
	
	/**
	 * Caches a row's four views so a recycled row skips findViewById.
	 */
	private static class MusicViewHolder {
	    private CheckBox checkBox;
	    private Button play;
	    private TextView textView;
	    private TextView textView2;

	    public MusicViewHolder(TextView textView, CheckBox checkBox, Button Play, TextView textView2) {
	        this.checkBox = checkBox;
	        this.textView = textView;
	        this.textView2 = textView2;
	        this.play = Play;
	    }

	    public CheckBox getCheckBox() {
	        return this.checkBox;
	    }
	    
	    public Button getButtonPlay() {
	        return this.play;
	    }

	    public TextView getTextView() {
	        return this.textView;
	    }
	    
	    public TextView getTextView2() {
	        return this.textView2;
	    }

	}
	
	/**
	 * Queries external audio for files flagged as music and appends one MusicModel per row to
	 * allMusic; it runs on the GetAllSongs worker thread.
	 */
	private void getPhoneMusic(){		
		
		Cursor cursor = null;
		try{
			String songName = "";
			String albumName = "";
			String artistName = "";
			String path = "";
			int songId = 0;
			
			
			String []projection;
			
			projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.MediaColumns._ID,
					MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
			
			Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			
			//Condition to get only files flagged as music.
			String selection = MediaStore.Audio.Media.IS_MUSIC+" != 0"; 
			cursor = getContentResolver().query(allsongsuri, projection , selection, null, null);
			
			if(cursor!=null){
			    if(cursor.moveToFirst()){
			        do{
		            	// replace removes each ".mp3" or ".MP3" anywhere in the display name, not
		            	// only at the end.
		            	songName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).replace(".mp3","").replace(".MP3","");
		            	songId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		            	path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
		            	albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		            	artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));	
			        	
		            	MusicModel item = new MusicModel(songName, albumName, artistName, path, songId);
				        allMusic.add(item);	
			    	}while(cursor.moveToNext());
			    }
			}
		}catch(Exception exp)
		{
			
		}
		finally{
			// Closed on the exception path too, e.g. a song without a display name.
			if(cursor != null)
				cursor.close();
		}
	}	
	
	/* CLASS TO GET ALL AUDIO SONGS */
	private class GetAllSongs extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... songnames)
		{
			// onPostExecute does not check the returned string.
			getPhoneMusic();
			return "Executed";
		}
	 
		@Override
		protected void onPostExecute(String result)
		{
			// If dialog is already null, the dismiss throws and the catch ignores it.
			try{
				dialog.dismiss();
				dialog = null;
			}catch(Exception e){}
			
			// Every load rebuilds musicList from the library just read, so new songs appear and
			// every row starts unchecked, as onPreExecute has emptied musicSaveList.
			musicList = new ArrayList<Music>();
			// The Select All row is added only when the library has at least one song.
			if(allMusic.size() > 0)
				musicList.add(new Music(getString(R.string.SelectAll), false, null, getString(R.string.SelectAllSongsMSG), 0));	// Add Select All at first location in list.
			
	    	for(int i = 0; i < allMusic.size(); i++){
	    		musicList.add(new Music(allMusic.get(i).songName, false, allMusic.get(i).path, allMusic.get(i).artistName, allMusic.get(i).songId));
	    	}
			listAdapter = new MusicArrayAdapter(CreatePlaylistActivity.this, musicList);
			songListView.setAdapter(listAdapter);
		}
	 
		@Override
		protected void onPreExecute()
		{
			// A load started on an earlier resume may still show its dialog; only the newest is kept.
			if(dialog != null)
				dialog.dismiss();
			dialog = ProgressDialog.show(CreatePlaylistActivity.this, "", "Loading. Please wait...", true);
			
			// New lists instead of clearing the old ones; a new musicSaveList drops every earlier
			// selection.
			allMusic = new ArrayList<MusicModel>();
			musicSaveList = new ArrayList<MusicSaveModel>();
		}
	}
	
	private class SaveOperation extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... playlistNames)
		{
			long playlist_id;
			// The id returned for the new playlist is the parent for each song row written below,
			// off the main thread.
			playlist_id = db.insertPlayList(playlistNames[0]);
			for(int i = 0; i < musicSaveList.size(); i++){
				db.insertPlayListSong(musicSaveList.get(i).songName, playlist_id, musicSaveList.get(i).path);
			}
			
			return "Executed";
		}
	 
		@Override
		protected void onPostExecute(String result)
		{
			try{
				dialog.dismiss();
				dialog = null;
			}catch(Exception e){}
			
			// A result equal to "Executed" ends the screen with RESULT_OK for the caller; any
			// other result shows the error toast.
			if(result.contentEquals("Executed")){
				setResult(RESULT_OK);
				finish();
			}
			else
				showToast(getString(R.string.ErrorMessage));
		}
	 
		@Override
		protected void onPreExecute()
		{
			// Shown on the main thread before the database writes start, and dismissed in
			// onPostExecute.
			dialog = ProgressDialog.show(CreatePlaylistActivity.this, "", "Saving playlist. Please wait...", true);
		}
	}
	
	/**
	 * Short toast with this activity as context, used for the validation messages above.
	 */
	private void showToast(String msg){	
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
