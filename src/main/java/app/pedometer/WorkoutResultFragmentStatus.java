/*
 * Shows a finished workout's summary and goal result and lets the user edit its note.
 * setWorkoutData must supply the workout before onActivityCreated, which fills the views once from
 * strings already formatted in workoutData. The host activity must implement onNoteChanged;
 * onAttach casts it, and the note watcher stores each non-empty edit in workoutData and forwards
 * it there. PedometerSettings, built from the default shared preferences, decides the distance
 * unit in the goal description.
 */
package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.PedometerStartModel;

public class WorkoutResultFragmentStatus extends Fragment {

	private TextView workout;
	private TextView dateTime;
	private TextView running;
	private TextView duration;
	private TextView distance;
	private TextView calories;
	private TextView avgSpeed;
	private TextView avgPace;
	private TextView steps;
	private TextView avgStepFreq;

	private TextView goalType;
	private TextView goalStatus;

	private EditText note;

	private onNoteChanged notePasser;
	private RelativeLayout goalDetailsLayout;
	private View myView;

	private PedometerStartModel workoutData = null;

	private PedometerSettings mAppSettings;
	private SharedPreferences mSettings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.workout_result_fragment_status,
				container, false);

		// Grab references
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

		goalDetailsLayout = (RelativeLayout) myView
				.findViewById(R.id.goalDetails);
		goalType = (TextView) myView.findViewById(R.id.goalType);
		goalStatus = (TextView) myView.findViewById(R.id.goalStatus);
		note = (EditText) myView.findViewById(R.id.note);

		// Initialize AppSettings
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Created in onCreateView so initializeStatus, which runs later from onActivityCreated,
		// can read the unit setting.
		mAppSettings = new PedometerSettings(mSettings);

		// Watch note for changes - pass a non-empty note on when it changes
		note.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing the field never reaches workoutData or the
				// host and the last non-empty note is kept. Needs onAttach already run; without
				// workoutData (e.g. the note restored after a rotation) nothing is passed on.
				if (s != null && s.length() > 0 && workoutData != null) {
					workoutData.note = s.toString();
					notePasser.onNoteChanged(workoutData.note);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initializeUi();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// onNoteChanged, so every host of this fragment must implement it.
		notePasser = (onNoteChanged) activity;
	}

	private void initializeUi() {
		if (workoutData == null) {
			showToast(getString(R.string.ErrorMessage));
		} else {
			initializeStatus();
		}
	}

	/**
	 * Fills the views from workoutData in four steps; it is only called when workoutData is set,
	 * so it needs no null check of its own.
	 */
	private void initializeStatus() {
		// 0. Fill out goal data at the top of the fragment
		if (workoutData.isGoal) {
			workout.setText(getString(R.string.GoalWorkout));
			// Goal details appear only for a goal workout whose goalParameter is positive;
			// otherwise the goalDetails layout keeps the visibility set in its layout.
			if (workoutData.goalModel.goalParameter > 0) {
				goalDetailsLayout.setVisibility(View.VISIBLE);
				String status = workoutData
						.getGoalStatusString(getActivity());
				// Both goal texts turn red when the status string contains the localized Failed
				// text; other statuses keep the layout colour.
				if (status.contains(getString(R.string.Failed))) {
					goalStatus.setTextColor(getResources().getColor(R.color.red));
					goalType.setTextColor(getResources().getColor(R.color.red));

				}

				goalType.setText(workoutData.getGoalTypeString(getActivity(), mAppSettings.isKilometers()));
				goalStatus.setText(status);

			}
		}

		// 1. Display walking if workout was not running
		if (!workoutData.exersiceIsRunning) {
			running.setText(getString(R.string.Walking));
		}

		// 2. Display note
		if (workoutData.note != null && workoutData.note.length() > 0) {
			note.setText(workoutData.note);
		}

		// 3. Display stats
		dateTime.setText(workoutData.dateTimeDisplay);// Already been formatted
		duration.setText(workoutData.durationStr);
		calories.setText(workoutData.caloriesStr);
		steps.setText(workoutData.stepsStr);
		distance.setText(workoutData.distanceStr);
		avgSpeed.setText(workoutData.avgSpeedStr);
		avgPace.setText(workoutData.avgPaceStr);
		avgStepFreq.setText(workoutData.avgStepFreqStr);
	}

	@SuppressLint("DefaultLocale")
	private String formatIntoHHMMSS(long secondsTime) {
		return String.format("%02d:%02d:%02d", secondsTime / 3600,
				(secondsTime % 3600) / 60, (secondsTime % 60));
	}

	/**
	 * Must be called before onActivityCreated; the views are filled once there, and later calls do
	 * not refresh them.
	 */
	public void setWorkoutData(PedometerStartModel workoutData) {
		this.workoutData = workoutData;

	}

	/**
	 * Implemented by the host activity; it receives the note text, which is never empty when sent
	 * from this fragment.
	 */
	public interface onNoteChanged {
		void onNoteChanged(String noteText);
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
