/*
 * Shows the speed zone ranges as five text lines and a pie chart of the workout's speed zones.
 * onCreateView builds each range label from the zone thresholds in the preferences, converting
 * them to miles per hour when the unit preference is not kilometres. Each range ends 0.1 below the
 * start of the next zone. onActivityCreated builds a SpeedZonesPieChart from
 * workoutData.speedZones and places its view in chartLayout. For that, setWorkoutData must be
 * called before the fragment is attached.
 */
package app.pedometer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.charts.SpeedZonesPieChart;
import app.pedometer.models.WorkoutDetailsModel;

import java.text.DecimalFormat;

public class WorkoutDetailsFragmentChart extends Fragment {

	private View myView;
	private SharedPreferences mSettings;
	private PedometerSettings mAppSettings;

	private WorkoutDetailsModel workoutData = null;
	private RelativeLayout chartLayout;
	private TextView verySlowTxt;
	private TextView slowTxt;
	private TextView normalTxt;
	private TextView fastTxt;
	private TextView veryFastTxt;
	/**
	 * Kept on the fragment instance, not the view, so if the view is recreated the chart is not
	 * rebuilt and its existing view is moved into the new layout.
	 */
	private SpeedZonesPieChart zonesChart = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.workout_details_fragment_chart,
				container, false);

		chartLayout = (RelativeLayout) myView.findViewById(R.id.chartLayout);

		verySlowTxt = (TextView) myView.findViewById(R.id.verySlowText);
		slowTxt = (TextView) myView.findViewById(R.id.slowText);
		normalTxt = (TextView) myView.findViewById(R.id.normalText);
		fastTxt = (TextView) myView.findViewById(R.id.fastText);
		veryFastTxt = (TextView) myView.findViewById(R.id.veryFastText);

		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAppSettings = new PedometerSettings(mSettings);

		String verySlowString = "";
		String slowString = "";
		String normalString = "";
		String fastString = "";
		String veryFastString = "";
		// At most one decimal place, and no trailing zero, e.g. 4.0 gives "4" and 4.56 gives
		// "4.6".
		DecimalFormat df = new DecimalFormat("#.#");

		if (mAppSettings.isKilometers()) {
			
			verySlowString = getString(R.string.VerySlow) + ": ";
			verySlowString += df.format(mAppSettings.getZoneVerySlow()) + " - ";
			// A zone's upper bound is the next threshold minus 0.1. For example, a very slow
			// threshold of 2 and a slow threshold of 4 give the range "2 - 3.9".
			verySlowString += df.format(mAppSettings.getZoneSlow() - 0.1f)
					+ " " + getString(R.string.KilometersPerHour);
			
			slowString = getString(R.string.Slow) + ": ";
			slowString += df.format(mAppSettings.getZoneSlow()) + " - ";
			slowString += df.format(mAppSettings.getZoneNormal() - 0.1f) + " "
					+ getString(R.string.KilometersPerHour);

			normalString = getString(R.string.Normal) + ": ";
			normalString += df.format(mAppSettings.getZoneNormal()) + " - ";
			normalString += df.format(mAppSettings.getZoneFast() - 0.1f) + " "
					+ getString(R.string.KilometersPerHour);
			
			fastString = getString(R.string.Fast) + ": ";
			fastString += df.format(mAppSettings.getZoneFast()) + " - ";
			fastString += df.format(mAppSettings.getZoneVeryFast() - 0.1f) + " "
					+ getString(R.string.KilometersPerHour);
			
			veryFastString = getString(R.string.VeryFast) + ": ";
			// The last zone is open-ended, so only its lower bound is shown.
			veryFastString += df.format(mAppSettings.getZoneVeryFast()) + " "
					+ getString(R.string.KilometersPerHour);
		} else {
			
			verySlowString = getString(R.string.VerySlow) + ": ";
			verySlowString += df.format(kmToMi(mAppSettings.getZoneVerySlow())) + " - ";
			// Here 0.1 is subtracted after conversion, so the gap is 0.1 mph. For example, 8 km/h
			// is 4.97 mph: it shows as "5" at the start of the slow line and as "4.9" at the end
			// of the very slow line.
			verySlowString += df.format(kmToMi(mAppSettings.getZoneSlow()) - 0.1f)
					+ " " + getString(R.string.MilesPerHour);
			
			slowString = getString(R.string.Slow) + ": ";
			slowString += df.format(kmToMi(mAppSettings.getZoneSlow())) + " - ";
			slowString += df.format(kmToMi(mAppSettings.getZoneNormal()) - 0.1f) + " "
					+ getString(R.string.MilesPerHour);
			
			normalString = getString(R.string.Normal) + ": ";
			normalString += df.format(kmToMi(mAppSettings.getZoneNormal())) + " - ";
			normalString += df.format(kmToMi(mAppSettings.getZoneFast()) - 0.1f) + " "
					+ getString(R.string.MilesPerHour);
			
			fastString = getString(R.string.Fast) + ": ";
			fastString += df.format(kmToMi(mAppSettings.getZoneFast())) + " - ";
			fastString += df.format(kmToMi(mAppSettings.getZoneVeryFast()) - 0.1f) + " "
					+ getString(R.string.MilesPerHour);
			
			veryFastString = getString(R.string.VeryFast) + ": ";
			veryFastString += df.format(kmToMi(mAppSettings.getZoneVeryFast())) + " "
					+ getString(R.string.MilesPerHour);
		}

		verySlowTxt.setText(verySlowString);
		slowTxt.setText(slowString);
		normalTxt.setText(normalString);
		fastTxt.setText(fastString);
		veryFastTxt.setText(veryFastString);

		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// workoutData is set through setWorkoutData before this runs; a fragment restored after a
		// rotation has none. The chart is built only once per fragment instance, and only when
		// there is a workout with at least one speed zone. Otherwise the layout is left as inflated.
		if (zonesChart == null && workoutData != null && workoutData.speedZones != null && workoutData.speedZones.length > 0) {
			zonesChart = new SpeedZonesPieChart(workoutData.speedZones,
					getActivity());
			zonesChart.execute(getActivity());
		}

		// The layout is cleared before the chart view is added, so repeated calls do not stack
		// chart views. A chart view still in the layout of an earlier view is taken out of it.
		if (zonesChart != null && zonesChart.mChartView != null) {
			chartLayout.removeAllViews();
			if (zonesChart.mChartView.getParent() != null)
				((ViewGroup) zonesChart.mChartView.getParent()).removeView(zonesChart.mChartView);
			zonesChart.mChartView.refreshDrawableState();
			chartLayout.addView(zonesChart.mChartView);
		}

		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Stores the reference as given. onActivityCreated only sees it if this is called before the
	 * fragment is attached.
	 */
	public void setWorkoutData(WorkoutDetailsModel data) {
		workoutData = data;
	}
	
    /**
     * Kilometres to miles, e.g. 10 km/h gives 6.21371 mph, formatted as "6.2".
     */
    private float kmToMi(float value){
    	return 0.621371f * value;
    }
	
}
