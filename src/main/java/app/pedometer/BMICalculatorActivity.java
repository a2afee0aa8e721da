/*
 * Shows the stored user's height, weight and body mass index, and highlights the row of the band
 * the index falls in. Each time the activity resumes, GetData reads the user from DatabaseHandler
 * on a background thread behind a progress dialog. calculateBmi then stores the index in bmi, and
 * updateView fills the texts from user and bmi, so calculateBmi must run before updateView. The
 * refresh menu item runs the same three steps directly on the main thread. PedometerSettings only
 * picks metric or imperial display; the index is always computed from the stored values taken as
 * centimetres and kilograms.
 */
package app.pedometer;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.UserModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;

public class BMICalculatorActivity extends ActionBarActivity {
	
	private TextView height;
	private TextView weight;
	private TextView underWeightTxt1;
	private TextView underWeightTxt2;
	private TextView normalTxt1;
	private TextView normalTxt2;
	private TextView overWeightTxt1;
	private TextView overWeightTxt2;
	private TextView obeseTxt1;
	private TextView obeseTxt2;
	private TextView bmiStatus;
	/** Text colours of the BMI table rows when not highlighted. */
	private ColorStateList rowTextColors;
	
	/**
	 * Body mass index from the last calculateBmi call; updateView reads it to pick the band, so it
	 * means something only after user has been loaded.
	 */
	private double bmi;
	
	private UserModel user;
	private DatabaseHandler db;
	
	private RelativeLayout banner;
	private ActionBar actionBar;
	
	private SharedPreferences mSettings;
	private PedometerSettings mPedometerSettings;
	
	//Progress Dialog
	private ProgressDialog dialog;
	
	//Google analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private final String googleAnalyticsKey = "UA-XXXXXXXX-X";
	
	/**
	 * Two fixed decimal places for weight and BMI, so a BMI of 25.0 shows as 25.00.
	 */
	private DecimalFormat formatDecimal = new DecimalFormat("0.00");
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set layout
		setContentView(R.layout.bmi_calculator_activity);
		
		//Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(BMICalculatorActivity.this);
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		height = (TextView)findViewById(R.id.height);
		weight = (TextView)findViewById(R.id.weight);
		
		underWeightTxt1 = (TextView)findViewById(R.id.row2Label);
		underWeightTxt2 = (TextView)findViewById(R.id.row2Label2);
		normalTxt1 = (TextView)findViewById(R.id.row3Label);
		normalTxt2 = (TextView)findViewById(R.id.row3Label2);
		overWeightTxt1 = (TextView)findViewById(R.id.row4Label);
		overWeightTxt2 = (TextView)findViewById(R.id.row4Label2);
		obeseTxt1 = (TextView)findViewById(R.id.row5Label);
		obeseTxt2 = (TextView)findViewById(R.id.row5Label2);
		// Captured right after lookup, before any row is highlighted, so it holds the layout's
		// default colours; updateView restores all eight labels to these, which assumes they share
		// the colours of the first underweight label.
		rowTextColors = underWeightTxt1.getTextColors();
		
		bmiStatus = (TextView)findViewById(R.id.bmiStatus);
		
		//AdMob
		banner =(RelativeLayout)findViewById(R.id.bannerLayout);
		
		//Set-up the action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.BMICalculator));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Connect to theSettings preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);			
		mPedometerSettings = new PedometerSettings(mSettings);
		
		//Add Ads
		new AdMobModel(BMICalculatorActivity.this, banner);			
					
