/*
 * Shows a finished workout's splits and lets the user pick the split length with four buttons.
 * setWorkoutData must supply the workout before onActivityCreated, which relabels the buttons for
 * miles when needed and builds the first list. Each button stores a split factor, moves the
 * highlight to itself and calls initializeSplits. That method has splitsModel recalculate, then
 * refreshes the slowest and fastest times and the list. SplitsArrayAdapter turns each split's
 * seconds into a numbered row with its duration and speed, reusing row views through
 * SplitListViewHolder.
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

import app.pedometer.models.PedometerStartModel;

import java.text.DecimalFormat;
import java.util.List;

public class WorkoutResultFragmentSplits extends Fragment {

	private View myView;
	private PedometerStartModel workoutData;
	private TextView fasterSection;
	private TextView sloweSection;
	private Button half;
	private Button one;
	private Button two;
	private Button five;

	private ListView splitsListView;
	/**
	 * A quarter of this factor is the split distance in the workout's unit: 2.0 gives 0.5, 4.0
	 * gives 1, 8.0 gives 2 and 20.0 gives 5.
	 */
	private float splitFactor = 4.0f; // 2.0 - half mile/km, 4.0 - 1 mile/km,
										// 8.0 - two mile/km, 20.0 - five mile/km

	private ArrayAdapter<Long> splitsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.workout_result_fragment_splits,
				container, false);

		// Grab references
		sloweSection = (TextView) myView
				.findViewById(R.id.slowerSection);
		fasterSection = (TextView) myView
				.findViewById(R.id.fasterSection);
		half = (Button) myView.findViewById(R.id.half);
		one = (Button) myView.findViewById(R.id.one);
		two = (Button) myView.findViewById(R.id.two);
		five = (Button) myView.findViewById(R.id.five);

		splitsListView = (ListView) myView.findViewById(R.id.splits);

		// All four listeners follow one pattern. They set the factor first, because
		// initializeSplits reads it, then clear every highlight so only the pressed button stays
		// highlighted.
		half.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splitFactor = 2.0f; // equals 0.5, half miles and km
				unselectSplits();
				selectSplit(half);
				initializeSplits(); // Reinitialize after changing splitfactor
			}
		});

		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splitFactor = 4.0f;
				unselectSplits();
				selectSplit(one);
				initializeSplits();
			}
		});

		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splitFactor = 8.0f;
				unselectSplits();
				selectSplit(two);
				initializeSplits();
			}
		});

		five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splitFactor = 20.0f;
				unselectSplits();
				selectSplit(five);
				initializeSplits();
			}
		});

		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initializeUi();
		super.onActivityCreated(savedInstanceState);
	}

	private void initializeUi() {
		if (workoutData == null) {
			showToast(getString(R.string.ErrorMessage));
		} else {
			// Only a workout not in kilometres has its button labels replaced with the mile
			// strings; otherwise the layout's text stays.
			if (!workoutData.isKilometers) {
				half.setText(getString(R.string.HalfMile));
				one.setText(getString(R.string.OneMile));
				two.setText(getString(R.string.TwoMile));
				five.setText(getString(R.string.FiveMile));
			}
			initializeSplits();
		}

	}

	/**
	 * Without workoutData (initializeUi showed the error) a split button leaves the list empty.
	 * Each call builds a new adapter that replaces the old one, so the list always matches the
	 * current splitFactor.
	 */
	private void initializeSplits() {
		if (workoutData == null)
			return;
		// Recalculating first matters: the slower, faster and displayed splits read below come
		// from splitsModel after this call, so the labels and list follow the current splitFactor.
		workoutData.splitsModel.calculateSplits(splitFactor); // Recalculate
																// splits with
																// split factor
		// Set slower and faster session time
		sloweSection
				.setText(formatIntoHHMMSS(workoutData.splitsModel.slowerSession));
		fasterSection
				.setText(formatIntoHHMMSS(workoutData.splitsModel.fasterSession));

		// Display all splits (in seconds)
		splitsAdapter = new SplitsArrayAdapter(
				getActivity(),
				workoutData.splitsModel.splitsDisplayed,
				workoutData.isKilometers,
				splitFactor * 0.25f);
		// Passing splitFactor * 0.25f gives the adapter the split distance, e.g. 4.0f becomes 1.0
		// km or mile per row, which each row uses for its speed.
		splitsListView.setAdapter(splitsAdapter);
	}

	/**
	 * Rows come from a List<Long> of split durations in seconds; the unit flag picks km/h or mph
	 * text and splitDist is the distance each split covers.
	 */
	private class SplitsArrayAdapter extends ArrayAdapter<Long> {

		private LayoutInflater inflater;
		private boolean isKilometer;
		private float splitDist = 1.0f;
		private Context con;

		public SplitsArrayAdapter(Context cont, List<Long> splits,
				boolean isKilo, float splitDistance) {
			super(cont, R.layout.split_row, R.id.splitName, splits);
			this.inflater = LayoutInflater.from(cont);
			this.isKilometer = isKilo;
			this.con = cont;
			this.splitDist = splitDistance; // Used to calculate speed in km or
											// miles based off the split factor
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView splitName;
			TextView splitDuration;
			TextView splitSpeed;

			Long splitTime = getItem(position); // 0 based

			// A null convertView means a fresh row: inflate it and store its three text views in a
			// SplitListViewHolder tag so recycled rows skip the lookups in the else branch.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.split_row, null);
				// Grab references
				splitName = (TextView) convertView
						.findViewById(R.id.splitName);
				splitDuration = (TextView) convertView
						.findViewById(R.id.splitDuration);
				splitSpeed = (TextView) convertView
						.findViewById(R.id.splitSpeed);

				convertView.setTag(new SplitListViewHolder(splitName,
						splitDuration, splitSpeed));
			} else {
				final SplitListViewHolder viewHolder = (SplitListViewHolder) convertView
						.getTag();
				splitName = viewHolder.splitName;
				splitDuration = viewHolder.splitDuration;
				splitSpeed = viewHolder.splitSpeed;
			}

			DecimalFormat dec2 = new DecimalFormat("0.00");

			// Converts the split's seconds to hours, e.g. 300 s becomes about 0.0833 h.
			float secToHour = (float) splitTime / 3600.0f;

			// Format split to the right text with appropriate speed
			String splitNameStr = con.getString(R.string.Split);
			String speedUnit = con.getString(R.string.KilometersPerHour);

			if (!this.isKilometer) {
				speedUnit = con.getString(R.string.MilesPerHour);
			}

			splitNameStr = splitNameStr + " " + String.valueOf(position + 1); // Don't
																				// start
																				// with
																				// 0th
																				// Split
			String splitTimeStr = formatIntoHHMMSS(splitTime);

			// Speed is distance over hours: a 1.0 split in 300 s gives 1.0 / 0.0833 = 12.00 km/h
			// or mph.
			float speedResult = splitDist / secToHour;
			// Clamp negative speeds to 0
			if (speedResult < 0.0f) {
				speedResult = 0.0f;
			}

			String splitSpeedStr = (speedResult > 0.0f ? dec2
					.format(speedResult) : "-") + " " + speedUnit; // Display a
																	// hyphen
																	// when the
																	// speed is
																	// not
																	// positive

			// Assign strings to textviews
			splitName.setText(splitNameStr);
			splitDuration.setText(splitTimeStr);
			splitSpeed.setText(splitSpeedStr);

			return convertView;
		}

	}

	private class SplitListViewHolder {
		public TextView splitName;
		public TextView splitDuration;
		public TextView splitSpeed;

		public SplitListViewHolder(TextView splitName, TextView splitDuration,
				TextView splitSpeed) {
			this.splitName = splitName;
			this.splitDuration = splitDuration;
			this.splitSpeed = splitSpeed;
		}

	}

	/**
	 * Clears the highlight of all four split buttons; selectSplit then sets it on just one.
	 */
	private void unselectSplits() {
		half.setBackgroundResource(R.color.noColor);
		one.setBackgroundResource(R.color.noColor);
		two.setBackgroundResource(R.color.noColor);
		five.setBackgroundResource(R.color.noColor);
	}

	private void selectSplit(Button splitBtn) {
		splitBtn.setBackgroundResource(R.color.lighterGray);

	}

	/**
	 * Splits seconds into hours, minutes and seconds, zero-padding each to two digits, e.g. 3725
	 * gives 01:02:05; hours of 100 or more print all their digits.
	 */
	private String formatIntoHHMMSS(long secondsTime) {
		long t = secondsTime;
		long h = t / 3600;
		long m = (t % 3600) / 60;
		long s = t % 60;
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":"
				+ (s < 10 ? "0" : "") + s;
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must be called before onActivityCreated, which reads workoutData once to label the buttons
	 * and build the first list.
	 */
	public void setWorkoutData(PedometerStartModel workoutData) {
		this.workoutData = workoutData;
	}

}
