/*
 * Shows a static "more" screen with an ad banner and an up arrow, and reports the screen to Google
 * Analytics while it is visible. onCreate sets the layout, the title and the banner. onStart and
 * onStop bracket the visible period for tracking.
 */
package app.pedometer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import app.pedometer.models.AdMobModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class MoreActivity extends ActionBarActivity {
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ActionBar actionBar;
	private RelativeLayout banner;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        
        mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		banner = (RelativeLayout) this.findViewById(R.id.bannerLayout);
		
		// Set the action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.More));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The banner's ad setup is handled by AdMobModel, given this activity and the layout to
		// fill.
		new AdMobModel(this, banner);
    }
	
	/**
	 * The up arrow behaves like the back button. Other items go to the default handling.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
        	onBackPressed();
        	break;
        default:
        	result = super.onOptionsItemSelected(item);
		}
	    return result;
	} 
	
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // Each start, including a return to this screen, sends one view hit under this page name.
        mGaTracker.sendView("/MoreAboutPedometerPage");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
}
