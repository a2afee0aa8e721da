/*
 * Holds a song's id, name, album, artist and file path, all set by the constructor, which takes
 * the id last.
 */
package app.pedometer.models;

public class MusicModel {
	public int songId;
	public String songName;
	public String albumName;
	public String artistName;
	public String path;
	public MusicModel(String s_name, String a_name, String ar_name, String path, int id){
		this.songName = s_name;
		this.albumName = a_name;
		this.artistName = ar_name;
		this.path = path;
		this.songId = id;
}
}
