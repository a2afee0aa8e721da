/*
 * Holds a saved song's name, path and id, all set by the constructor.
 */
package app.pedometer.models;

public class MusicSaveModel {
	public int songId;
	public String songName;
	public String path;
	
	public MusicSaveModel(String s_name, String path, int id){
		this.songName = s_name;
		this.path = path;
		this.songId = id;
	}
}
