/*
 * Places home-screen widgets through Robolectric's AppWidgetManager shadow. It checks that they
 * show the live workout's step count and walking type, and that their logo opens
 * PedometerStartActivity. One test runs a real workout: a bound StepService, a started
 * PedometerStartActivity and three onStep calls. The other calls the providers' onReceive
 * directly. The nested shadow, installed by @Config, handles the providers' partial updates.
 */
package app.pedometer.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.pedometer.PedometerStartActivity;
import app.pedometer.R;
import app.pedometer.services.StepService;

/**
 * The home-screen widgets follow the live workout that PedometerStartActivity broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowAppWidgetManagerPartialUpdate.class)
public class WidgetTest {

	/**
	 * The providers push their views as partial updates, which Robolectric's AppWidgetManager
	 * does not handle; as on a device, this adds their changes to the widget's current views.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowAppWidgetManagerPartialUpdate extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			// reapply runs only the actions recorded in views against the view the shadow holds
			// for that widget, so anything they do not touch keeps its current state.
			for (int id : appWidgetIds)
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
		}
	}

	@Test
	public void placedWidgetShowsTheLiveWorkoutsStepsAndOpensIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(WidgetProviderLargeWhite.class, R.layout.widget_large_white);
		StepService service = Robolectric.buildService(StepService.class).create().get();
		// Connects the activity's bind to this service instance, whose onStep calls below then
		// feed the workout.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.onBind(null));

		PedometerStartActivity workout = Robolectric.buildActivity(PedometerStartActivity.class).setup().get();
		workout.findViewById(R.id.start).performClick();
		// Lets the bind and the start finish before steps are counted.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 3; i++)
			service.onStep();
		ShadowLooper.idleMainLooper();

		assertShowsThreeWalkingStepsAndOpensTheWorkout(app, widgets.getViewFor(widgetId));
	}

	/** As on a device, a full update starts again from the layout; a broadcast carries one value. */
	@Test
	public void oneValueBroadcastKeepsTheOtherValuesAndTheLogoLink() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Every full update now inflates the layout afresh, so anything an earlier update set is
		// lost unless sent again.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int[] ids = { widgets.createWidget(WidgetProviderLargeBlack.class, R.layout.widget_large_black),
				widgets.createWidget(WidgetProviderLargeWhite.class, R.layout.widget_large_white) };

		for (AppWidgetProvider provider : new AppWidgetProvider[] { new WidgetProviderLargeBlack(),
				new WidgetProviderLargeWhite() }) {
			// Each intent carries one extra. After the second, both widgets must still show the
			// walking type as well as 3 steps.
			provider.onReceive(app, new Intent().putExtra("is_goal", false));
			provider.onReceive(app, new Intent().putExtra("steps", 3));
		}
		for (int id : ids)
			assertShowsThreeWalkingStepsAndOpensTheWorkout(app, widgets.getViewFor(id));
	}

	private static void assertShowsThreeWalkingStepsAndOpensTheWorkout(Application app, View widget) {
		assertEquals("3", ((TextView) widget.findViewById(R.id.steps)).getText().toString());
		assertEquals(app.getString(R.string.Walking),
				((TextView) widget.findViewById(R.id.exersiceType)).getText().toString());
		// Clicking the logo fires its pending intent, which Robolectric records as the next
		// started activity.
		widget.findViewById(R.id.logoButton).performClick();
		assertEquals(PedometerStartActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
