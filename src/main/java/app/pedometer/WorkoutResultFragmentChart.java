/*
 * Builds the speed-zones part of a workout result screen. onCreateView inflates the layout and
 * reads the zone thresholds through PedometerSettings over the default shared preferences. It then
 * writes five range labels in km/h or mph. onActivityCreated builds a SpeedZonesPieChart from the
 * zones of the workout handed in by setWorkoutData and places its chart view in chartLayout. So
 * setWorkoutData has to run before onActivityCreated for a chart to show; the labels need no
 * workout data.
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
import app.pedometer.models.PedometerStartModel;

import java.text.DecimalFormat;

/**
 * Shows the speed zones pie chart of a workout result
 *
 */
public class WorkoutResultFragmentChart extends Fragment {

    private PedometerSettings mAppSettings;
    /**
     * Default shared preferences; mAppSettings reads the unit choice and zone thresholds from
     * them.
     */
    private SharedPreferences mSettings;

    /**
     * Stays null until setWorkoutData is called.
     */
    private PedometerStartModel workoutData = null;
    /**
     * Created at most once per fragment instance and kept when only the view is recreated, so its
     * chart view can be attached again.
     */
    private SpeedZonesPieChart zonesChart = null;

    private View myView;
    private RelativeLayout chartLayout;

    private TextView verySlowTxt, slowTxt, normalTxt, fastTxt, veryFastTxt;

    public WorkoutResultFragmentChart() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.workout_result_fragment_chart, container, false);
        chartLayout = (RelativeLayout) myView.findViewById(R.id.chartLayout);

        verySlowTxt = (TextView) myView.findViewById(R.id.verySlowText);
        slowTxt = (TextView) myView.findViewById(R.id.slowText);
        normalTxt = (TextView) myView.findViewById(R.id.normalText);
        fastTxt = (TextView) myView.findViewById(R.id.fastText);
        veryFastTxt = (TextView) myView.findViewById(R.id.veryFastText);

        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAppSettings = new PedometerSettings(mSettings);

        // Every label is rebuilt each time the view is created, so a changed unit or threshold
        // shows the next time the view is created.
        String verySlow = "";
        String slow = "";
        String normal = "";
        String fast = "";
        String veryFast = "";

        // get decimal format for displaying speed zones
        DecimalFormat df = new DecimalFormat("#.#");

        // Each zone runs from its own threshold to the next threshold minus 0.1, and very fast has
        // no upper end. For example, with slow at 4 and normal at 5.5, the slow label reads "Slow:
        // 4 - 5.4 km/h", since "#.#" drops a trailing zero.
        if (mAppSettings.isKilometers()) {
            verySlow = getString(R.string.VerySlow) + ": ";
            verySlow += df.format(mAppSettings.getZoneVerySlow()) + " - ";
            verySlow += df.format(mAppSettings.getZoneSlow() - 0.1f) + " " + getString(R.string.KilometersPerHour);
            slow = getString(R.string.Slow) + ": ";
            slow += df.format(mAppSettings.getZoneSlow()) + " - ";
            slow += df.format(mAppSettings.getZoneNormal() - 0.1f) + " " + getString(R.string.KilometersPerHour);
            normal = getString(R.string.Normal) + ": ";
            normal += df.format(mAppSettings.getZoneNormal()) + " - ";
            normal += df.format(mAppSettings.getZoneFast() - 0.1f) + " " + getString(R.string.KilometersPerHour);
            fast = getString(R.string.Fast) + ": ";
            fast += df.format(mAppSettings.getZoneFast()) + " - ";
            fast += df.format(mAppSettings.getZoneVeryFast() - 0.1f) + " " + getString(R.string.KilometersPerHour);
            veryFast = getString(R.string.VeryFast) + ": ";
            veryFast += df.format(mAppSettings.getZoneVeryFast()) + " " + getString(R.string.KilometersPerHour);
        } else {
            // Each threshold is converted to miles before 0.1 is subtracted, so the gap between
            // zones is 0.1 mph. For example, a normal threshold of 5 km/h becomes 3.106855, shown
            // as "3.1". The slow zone then ends at 3.006855, which "#.#" formats as "3".
            verySlow = getString(R.string.VerySlow) + ": ";
            verySlow += df.format(kmToMi(mAppSettings.getZoneVerySlow())) + " - ";
            verySlow += df.format(kmToMi(mAppSettings.getZoneSlow()) - 0.1f) + " " + getString(R.string.MilesPerHour);
            slow = getString(R.string.Slow) + ": ";
            slow += df.format(kmToMi(mAppSettings.getZoneSlow())) + " - ";
            slow += df.format(kmToMi(mAppSettings.getZoneNormal()) - 0.1f) + " " + getString(R.string.MilesPerHour);
            normal = getString(R.string.Normal) + ": ";
            normal += df.format(kmToMi(mAppSettings.getZoneNormal())) + " - ";
            normal += df.format(kmToMi(mAppSettings.getZoneFast()) - 0.1f) + " " + getString(R.string.MilesPerHour);
            fast = getString(R.string.Fast) + ": ";
            fast += df.format(kmToMi(mAppSettings.getZoneFast())) + " - ";
            fast += df.format(kmToMi(mAppSettings.getZoneVeryFast()) - 0.1f) + " " + getString(R.string.MilesPerHour);
            veryFast = getString(R.string.VeryFast) + ": ";
            veryFast += df.format(kmToMi(mAppSettings.getZoneVeryFast())) + " " + getString(R.string.MilesPerHour);
        }

        verySlowTxt.setText(verySlow);
        slowTxt.setText(slow);
        normalTxt.setText(normal);
        fastTxt.setText(fast);
        veryFastTxt.setText(veryFast);

        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // workoutData is set through setWorkoutData before this runs; a fragment restored after a
        // rotation has none. The chart is built only once per fragment instance, and only when
        // there is a workout with at least one speed zone; otherwise the layout stays empty.
        if (zonesChart == null && workoutData != null && workoutData.speedZones != null && workoutData.speedZones.length > 0) {
            // The chart takes the zone array and the activity; execute is called only when the
            // chart is first built.
            zonesChart = new SpeedZonesPieChart(workoutData.speedZones, getActivity());
            zonesChart.execute(getActivity());
        }

        // This runs on first creation and again when the view is recreated for an existing chart.
        // Clearing the layout first keeps a single chart view in it, and a chart view still in the
        // old view's layout is taken out of it first.
        if (zonesChart != null && zonesChart.mChartView != null) {
            // reset chart view if already drawn
            chartLayout.removeAllViews();
            // addView fails for a view that already has a parent, so the chart view is detached
            // from any earlier layout first.
            if (zonesChart.mChartView.getParent() != null)
                ((ViewGroup) zonesChart.mChartView.getParent()).removeView(zonesChart.mChartView);
            zonesChart.mChartView.refreshDrawableState();
            chartLayout.addView(zonesChart.mChartView);
        }

        // The superclass call comes after the chart view is placed.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only stores the reference. It has no effect on an existing chart, because the chart is built
     * only once.
     */
    public void setWorkoutData(PedometerStartModel data) {
        this.workoutData = data;
    }

    /**
     * Used only for the mph labels. For example, 6 km/h gives about 3.73 mph.
     */
    private float kmToMi(float km) {
        // 1 kilometer = 0.621371 miles
        return 0.621371F * km;
    }
}
