package app.pedometer.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
@Config(shadows = WidgetTest.ShadowAppWidgetManagerByProvider.class)
public class WidgetTest {

	/**
	 * The providers push their views by ComponentName, which Robolectric's AppWidgetManager does
	 * not handle; as on a device, this updates every placed widget of the provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowAppWidgetManagerByProvider extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void placedWidgetShowsTheLiveWorkoutsStepsAndOpensIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(WidgetProviderLargeWhite.class, R.layout.widget_large_white);
		StepService service = Robolectric.buildService(StepService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.onBind(null));

		PedometerStartActivity workout = Robolectric.buildActivity(PedometerStartActivity.class).setup().get();
		workout.findViewById(R.id.start).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 3; i++)
			service.onStep();
		ShadowLooper.idleMainLooper();

		View widget = widgets.getViewFor(widgetId);
		assertEquals("3", ((TextView) widget.findViewById(R.id.steps)).getText().toString());
		assertEquals(app.getString(R.string.Walking),
				((TextView) widget.findViewById(R.id.exersiceType)).getText().toString());

		widget.findViewById(R.id.logoButton).performClick();
		assertEquals(PedometerStartActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
