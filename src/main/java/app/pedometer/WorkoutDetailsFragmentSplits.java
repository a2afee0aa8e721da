/*
 * Lists a workout's splits with their duration and average speed, and lets the user pick the split
 * length with four buttons. The hosting code calls setWorkoutData before onActivityCreated. That
 * relabels the buttons for miles if needed and builds the list, and each button press stores a new
 * splitFactor, moves the highlight and rebuilds the list. initializeSplits asks the workout's
 * splits model to recalculate for splitFactor, shows its slowest and fastest times, and wraps its
 * splitsDisplayed durations in a SplitsArrayAdapter whose rows derive speed from the split
 * distance. A null workout shows an error toast and leaves the list empty.
 */
package app.pedometer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.WorkoutDetailsModel;

import java.text.DecimalFormat;
import java.util.List;

public class WorkoutDetailsFragmentSplits extends Fragment {
	
	private View myView;
	private WorkoutDetailsModel workoutData = null;
	/**
	 * Selects the split length: the buttons set 2, 4, 8 or 20, which initializeSplits turns into
	 * 0.5, 1, 2 or 5 distance units (0.25 times the factor); the starting value 4 matches the one
	 * button.
	 */
	private float splitFactor = 4f;
	
	private TextView sloweSection, fasterSection;
	private Button half, one, two, five;
	private ListView splitsListView;
	/**
	 * Rebuilt on every initializeSplits call with the current split distance.
	 */
	private ArrayAdapter<Long> splitsAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        myView = inflater.inflate(R.layout.workout_details_fragment_splits, container, false);
        
        sloweSection = (TextView) myView.findViewById(R.id.slowerSection);
        fasterSection = (TextView) myView.findViewById(R.id.fasterSection);
        
        half = (Button) myView.findViewById(R.id.half);
        one = (Button) myView.findViewById(R.id.one);
        two = (Button) myView.findViewById(R.id.two);
        five = (Button) myView.findViewById(R.id.five);
        splitsListView = (ListView) myView.findViewById(R.id.splits);
        
