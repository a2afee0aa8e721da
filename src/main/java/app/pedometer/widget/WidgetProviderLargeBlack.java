/*
 * Drives the home-screen widget built from the widget_large_black layout. onUpdate links the logo
 * button to PedometerStartActivity, and onReceive turns keyed extras on incoming broadcasts into
 * changes to single views. Only the first matching key in a fixed order is applied, so each
 * broadcast is expected to carry one value. Every change goes through pushWidgetUpdate as a
 * partial update to all placed instances of this provider, so values from separate broadcasts
 * build up on screen. The two settings fields are filled in onUpdate, or lazily on the is_goal
 * path, and are read only there.
 */
package app.pedometer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import app.pedometer.PedometerSettings;
import app.pedometer.PedometerStartActivity;
import app.pedometer.R;

public class WidgetProviderLargeBlack extends AppWidgetProvider{
	
	/**
	 * Default preferences, kept with mAppSettings. Either may be null when a broadcast reaches an
	 * instance whose onUpdate has not run.
	 */
	private SharedPreferences mSettings;
	private PedometerSettings mAppSettings;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Get the layout for the App Widget and attach an on-click listener
		// to the button
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large_black);
        
        // Loaded here so a later is_goal broadcast on the same instance can reuse them without
        // reloading.
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		mAppSettings = new PedometerSettings(mSettings);
		
        // Create an Intent to launch PedometerStartActivity
        Intent intent = new Intent(context, PedometerStartActivity.class);
        // Request code 0. Only logoButton gets a tap target, and this full update sets no text, so
        // the other views show what the layout itself holds.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.logoButton, pendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);
		
	}
	
	@Override
	public void onReceive(Context con, Intent intent) {
		// A fresh, empty set of view actions, so only what the matched branch adds is sent.
		RemoteViews views = new RemoteViews(con.getPackageName(), R.layout.widget_large_black);
		
		Bundle extras = intent.getExtras();
		if( extras != null )
		{
			// The keys are tested in this order and the chain stops at the first hit, so an intent
			// holding both steps and calories updates only the steps.
			if(extras.containsKey("steps")) {
				// Bundle.getInt yields 0 if the value is not an int.
				int ss = extras.getInt("steps");
				views.setTextViewText(R.id.steps, String.valueOf(ss));
			}
			else if(extras.containsKey("calories")) {
				int c = extras.getInt("calories");
				views.setTextViewText(R.id.calories, String.valueOf(c));
			}
			else if(extras.containsKey("duration")) {
				String d = extras.getString("duration");
				views.setTextViewText(R.id.duration, d);
			}
			else if(extras.containsKey("distance")) {
				String dis = extras.getString("distance");
				views.setTextViewText(R.id.distance, dis);
			}
			else if(extras.containsKey("goal_percentege")) {
				int per = extras.getInt("goal_percentege");
				// The maximum is fixed at 100, so the value acts as a percentage: 45 fills 45% of
				// the bar, drawn as determinate.
				views.setProgressBar(R.id.goalProgress, 100,per, false);
			}
			else if(extras.containsKey("is_goal")) {
				boolean isGoal = extras.getBoolean("is_goal");
				if(isGoal)
					views.setViewVisibility(R.id.goalProgress, View.VISIBLE);
				else
					views.setViewVisibility(R.id.goalProgress, View.GONE);
				
				// Reloads when this instance has not run onUpdate, so isRunning and isKilometers
				// below never run on null.
				if(mAppSettings == null ||  mSettings == null) {
					mSettings = PreferenceManager.getDefaultSharedPreferences(con);
					mAppSettings = new PedometerSettings(mSettings);
				}
				// Only this branch refreshes the exercise label and distance unit, and it takes
				// both from stored settings, not from the intent.
				if(mAppSettings.isRunning())
					views.setTextViewText(R.id.exersiceType, con.getString(R.string.Running));
				else
					views.setTextViewText(R.id.exersiceType, con.getString(R.string.Walking));
				
				if(mAppSettings.isKilometers())
					views.setTextViewText(R.id.distanceUnit, con.getString(R.string.KilometersSh));
				else
					views.setTextViewText(R.id.distanceUnit, con.getString(R.string.MilesSh));
			}
			else if(extras.containsKey("default_view")) {
				boolean isLoad = extras.getBoolean("default_view");
				// False returns before pushWidgetUpdate and super.onReceive, so nothing is sent
				// and the base class does not dispatch this intent.
				if(!isLoad)
					return;
				
				views.setTextViewText(R.id.exersiceType, con.getString(R.string.AppName));
				views.setTextViewText(R.id.duration, con.getString(R.string.WidgetDefaultDuration));
				views.setTextViewText(R.id.steps, con.getString(R.string.WidgetDefaultSteps));
				views.setTextViewText(R.id.distance, con.getString(R.string.WidgetDefaultDistance));
				views.setTextViewText(R.id.calories, con.getString(R.string.WidgetDefaultCalories));
				// Hides the bar but leaves distanceUnit as it was.
				views.setViewVisibility(R.id.goalProgress, View.GONE);
			}
		}
		// Any broadcast gets here, including system widget ones; with no matching key the views
		// carry no changes. The views are applied as a partial update, so the values and the
		// logo's link set earlier stay.
		pushWidgetUpdate(con, views);
		// Runs after the push and lets the base class route system widget actions, such as update
		// requests, to onUpdate.
		super.onReceive(con, intent);
	}
	
	/**
	 * Updates the actual widget with the relevant information on the workout
	 * 
	 */
	private void pushWidgetUpdate(Context con, RemoteViews views) {
		// Targets every instance of this provider class, not just one. With none placed, the id
		// array is empty and nothing changes.
		ComponentName myWidget = new ComponentName(con, WidgetProviderLargeBlack.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(con);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), views);
	}

}