		//Instantiate database
		db = new DatabaseHandler(BMICalculatorActivity.this);
		
	}
	
	/**
	 * Reloads the user on every return to the foreground, so the view follows whatever the
	 * database holds at that moment rather than what was read at creation.
	 */
	@Override
	public void onResume() {
		
		//Get user info from database
		new GetData().execute();
		
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		return super.onCreateOptionsMenu(menu);						
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);				
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		boolean b = false;
		switch (item.getItemId()) {
		
			case android.R.id.home:				
				onBackPressed();
				b = true;					
				break;
			
				
			// Does the same work as GetData, but synchronously on the main thread and without the
			// progress dialog.
			case R.id.action_refresh:
				user = db.getUserInformation();			
				calculateBmi();
				updateView();
				b = true;
				break;
		
	    default:
	    	b = super.onOptionsItemSelected(item);
	    }
	    return b;

	}	
	
	@Override
    public void onStart() {
        super.onStart();
        
        //Google Analytics --EasyTracker automatically starts tracking
		EasyTracker.getInstance().activityStart(this);
		mGaTracker.sendView("/BMICalcilator-Activity");
    }
	
	@Override
    public void onStop() {
        super.onStop();        
        //Google Analytics --EasyTracker automatically stops tracking
		EasyTracker.getInstance().activityStop(this);
    }
	
	/**
	 * Divides weight by the square of height converted from centimetres to metres, giving
	 * kilograms per square metre. Example: 180 and 81 give 81 / 1.8² = 81 / 3.24 = 25.0. A zero
	 * height divides by zero and gives infinity or NaN rather than an exception. Needs user to be
	 * non-null.
	 */
	private void calculateBmi(){
		
		double heightD = user.height;
		double weightD = user.weight;
		double temp = Math.pow(heightD /100, 2);
		bmi = (weightD / temp);
	}
	
	private void updateView(){
		
		// Imperial display converts at 0.393701 inches per centimetre and 2.20462 pounds per
		// kilogram; for example 180 cm shows as 71 (70.87 rounded) and 81 kg as 178.57.
		if(!mPedometerSettings.isKilometers()){
					
			height.setText(String.valueOf((int)Math.round(user.height*0.393701)) + " " + getString(R.string.InchesSh));		
			weight.setText(formatDecimal.format(user.weight*2.20462) + " " + getString(R.string.PoundsSh));
		}
		else{
			// Metric height is printed as String.valueOf gives it, with no formatting, while
			// weight gets two decimals.
			height.setText(String.valueOf(user.height) + " " + getString(R.string.CentimetersSh));		
			weight.setText(formatDecimal.format(user.weight) + " " + getString(R.string.KilogramsSh));
		}
					
		// The row highlighted by an earlier load is cleared first, so only one band shows.
		for(TextView row : new TextView[] { underWeightTxt1, underWeightTxt2, normalTxt1, normalTxt2, overWeightTxt1, overWeightTxt2, obeseTxt1, obeseTxt2 }){
			row.setBackgroundResource(0);
			row.setTextColor(rowTextColors);
		}
					
		// The bands are half-open and checked in order: below 18.5, 18.5 up to 24.9, 24.9 up to
		// 29.9, and everything else. A NaN value fails every comparison and also falls into the
		// obese branch. The worked 25.0 lands in the overweight band.
		if(bmi < 18.5){
			
			underWeightTxt1.setBackgroundResource(R.color.orange);
			underWeightTxt2.setBackgroundResource(R.color.orange);
			underWeightTxt1.setTextColor(getResources().getColor(R.color.white));
			underWeightTxt2.setTextColor(getResources().getColor(R.color.white));
			bmiStatus.setText("BMI: " + formatDecimal.format(bmi) + "\n\n" + getString(R.string.UnderweightMsg));
		}
		else if(bmi >= 18.5 && bmi < 24.9){
			
			normalTxt1.setBackgroundResource(R.color.green);
			normalTxt2.setBackgroundResource(R.color.green);
			normalTxt1.setTextColor(getResources().getColor(R.color.white));
			normalTxt2.setTextColor(getResources().getColor(R.color.white));
			bmiStatus.setText("BMI: " + formatDecimal.format(bmi) + "\n\n" + getString(R.string.NormalMsg));
		}
		else if(bmi >= 24.9 && bmi < 29.9){
			
			overWeightTxt1.setBackgroundResource(R.color.orange);
			overWeightTxt2.setBackgroundResource(R.color.orange);
			overWeightTxt1.setTextColor(getResources().getColor(R.color.white));
			overWeightTxt2.setTextColor(getResources().getColor(R.color.white));
			bmiStatus.setText("BMI: " + formatDecimal.format(bmi) + "\n\n" + getString(R.string.OverweightMsg));
		}
		else{
			
			obeseTxt1.setBackgroundResource(R.color.red);
			obeseTxt2.setBackgroundResource(R.color.red);
			obeseTxt1.setTextColor(getResources().getColor(R.color.white));
			obeseTxt2.setTextColor(getResources().getColor(R.color.white));
			bmiStatus.setText("BMI: " + formatDecimal.format(bmi) + "\n\n" + getString(R.string.ObeseMsg));
		}
		
	}
	
	/**
	 * Loads the user off the main thread: onPreExecute shows the dialog, doInBackground writes the
	 * shared user field, and onPostExecute, back on the main thread, dismisses the dialog and then
	 * calculates and displays. The params and the result string carry no data.
	 */
	private class GetData extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {	
			
			user = db.getUserInformation();
	
			return "Executed";
		}
		
		@Override
		protected void onPostExecute(String result) {
				 
			 // Any failure while dismissing is swallowed, so the BMI is still calculated and
			 // shown.
			 try{
				dialog.dismiss();				
				dialog = null;					
			}
			catch(Exception e){}
			 
			//Calculate BMI
			calculateBmi();
			
			//Fill-in views
			updateView();
	        
		}
		
		@Override
		protected void onPreExecute() {
			
			//Start progress dialog
			dialog = ProgressDialog.show(BMICalculatorActivity.this, "", "Loading. Please wait...", true);
					   

		}
	}
}
