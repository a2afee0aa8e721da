/*
 * Pairs a drawer entry's name with an icon resource taken from a fixed table of seven exact names;
 * any other name, including a different case or spacing, gets general_icon_blue.
 */
package app.pedometer.models;

import app.pedometer.R;

import java.util.HashMap;

public class HomePageDrawerModel {
	public String name;
	public int icon;

	public HomePageDrawerModel(String name){
		this.name = "";
		this.name = name;
		this.icon = this.getIconByName(this.name);
	}

	/**
	 * The table is rebuilt on every call.
	 */
	private int getIconByName(String name){
		HashMap<String,Integer> dic = new HashMap<String, Integer>();
		dic.put("Home", R.drawable.home_drawer);
		dic.put("My Profile", R.drawable.profile_drawer);
		dic.put("History", R.drawable.history_drawer);
		dic.put("Charts", R.drawable.graph_drawer);
		dic.put("Music", R.drawable.music_drawer);
		dic.put("Settings", R.drawable.options_drawer);
		dic.put("About", R.drawable.about_drawer);
		int iconToReturn=R.drawable.general_icon_blue;
		if(dic.containsKey(name))
			iconToReturn = dic.get(name);
		return iconToReturn;
	}
}
