/*
 * First screen of the startup wizard: it shows a banner and a Next button that reports an
 * analytics event, closes this screen and opens StartupWizartSecondActivity with a slide
 * transition. Back, through the key or the up arrow, closes the screen. onStart and onStop report
 * the screen to Google Analytics, using the tracker created in onCreate.
 */
package app.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class StartupWizartFirstActivity extends ActionBarActivity{

	private Button next;
	private ActionBar actionBar;
	private RelativeLayout banner;
	/**
	 * Tracker id passed to getTracker; events and views from this screen go to it.
	 */
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_wizart_first_activity);
		next = (Button)findViewById(R.id.next);
		banner = (RelativeLayout)findViewById(R.id.bannerLayout);
		mGaInstance = GoogleAnalytics.getInstance(this);
        // Created here so onStart, which runs after onCreate, already has a tracker for sendView.
        mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.StartupWizard));
        actionBar.setDisplayHomeAsUpEnabled(true);
        
      //Create ADMOB Banner
        new AdMobModel(this, banner);
        	
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Event is sent before the switch so the press is recorded even though this screen
				// finishes.
				mGaTracker.sendEvent("ui_action", "button_press", "next screen startup wizart1", 1L);
				Intent intent = new Intent(getBaseContext(), StartupWizartSecondActivity.class);
	        	// Finishing here removes this screen from the back stack, so back from the second
	        	// screen does not return to it.
	        	finish();
	            startActivity(intent);
	            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	 public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean ret = true;
	    	switch (item.getItemId()) {
	    	
	    	case android.R.id.home:
	    		//Go back
	            onBackPressed();
	    		break;
	    	default:
	    		ret = super.onOptionsItemSelected(item);	
	    		break;
	    	}
	    	
	    	return ret;
	    } 
	 
	 /**
	  * Back finishes this screen; other keys get their default handling.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK) { 
				finish();
			}
			 	
			// For back, the short-circuit returns true without calling super, so the default back
			// handling does not run after finish.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);	
		}
	 @Override
		public void onStart() {
			super.onStart();
			// EasyTracker start and stop are paired in onStart and onStop so each visible period
			// is tracked once.
			EasyTracker.getInstance().activityStart(this); 
			mGaTracker.sendView("/StartupWizart1 - Activity");
		}
	 @Override
		public void onStop() {
			super.onStop();
			EasyTracker.getInstance().activityStop(this); 
		}
	
}
