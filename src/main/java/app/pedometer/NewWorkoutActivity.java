/*
 * Lets the user choose a sport, a workout type (basic, goal, or a fixed-distance running or
 * walking test) and music, then starts PedometerStartActivity with those choices as intent extras.
 * Each choice row opens a picker with startActivityForResult, and onActivityResult copies the
 * returned extras into fields and calls the matching updateSelected method to refresh that row's
 * text and icon. The sport is not kept in a field: it lives in PedometerSettings backed by the
 * default SharedPreferences, so updateSelectedSport rereads it on create, on resume and after a
 * sport or test selection. Starting the workout or choosing manual entry finishes this screen
 * before launching the next one.
 */
package app.pedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class NewWorkoutActivity extends ActionBarActivity
{
    // Value Strings
    private String selectedMusicName;
    private final String googleAnalyticsKey = "UA-00000000-0";
    
    // Request Codes for OnActivityResult
    private final int CHOOSE_MUSIC = 100;
    /**
     * Request codes tell onActivityResult which picker is returning.
     */
    private final int CHOOSE_SPORT = 101;
    private final int CHOOSE_WORKOUT_TYPE = 102;
    
    // Workout Type Codes
    private final int BASIC_WORKOUT_CODE = 300;
    /**
     * Compared against the workout_type extra returned by SelectWorkoutTypeActivity.
     */
    private final int GOAL_WORKOUT_CODE = 301;
    private final int RUNNING_TEST_WORKOUT_CODE = 302;
    private final int WALKING_TEST_WORKOUT_CODE = 303;
    
    // Music codes
    private final int NO_MUSIC_CODE = -500;
    /**
     * Sentinel music codes; any other code returned by the playlist picker is treated as a
     * playlist and shown with its name.
     */
    private final int ALL_MUSIC_CODE = -501;
    
    // Goal parameters and values
    public final int GOAL_DURATION = 10;
    /**
     * Goal parameter codes forwarded as goal_parameter; a goalParameter of 0 means no goal was
     * chosen and the workout starts as basic.
     */
    public final int GOAL_DISTANCE = 20;
    public final int GOAL_STEPS = 30;
    public final int GOAL_CALORIES = 40;
    public final int GOAL_DISTANCE_DURATION = 50;
    
    /**
     * Fixed goal distances for the test workouts; the KM value is used when the settings say
     * kilometers, the ML value otherwise.
     */
    private final long RUNNING_TEST_KM = 2000;
    private final long RUNNING_TEST_ML = 3218;
    private final long WALKING_TEST_KM = 4000;
    private final long WALKING_TEST_ML = 6437;
    
    // Pedometer settings
    private PedometerSettings mAppSettings;
    private SharedPreferences mSettings;
    
    // Selected values
    private int selectedWorkoutCode = BASIC_WORKOUT_CODE;
    /**
     * Defaults match the initial rows drawn in onCreate: a basic workout with all music shuffled.
     */
    private int selectedMusicCode = ALL_MUSIC_CODE;
    private int goalParameter = 0;
    private boolean isBasic = true;
    /**
     * goalValue2 is only read for distance-plus-duration goals.
     */
    private long goalValue1 = 0, goalValue2 = 0;
    
    // Google Analytics
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    // Views
    private RelativeLayout selectSport;
    private RelativeLayout startWorkout;
    private RelativeLayout selectMusic;
    private RelativeLayout selectWorkoutType;
    private RelativeLayout banner;
    private TextView sportDesc;
    private TextView workoutTypeDesc;
    private TextView musicDesc;
    private ImageView sportIcon;
    private ImageView workoutTypeIcon;
    private ImageView musicIcon;
    private ActionBar actionBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_workout_activity);
        
        mGaInstance = GoogleAnalytics.getInstance(NewWorkoutActivity.this);
        mGaTracker = mGaInstance.getTracker(googleAnalyticsKey); 
        
        // Assigning views to their IDs
        selectSport = (RelativeLayout) findViewById(R.id.sportType);
        selectWorkoutType = (RelativeLayout) findViewById(R.id.workoutType);
        selectMusic = (RelativeLayout) findViewById(R.id.selectPlaylist);
        startWorkout = (RelativeLayout) findViewById(R.id.startWorkout);
        banner = (RelativeLayout) findViewById(R.id.bannerLayout);
        sportDesc = (TextView) findViewById(R.id.sportTypeDesc);
        workoutTypeDesc = (TextView) findViewById(R.id.workoutDesc);
        musicDesc = (TextView) findViewById(R.id.playlistDesc);
        sportIcon = (ImageView) findViewById(R.id.sportImage);
        workoutTypeIcon = (ImageView) findViewById(R.id.workoutIcon);
        musicIcon = (ImageView) findViewById(R.id.musicIcon);
        
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.NewWorkout));
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSettings = PreferenceManager.getDefaultSharedPreferences(NewWorkoutActivity.this);
        // Sport and distance unit are both read and written through this wrapper, so changes made
        // by other screens are visible here.
        mAppSettings = new PedometerSettings(mSettings);
        new AdMobModel(NewWorkoutActivity.this, banner);
        
        // Set before the first updateSelectedMusic call, though for the all-music code the name is
        // not displayed.
        this.selectedMusicName = getString(R.string.ShuffleAllMusic);
        // Draws all three selection rows from the current defaults and stored sport before any
        // picker has returned.
        this.updateSelectedSport();
        this.updateSelectedMusic(this.selectedMusicCode, this.selectedMusicName);
        this.updateSelectedWorkoutType();
        
        selectSport.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent i = new Intent(NewWorkoutActivity.this, SelectSportActivity.class);
                // The sport picker's result comes back under CHOOSE_SPORT; the transition
                // animation is applied right after launch.
                startActivityForResult(i, CHOOSE_SPORT);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
        selectWorkoutType.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent i = new Intent(NewWorkoutActivity.this, SelectWorkoutTypeActivity.class);
                startActivityForResult(i, CHOOSE_WORKOUT_TYPE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
        selectMusic.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent i = new Intent(NewWorkoutActivity.this, SelectPlaylistActivity.class);
                startActivityForResult(i, CHOOSE_MUSIC);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        startWorkout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent i = new Intent(NewWorkoutActivity.this, PedometerStartActivity.class);
                
                // Add extras to intent
                if (isBasic == true || goalParameter == 0) { // for basic
                    isBasic = true;
                } else { // for goal
                    // goal_parameter is always sent for goals, but values only when positive; for
                    // example a distance goal (20) with goalValue1 0 sends the parameter with no
                    // goal_value1, and a distance-duration goal (50) needs both values above 0.
                    i.putExtra("goal_parameter", goalParameter);
                    
                    if (goalParameter == GOAL_DISTANCE && goalValue1 > 0) {
                        i.putExtra("goal_value1", goalValue1);
                    } else if (goalParameter == GOAL_DURATION && goalValue1 > 0) {
                        i.putExtra("goal_value1", goalValue1);
                    } else if (goalParameter == GOAL_CALORIES && goalValue1 > 0) {
                        i.putExtra("goal_value1", goalValue1);
                    } else if (goalParameter == GOAL_STEPS && goalValue1 > 0) {
                        i.putExtra("goal_value1", goalValue1);
                    } else if (goalParameter == GOAL_DISTANCE_DURATION && goalValue1 > 0 && goalValue2 > 0) {
                        i.putExtra("goal_value1", goalValue1);
                        i.putExtra("goal_value2", goalValue2);
                    }
                }
                // is_basic and music_code are sent on every start, whatever branch ran above.
                i.putExtra("is_basic", isBasic);
                
                i.putExtra("music_code", selectedMusicCode);
                
                // Finishing first removes this screen from the back stack, so going back from the
                // workout skips it.
                NewWorkoutActivity.this.finish();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
    }
    
    /**
     * The sport lives in shared settings that another screen may change while this one is paused,
     * so it is redrawn on every resume.
     */
    public void onResume() {
       super.onResume();
       this.updateSelectedSport();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_workout_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Manual entry replaces this screen the same way a workout start does, by finishing
            // before launching.
            case R.id.action_manual_entry: 
                Intent i = new Intent(this, ManualEntryActivity.class);
                finish();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return true;
            case android.R.id.home: 
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every selection unchanged, and on success data is read without
        // a null check.
        if (resultCode == RESULT_OK) {
            // The sport picker reports through the settings rather than extras, so only a redraw
            // is needed.
            if (requestCode == CHOOSE_SPORT) {
                this.updateSelectedSport();
            } else if (requestCode == CHOOSE_WORKOUT_TYPE) {
                // A missing workout_type extra falls back to a basic workout.
                this.selectedWorkoutCode = data.getIntExtra("workout_type", BASIC_WORKOUT_CODE);
                
                // Choosing basic leaves the old goal fields in place; isBasic being true makes the
                // start handler ignore them.
                if (this.selectedWorkoutCode == BASIC_WORKOUT_CODE) {
                    this.isBasic = true;
                } else if (this.selectedWorkoutCode == GOAL_WORKOUT_CODE) {
                    this.isBasic = false;
                    // For a distance-duration goal (50) both value and value_duration are read;
                    // for other parameters goalValue2 keeps whatever it held before.
                    this.goalParameter = data.getIntExtra("parameter", 0);
                    this.goalValue1 = data.getLongExtra("value", 0);
                    if (this.goalParameter == GOAL_DISTANCE_DURATION) {
                        this.goalValue2 = data.getLongExtra("value_duration", 0);
                    }
                } else if (this.selectedWorkoutCode == RUNNING_TEST_WORKOUT_CODE) {
                    this.isBasic = false;
                    this.goalParameter = GOAL_DISTANCE;
                    if (mAppSettings.isKilometers()) {
                        this.goalValue1 = RUNNING_TEST_KM;
                    } else {
                        this.goalValue1 = RUNNING_TEST_ML;
                    }
                    mAppSettings.setRunning();
                    this.updateSelectedSport();
                } else if (this.selectedWorkoutCode == WALKING_TEST_WORKOUT_CODE) {
                    this.isBasic = false;
                    this.goalParameter = GOAL_DISTANCE;
                    if (mAppSettings.isKilometers()) {
                        this.goalValue1 = WALKING_TEST_KM;
                    } else {
                        this.goalValue1 = WALKING_TEST_ML;
                    }
                    mAppSettings.setWalking();
                    this.updateSelectedSport();
                }
                this.updateSelectedWorkoutType();
            } else if (requestCode == CHOOSE_MUSIC) {
                // name may be null when the extra is absent; it is only displayed for playlist
                // codes.
                this.selectedMusicCode = data.getIntExtra("code", ALL_MUSIC_CODE);
                this.selectedMusicName = data.getStringExtra("name");
                this.updateSelectedMusic(this.selectedMusicCode, this.selectedMusicName);
            }
        }
    }
    
    /**
     * Anything not running in the settings is shown as walking.
     */
    private void updateSelectedSport() {
        if (mAppSettings.isRunning()) {
            sportDesc.setText(getString(R.string.SelectedSport) + " " + getString(R.string.Running));
            sportIcon.setImageResource(R.drawable.running_blue);
        } else {
            sportDesc.setText(getString(R.string.SelectedSport) + " " + getString(R.string.Walking));
            sportIcon.setImageResource(R.drawable.walking_blue);
        }
    }
    
    /**
     * A code outside the four workout types leaves the row unchanged; test labels also depend on
     * the distance unit.
     */
    private void updateSelectedWorkoutType() {
        if (this.selectedWorkoutCode == BASIC_WORKOUT_CODE) {
            workoutTypeDesc.setText(getString(R.string.BasicWorkout));
            workoutTypeIcon.setImageResource(R.drawable.basic_workout_blue);
        } else if (this.selectedWorkoutCode == GOAL_WORKOUT_CODE) {
            workoutTypeDesc.setText(getString(R.string.GoalWorkout));
            workoutTypeIcon.setImageResource(R.drawable.goal_workout_blue);
        } else if (this.selectedWorkoutCode == RUNNING_TEST_WORKOUT_CODE) {
            if (mAppSettings.isKilometers()) {
                workoutTypeDesc.setText(getString(R.string.RunningTestKm));
            } else {
                workoutTypeDesc.setText(getString(R.string.RunningTestMl));
            }
            workoutTypeIcon.setImageResource(R.drawable.running_blue);
        } else if (this.selectedWorkoutCode == WALKING_TEST_WORKOUT_CODE) {
            if (mAppSettings.isKilometers()) {
                workoutTypeDesc.setText(getString(R.string.WalkingTestKm));
            } else {
                workoutTypeDesc.setText(getString(R.string.WalkingTestMl));
            }
            workoutTypeIcon.setImageResource(R.drawable.walking_blue);
        }
    }
    
    /**
     * Takes the code and name as arguments so onCreate can draw the default before any picker
     * result exists.
     */
    private void updateSelectedMusic(int code, String name) {
        if (code == NO_MUSIC_CODE) {
            musicDesc.setText(getString(R.string.NoMusic));
            musicIcon.setImageResource(R.drawable.sound_off_blue);
        } else if (code == ALL_MUSIC_CODE) {
            musicDesc.setText(getString(R.string.ShuffleAllMusic));
            musicIcon.setImageResource(R.drawable.shuffle_blue);
        } else {
            musicDesc.setText(getString(R.string.Playlist) + ": " + name);
            musicIcon.setImageResource(R.drawable.playlist_blue);
        }
    }
    
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Sends a page view each time the screen becomes visible; the tracker was created in
        // onCreate, which always runs first.
        mGaTracker.sendView("/NewWorkoutActivity");
    }
    
    public void onStop() {
        super.onStop(); 
        // Closes the EasyTracker activity session opened in onStart.
        EasyTracker.getInstance().activityStop(this);
    }
    
}
