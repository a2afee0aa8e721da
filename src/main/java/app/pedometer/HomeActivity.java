/*
 * Runs the app's main navigation, a drawer list built from the HomeDrawerArray strings. Drawer
 * clicks and HomeFragment's Profile and Charts callbacks all go through selectItem. selectItem
 * either swaps a new fragment into content_frame, checks its row and titles the action bar with
 * the row's name, or starts a separate activity with a slide animation. The drawer toggle is tied
 * to the action bar and is synced after creation and on configuration changes. A fresh start
 * selects Home; after recreation the fragment manager brings back the shown fragment.
 */
package app.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.pedometer.models.HomePageDrawerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a drawer of sections, each section a fragment shown one at a time in content_frame.
 * About, FAQ and More Apps open their own activities. HomeFragment is shown first.
 */
public class HomeActivity extends ActionBarActivity implements HomeFragment.onProfileClick,
		HomeFragment.onChartsClick {
	/**
	 * Drawer positions. They must follow the order of R.array.HomeDrawerArray, because the clicked
	 * position is both the switch case and the index into drawerItems for the title.
	 */
	private static final int HOME = 0, PROFILE = 1, HISTORY = 2, CHARTS = 3, MUSIC = 4,
			SETTINGS = 5, ABOUT = 6, FAQ = 7, MORE_APPS = 8;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * One model per drawer string, in array order; this list also backs the adapter.
	 */
	private List<HomePageDrawerModel> drawerItems = new ArrayList<HomePageDrawerModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.homeDrawerList);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		for (String name : getResources().getStringArray(R.array.HomeDrawerArray))
			drawerItems.add(new HomePageDrawerModel(name));
		mDrawerList.setAdapter(new DrawerArrayAdapter(this, drawerItems));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Skipped on recreation, so the fragment restored by the fragment manager is not replaced
		// by a new Home.
		if (savedInstanceState == null)
			selectItem(HOME);
	}

	/**
	 * Shows the section at the drawer position, or starts the activity of About, FAQ and More
	 * Apps, and closes the drawer.
	 */
	private void selectItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case HOME:
			fragment = new HomeFragment();
			break;
		case PROFILE:
			fragment = new HomeProfileFragment();
			break;
		case HISTORY:
			fragment = new HomeHistoryFragment();
			break;
		case CHARTS:
			fragment = new HomeChartsFragment();
			break;
		case MUSIC:
			fragment = new HomeMusicFragment();
			break;
		case SETTINGS:
			fragment = new HomeOptionsFragment();
			break;
		case ABOUT:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		case FAQ:
			startActivity(new Intent(this, FaqActivity.class));
			break;
		case MORE_APPS:
			startActivity(new Intent(this, MoreAppsActivity.class));
			break;
		}
		// Only fragment sections change the checked row and the title. For the activity entries
		// the previous section stays checked and titled.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.commit();
			mDrawerList.setItemChecked(position, true);
			getSupportActionBar().setTitle(drawerItems.get(position).name);
		} else
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Goes through selectItem just like a drawer click, so the row check, title and drawer close
	 * happen too.
	 */
	@Override
	public void onProfileClick() {
		selectItem(PROFILE);
	}

	@Override
	public void onChartsClick() {
		selectItem(CHARTS);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The app icon opens and closes the drawer; other items go to the shown fragment.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds each HomePageDrawerModel to a home_drawer_row with its icon and name.
	 */
	private static class DrawerArrayAdapter extends ArrayAdapter<HomePageDrawerModel> {
		private LayoutInflater inflater;

		public DrawerArrayAdapter(Context context, List<HomePageDrawerModel> items) {
			// The row layout and its R.id.name text field are given to the base adapter, but
			// getView below builds and fills the rows itself.
			super(context, R.layout.home_drawer_row, R.id.name, items);
			inflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and always rebound with this item's icon and name.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.home_drawer_row, null);
			HomePageDrawerModel item = getItem(position);
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.icon);
			((TextView) convertView.findViewById(R.id.name)).setText(item.name);
			return convertView;
		}
	}
}
