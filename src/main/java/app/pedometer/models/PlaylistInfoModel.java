package app.pedometer.models;

public class PlaylistInfoModel {
	/**
	 * -1 until a real playlist id is assigned.
	 */
	public int playlistId = -1;
	
	/** Name of the item. */
	public String playlistName = "";
	public long songNum = 0;
	
	/**
	 * Backs isChecked and setChecked.
	 */
	private boolean isSelecter = false;
	
	/**
	 * Check if the item is checked
	 */
	public boolean isChecked() {
		return isSelecter;
	}
	
	/**
	 * Set the item to be checked or not
	 * @param checked - if checked, then item will be checked
	 */
	public void setChecked(boolean checked) {
		isSelecter = checked;
	}
}
