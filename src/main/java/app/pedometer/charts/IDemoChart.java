package app.pedometer.charts;

import android.content.Context;

import org.achartengine.GraphicalView;

/**
 * Implementations may return null from execute when there is no data to chart.
 */
public interface IDemoChart {
	// chart name identifier
	String NAME = "name";

	// chart description
	String DESC = "desc";

	// executes the chart demo
	GraphicalView execute(Context context);

	// get the name identifier of the chart
	String getName();

	// get the description of the chart
	String getDesc();
}
