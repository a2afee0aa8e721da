/*
 * Shows a list of promoted apps under an ad banner and opens a store page when the first or second
 * row is tapped, reporting the tap to Google Analytics. onCreate sets up the action bar with an up
 * arrow, attaches an AdMobModel to the banner layout, gets a tracker and binds a MoreAppsAdapter
 * over an array of MoreAppsModel to the list view. The adapter recycles row views through a tagged
 * holder and fills each row's title, description and icon from the array entry at that position.
 * onStart and onStop bracket the EasyTracker activity session, and onStart also sends a page view
 * using the tracker created in onCreate.
 */
package app.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.models.AdMobModel;
import app.pedometer.models.MoreAppsModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class MoreAppsActivity extends ActionBarActivity {
    
    private final String googleAnalyticsKey = "UA-00000000-0";
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private RelativeLayout banner;
    private ActionBar actionBar;
    private ListView listView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps_activity);
        banner = (RelativeLayout) findViewById(R.id.bannerLayout);
        
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.MoreApps));
        actionBar.setDisplayHomeAsUpEnabled(true);

        new AdMobModel(this, banner);
        mGaInstance = GoogleAnalytics.getInstance(MoreAppsActivity.this);
        mGaTracker = mGaInstance.getTracker(googleAnalyticsKey); 

        // The adapter indexes this same array by row position, so the rows shown and the positions
        // tested in the click listener both come from its contents.
        MoreAppsModel[] app_data = new MoreAppsModel[] {};

        MoreAppsAdapter adapter = new MoreAppsAdapter(this, R.layout.more_apps_row, app_data);
        listView = (ListView)findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's position; positions other than 0 and 1 do nothing, and
                // each handled row first logs a button_press event with value 1, then opens its
                // store URI through an ACTION_VIEW intent.
                if (arg2 == 0) {
                    mGaTracker.sendEvent("ui_action", "button_press", "2Art photo effects free", 1L);
                    final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.Art.photoEffectsFree");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (arg2 == 1) {
                    mGaTracker.sendEvent("ui_action", "button_press", "Nearby me", 1L);
                    final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=app.near_me");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }
    
    /**
     * The home id is the up arrow enabled in onCreate; routing it to onBackPressed returns to
     * whatever screen is below rather than launching a new parent.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: 
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // onStart always follows onCreate, so mGaTracker is already set; the view is sent every
        // time the screen becomes visible again, for example when coming back from the store.
        mGaTracker.sendView("/MoreAppsPage");
    }
    
    public void onStop() {
        super.onStop(); 
        EasyTracker.getInstance().activityStop(this);
    }
    
    /**
     * ArrayAdapter that keeps its own references to the context and data array so getView can
     * inflate rows and read entries directly.
     */
    public class MoreAppsAdapter extends ArrayAdapter<MoreAppsModel> {

        Context context; 
        int layoutResourceId;   
        MoreAppsModel app_data[] = null;

        public MoreAppsAdapter(Context context, int layoutResourceId, MoreAppsModel[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.app_data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            AppHolder holder = null;

            // A non-null convertView is a recycled row that was inflated and tagged earlier, so
            // the child lookups are skipped and the cached holder is reused.
            if(row == null){
                // inflate the layout
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                // attachToRoot is false so the parent only supplies layout params; the ListView
                // adds the row itself.
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new AppHolder();
                holder.appIcon = (ImageView) row.findViewById(R.id.list_image);
                holder.appTitle = (TextView) row.findViewById(R.id.title);
                holder.appDescription = (TextView) row.findViewById(R.id.desc);

                row.setTag(holder);
            }else{
                holder = (AppHolder)row.getTag();
            }

            // ArrayAdapter reports its count from the same array passed to super, so position
            // stays within app_data.
            MoreAppsModel apps = app_data[position];
            holder.appTitle.setText(apps.title);
            holder.appDescription.setText(apps.description);

            // icon holds a drawable resource id, not a bitmap.
            holder.appIcon.setImageResource(apps.icon);
            return row;
        }

        private class AppHolder {
            TextView appTitle;
            TextView appDescription;
            ImageView appIcon;
        }

    }


}