        half.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// splitFactor must be set before initializeSplits, which reads it; unselectSplits
				// runs before selectSplit so only the pressed button stays highlighted.
				splitFactor = 2f;
				unselectSplits();
				selectSplit(half);
				initializeSplits();
			}
		});
        one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				splitFactor = 4f;
				unselectSplits();
				selectSplit(one);
				initializeSplits();
			}
		});
        two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				splitFactor = 8f;
				unselectSplits();
				selectSplit(two);
				initializeSplits();
			}
		});
        five.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				splitFactor = 20f;
				unselectSplits();
				selectSplit(five);
				initializeSplits();
			}
		});

        return myView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		initializeUi();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initializeUi()
	{
		if(workoutData==null)
		{
			showToast(getString(R.string.ErrorMessage));
		}
		else
		{
			// Kilometer labels come from the layout; only miles need new button texts.
			if(!workoutData.isKilometers)
			{
				half.setText(getString(R.string.HalfMile));
				one.setText(getString(R.string.OneMile));
				two.setText(getString(R.string.TwoMile));
				five.setText(getString(R.string.FiveMile));
			}
			
			initializeSplits();
		}
	}
	
	/*****************************************************************************
	* Initialize the splits from the workout data class.
	*****************************************************************************/
	private void initializeSplits()
	{
		// A split button pressed where the workout was never set (initializeUi showed the error)
		// leaves the list empty.
		if(workoutData==null)
			return;
		
		// Requires a non-null splitsModel; the slowest and fastest times and splitsDisplayed read
		// below are only current after this call.
		workoutData.splitsModel.calculateSplits(splitFactor);
		
		sloweSection.setText(formatIntoHHMMSS(workoutData.splitsModel.slowerSession));
		fasterSection.setText(formatIntoHHMMSS(workoutData.splitsModel.fasterSession));
	
		// Each split step is a quarter of a distance unit
		splitsAdapter = new SplitsArrayAdapter(getActivity(), workoutData.splitsModel.splitsDisplayed, workoutData.isKilometers, (0.25f*splitFactor));
		splitsListView.setAdapter(splitsAdapter);
	}
	
	private void unselectSplits()
	{
		// Resets all four buttons so the previous highlight is cleared.
		half.setBackgroundResource(R.color.noColor);
		one.setBackgroundResource(R.color.noColor);
		two.setBackgroundResource(R.color.noColor);
		five.setBackgroundResource(R.color.noColor);
	}
	
	private void selectSplit(Button splitBtn)
	{
		splitBtn.setBackgroundResource(R.color.lighterGray);
	}
	
	/**
	 * Row adapter over split durations in seconds; splitDist is the length of each split, so every
	 * row's speed is that distance over its own duration.
	 */
	private class SplitsArrayAdapter extends ArrayAdapter<Long>
	{
	    private LayoutInflater inflater;
	    private boolean isKilometer;
	    private float splitDist = 1;
	    private Context con;
	  
	    public SplitsArrayAdapter(Context context, List<Long> splitList, boolean isKilometers, float splitDistance)
	    {
	        // The base adapter is given the row layout and splitName, but getView below fills all
	        // three text views itself.
	        super(context, R.layout.split_row, R.id.splitName, splitList);
	        inflater = LayoutInflater.from(context);
	        isKilometer = isKilometers;
	        con = context;	       
	        splitDist = splitDistance;
	        
	    }
	    
	  
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	Long splitTime = getItem(position);
	    	TextView splitName, splitDuration, splitSpeed; 
	        // A new row is inflated and its three text views cached in a holder on the tag; a
	        // recycled row reuses the holder and skips findViewById.
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.split_row, null);

	            splitName = (TextView) convertView.findViewById(R.id.splitName);
	            splitDuration = (TextView) convertView.findViewById(R.id.splitDuration);
	            splitSpeed = (TextView) convertView.findViewById(R.id.splitSpeed);
	            

	            convertView.setTag(new SplitListViewHolder(splitName, splitDuration, splitSpeed));
	        }
	        else
	        {
	            SplitListViewHolder viewHolder = (SplitListViewHolder) convertView.getTag();
	            splitName = viewHolder.splitName;
	            splitDuration = viewHolder.splitDuration;
	            splitSpeed = viewHolder.splitSpeed;
	        }
	        
	        DecimalFormat dec2 = new DecimalFormat("0.00"); 
			float timeInHours = splitTime/3600f;


			String splitNameStr = con.getString(R.string.Split);
			String postfix = con.getString(R.string.KilometersPerHour);
			if(!isKilometer)
				postfix = con.getString(R.string.MilesPerHour);

			// Rows are numbered from 1, so position 0 is shown as split 1.
			splitNameStr = splitNameStr + " " + String.valueOf(position+1);
	        // Display the neccesary datas.
	        String splitTimeStr = formatIntoHHMMSS(splitTime);
			// Speed in units per hour: for a 1-unit split taking 360 s, timeInHours is 0.1 and
			// speed is 10.00. The check below turns a NaN or negative result into 0, which shows
			// as "-".
			float speed = splitDist/timeInHours;
			if(!(speed>=0))
				speed=0;
			
			String strSpeed = "-";
			if(speed>0)
				strSpeed = dec2.format(speed);
			
			String splitSpeedStr = strSpeed + " " + postfix;

			splitName.setText(splitNameStr);
	        splitDuration.setText(splitTimeStr);
	        splitSpeed.setText(splitSpeedStr);
	        return convertView;
	    }
	}	
	
	private class SplitListViewHolder 
	{
	    public TextView splitName, splitDuration, splitSpeed;

	    public SplitListViewHolder(TextView name, TextView duration, TextView speed) 
		{
	        splitName = name;
	        splitDuration = duration;
	        splitSpeed = speed;
	    }
	}
	
	/*****************************************************************************
	* Takes a passed long value and formats it to HH:MM:SS
	*****************************************************************************/
	private String formatIntoHHMMSS(long value)
	{
		// Converts seconds: 3725 gives 1 hour with 125 s left, that is 2 minutes and 5 seconds, so
		// "01:02:05"; each part below 10 gets a leading zero, and hours above 99 simply print more
		// digits.
		long hr = value/3600;
		long rem = value%3600;
		long mn = rem/60;
		long sec = rem%60;
		String hrStr = (hr<10 ? "0" : "")+hr;
		String mnStr = (mn<10 ? "0" : "")+mn;
		String secStr = (sec<10 ? "0" : "")+sec;
		return hrStr+":"+mnStr+":"+secStr;
	}
	
	/*****************************************************************************
	* Displays the string passed as a Toast on screen.
	*****************************************************************************/
	private void showToast(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/*****************************************************************************
	* Used to set the Workout data of the fragment before
	* onActivityCreated has been triggered.
	*****************************************************************************/
	public void setWorkoutData(WorkoutDetailsModel data)
	{
		workoutData=data;
	}
}
