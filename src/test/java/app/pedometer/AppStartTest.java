/*
 * Tests the launch path. The first test runs SplashActivity past its delay and follows its Intent
 * into HomeActivity, then clicks through each startup wizard screen in turn. It checks Home's
 * summary, fragment and drawer before drawing the window into a PNG. The second test checks that
 * leaving the splash early starts nothing.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, from the launcher's SplashActivity, and saves a picture of the
 * screen it reaches (target/start.png). The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void splashHandsOverToHomeWithDrawer() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Moves the main looper's clock on by two seconds so the splash's delayed hand-over runs.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// Home's loads run on the AsyncTask executor; here they run in turn on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
		HomeActivity home = homeController.get();
		// Runs what Home has posted to the main looper, including the results of its loads.
		ShadowLooper.idleMainLooper();
		// A first start opens the wizard; it is finished with its defaults and Home loads its summary.
		Activity wizard = home;
		// Each pass builds the activity the previous screen started, from its own Intent, then
		// clicks that screen's button: next, then save, then finish.
		for (int button : new int[] { R.id.next, R.id.save, R.id.finish }) {
			next = shadowOf(wizard).getNextStartedActivity();
			wizard = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			wizard.findViewById(button).performClick();
		}
		assertTrue(wizard instanceof StartupWizartThirdActivity && wizard.isFinishing());
		// Pausing and resuming brings Home back to the front, as the wizard's finish would, so its
		// resume reloads the summary.
		homeController.pause().resume();
		ShadowLooper.idleMainLooper();
		// A fresh run has no saved workouts, so the count reads 0.
		assertEquals("0 " + home.getString(R.string.Workouts), ((TextView) home.findViewById(R.id.workoutNum)).getText().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		assertNotNull(drawer);
		// Nine rows, one for each drawer position from HOME to MORE_APPS.
		assertEquals(9, ((ListView) home.findViewById(R.id.homeDrawerList)).getAdapter().getCount());

		View root = home.getWindow().getDecorView().getRootView();
		// The NATIVE graphics mode on the class is what makes draw paint real pixels into this
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or
		// FileOutputStream throws.
		File png = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png);
	}

	/** Back during the splash leaves the app: Home does not open after the delay. */
	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// Back and the full teardown come before the two-second idle, so a hand-over still pending
		// would fire during that idle and fail the check.
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
