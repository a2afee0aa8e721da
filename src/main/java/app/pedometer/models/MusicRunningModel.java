/*
 * Holds a song name and path; position is not set by the constructor and starts at 0.
 */
package app.pedometer.models;

public class MusicRunningModel {
	public int position;
	public String songName;
	public String path;
	public MusicRunningModel(String s_name, String path){
		this.songName = s_name;
		this.path = path;
	}
}
