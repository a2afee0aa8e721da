/*
 * Holds an icon resource id, title and description for a listed app; the no-argument constructor
 * leaves all of them unset.
 */
package app.pedometer.models;

public class MoreAppsModel {
	public String title, description;
	public int icon;

	public MoreAppsModel() {
	}

	public MoreAppsModel(int icon, String title, String desc) {
		this.icon = icon;
		this.title = title;
		description = desc;
	}
}
