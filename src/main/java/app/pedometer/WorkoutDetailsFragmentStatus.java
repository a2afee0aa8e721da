/*
 * Shows the stored figures of one workout and lets the user save or delete its note. The hosting
 * activity must set the workout with setWorkoutData before onActivityCreated, and must implement
 * both onSaveNote and onDeleteNote because onAttach casts it to each. Note actions are handed to
 * the activity rather than stored here. initializeStatus copies the model's preformatted strings
 * into the text views, overrides layout defaults only for goal or walking workouts, and reveals
 * the goal panel when a goal is set. A missing workout only produces an error toast.
 */
package app.pedometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.WorkoutDetailsModel;

/*****************************************************************************
* This class is used to handle the status details layout.
* It initializes the UI fields based on a passed workoutData which contains
* the necessary parameters and adds the information to the 
* appropriate TextViews.
*****************************************************************************/
public class WorkoutDetailsFragmentStatus extends Fragment {
	
	private View myView;
	private SharedPreferences mSettings;
	private PedometerSettings mAppSettings;
	private WorkoutDetailsModel workoutData = null;
	private RelativeLayout goalDetailsLayout;
	
	private TextView workout, dateTime, running, duration, distance, calories, avgSpeed, avgPace, avgStepFreq, steps, goalType, goalStatus;
	private EditText note;
	private Button saveNote, deleteNote;

	/**
	 * Both callbacks are the hosting activity itself, set in onAttach; the click handlers call
	 * them without a null check.
	 */
	private onSaveNote notePasser;
	private onDeleteNote deletePasser;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        myView = inflater.inflate(R.layout.workout_details_fragment_status, container, false);
        
        workout = (TextView) myView.findViewById(R.id.workout);
        dateTime = (TextView) myView.findViewById(R.id.date);
        running = (TextView) myView.findViewById(R.id.running);
        duration = (TextView) myView.findViewById(R.id.time);
        distance = (TextView) myView.findViewById(R.id.dist);
        calories = (TextView) myView.findViewById(R.id.cal);
        avgSpeed = (TextView) myView.findViewById(R.id.avg_speed);
        avgPace = (TextView) myView.findViewById(R.id.avg_pace);
        avgStepFreq = (TextView) myView.findViewById(R.id.avg_step_freq);
        steps = (TextView) myView.findViewById(R.id.step);
        note = (EditText) myView.findViewById(R.id.note);
        saveNote = (Button) myView.findViewById(R.id.saveNote);
        deleteNote = (Button) myView.findViewById(R.id.deleteNote);
        goalDetailsLayout = (RelativeLayout) myView.findViewById(R.id.goalDetails);
        goalType = (TextView) myView.findViewById(R.id.goalType);
        goalStatus = (TextView) myView.findViewById(R.id.goalStatus);
        
        // Settings are only read to pick the distance unit for the goal type text.
        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAppSettings = new PedometerSettings(mSettings);
		
        saveNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// An empty note shows a prompt instead of calling back; otherwise the field's text
				// is passed to the activity to save.
				if(note.getText().toString().length()<=0)
					showToast(getString(R.string.WriteNote));
				else
					notePasser.onSaveNote(note.getText().toString());
			}
		});
        deleteNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Deleting an empty note does nothing; otherwise the user confirms in a dialog
				// first.
				if(note.getText().toString().length()>0)
					deleteWorkoutNoteAlert();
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

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// A host that does not implement both interfaces makes these casts throw
		// ClassCastException while attaching.
		this.notePasser = (onSaveNote) activity;
		this.deletePasser = (onDeleteNote) activity;
	}

	/*****************************************************************************
	* Checks if workout data has been initialized.
	*****************************************************************************/
	private void initializeUi()
	{
		if(workoutData==null)
		{
			showToast(getString(R.string.ErrorMessage));
		}
		else
		{
			// UI Initialization.
			initializeStatus();
		}
	}
	
	/*****************************************************************************
	* Sets the UI elements in the fragment.
	* There are no calculations done in this section.
	*****************************************************************************/
	private void initializeStatus()
	{
		// The layout's default texts are only replaced for goal workouts and for walking, so any
		// other workout keeps what the layout shows.
		if(workoutData.isGoal)
			workout.setText(getString(R.string.GoalWorkout));
		
		if(!workoutData.exersiceIsRunning)
			running.setText(getString(R.string.Walking));

		// The goal panel is shown only when a goal model exists with a positive goal parameter;
		// otherwise its visibility stays as the layout sets it.
		if(workoutData.isGoal && workoutData.goalModel!=null && workoutData.goalModel.goalParameter>0)
		{
			goalDetailsLayout.setVisibility(View.VISIBLE);
			String status = workoutData.getGoalStatusString(getActivity());

			// Failure is detected by finding the localized Failed text inside the status string,
			// and then both goal lines turn red.
			if(status.contains(getString(R.string.Failed)))
			{
				goalStatus.setTextColor(getResources().getColor(R.color.red));
				goalType.setTextColor(getResources().getColor(R.color.red));
			}

			// The unit here comes from the app settings, not from the workout's isKilometers flag.
			goalType.setText(workoutData.getGoalTypeString(getActivity(), mAppSettings.isKilometers()));
			goalStatus.setText(status);
		}

		dateTime.setText(workoutData.dateTimeDisplay);
		duration.setText(workoutData.durationStr);
		steps.setText(workoutData.stepsStr);
		distance.setText(workoutData.distanceStr);
		calories.setText(workoutData.caloriesStr);
		avgSpeed.setText(workoutData.avgSpeedStr);
		avgPace.setText(workoutData.avgPaceStr);
		avgStepFreq.setText(workoutData.avgStepFreqStr);
		
		// A null or empty note leaves the field as the layout has it.
		if(workoutData.note!=null && workoutData.note.length()>0)
			note.setText(workoutData.note);
	}
	
	/*****************************************************************************
	* Shows an alert to the user before deleting the note.
	*****************************************************************************/
	private void deleteWorkoutNoteAlert()
	{
		// The confirmation uses a plain Dialog with a custom layout holding the no and yes
		// buttons.
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		
		dialog.setContentView(R.layout.delete_note_alert);

		Button no = (Button) dialog.findViewById(R.id.no);
		Button yes = (Button) dialog.findViewById(R.id.yes);

		no.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Yes closes the dialog and then asks the activity to delete the note; no only
				// closes it.
				dialog.dismiss();
				deletePasser.onDeleteNote();
			}
		});

		dialog.show();
	}
	
	/*****************************************************************************
	* Used to set the Workout data of the fragment before
	* onActivityCreated has been triggered.
	*****************************************************************************/
	public void setWorkoutData(WorkoutDetailsModel data)
	{
		workoutData=data;
	}
	
	/**
	 * Implemented by the hosting activity to store the note text typed here.
	 */
	public interface onSaveNote
	{
		public void onSaveNote(String note);
	}
	
	/**
	 * Implemented by the hosting activity to remove the workout's note after the user confirms.
	 */
	public interface onDeleteNote
	{
		public void onDeleteNote();
	}
	
	/*****************************************************************************
	* Displays the string passed as a Toast on screen.
	*****************************************************************************/
	private void showToast(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
