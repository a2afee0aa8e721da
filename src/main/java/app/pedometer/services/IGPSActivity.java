/*
 * Callback contract GPS uses to deliver fixes and request settings.
 */
package app.pedometer.services;

public interface IGPSActivity {
	public void locationChanged(double longitude, double latitude);
	public void displayGPSSettingsDialog();
}
