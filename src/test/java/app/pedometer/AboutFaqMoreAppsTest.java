/*
 * Clicks the drawer's About, More Apps and FAQ rows on a set-up HomeActivity and checks that each
 * starts its activity. Each activity is then built from the started Intent and its contents are
 * checked. More Apps must list nothing. Each FAQ row must show the question and the answer found
 * at the same index of the two string arrays.
 */
package app.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, FAQ and More Apps open from the drawer; the FAQ pairs each question with its answer. */
@RunWith(RobolectricTestRunner.class)
public class AboutFaqMoreAppsTest {

	@Test
	public void drawerOpensThePagesAndFaqListsEachAnswer() {
		// Written before Home is built so that Home's start sees them. The asserts below expect
		// the next started activity to be the one each drawer click asks for.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Startup wizart", false).putBoolean("reset_overall", false).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.homeDrawerList);

		// Positions 6, 7 and 8 are ABOUT, FAQ and MORE_APPS in HomeActivity. The row view can be
		// null because onItemClick passes only the position on to selectItem.
		drawer.performItemClick(null, 6, 6);
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), about.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, about).setup().get();
		// The About entry is served by MoreActivity, whose action bar shows the More string.
		assertEquals(more.getString(R.string.More), more.getSupportActionBar().getTitle());

		drawer.performItemClick(null, 8, 8);
		Intent apps = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), apps.getComponent().getClassName());
		MoreAppsActivity appsPage = Robolectric.buildActivity(MoreAppsActivity.class, apps).setup().get();
		assertEquals(0, ((ListView) appsPage.findViewById(R.id.listView1)).getAdapter().getCount());

		drawer.performItemClick(null, 7, 7);
		Intent faq = shadowOf(home).getNextStartedActivity();
		assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
		FaqActivity page = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
		String[] q = page.getResources().getStringArray(R.array.faqQuestions);
		String[] ans = page.getResources().getStringArray(R.array.faqAwnsers);
		ListView list = (ListView) page.findViewById(R.id.faqs);
		assertEquals(q.length, list.getAdapter().getCount());
		for (int i = 0; i < q.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(q[i], ((TextView) row.findViewById(R.id.question)).getText().toString());
			assertEquals(ans[i], ((TextView) row.findViewById(R.id.answer)).getText().toString());
		}
	}
}
