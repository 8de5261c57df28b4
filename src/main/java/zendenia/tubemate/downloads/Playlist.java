/*
 * Named song list whose type code picks its icon: 0 audio, 1 video, any other value the add icon.
 * Equality compares titles only.
 */
package zendenia.tubemate.downloads;

import zendenia.tubemate.slide.R;

import java.util.ArrayList;

public final class Playlist {
	public String title;
	public int type;
	public ArrayList<PlaylistItem> songs;

	/**
	 * Leaves songs null, so addSong throws NullPointerException until songs is assigned.
	 */
	public Playlist(String name) {
		this.title = name;
	}
	
	public Playlist() {
		this.songs = new ArrayList();
	}
	public Playlist(String name, int type) {
		this.songs = new ArrayList();
		this.title = name;
		this.type = type;
	}
	public Playlist(String name, ArrayList items, int type) {
		this.songs = items;
		this.title = name;
		this.type = type;
	}

	public final int iconResId() {
		int resId;
		switch(type) {
		case 0: resId = R.drawable.ic_playlist_audio; break; // audio playlist
		case 1: resId = R.drawable.ic_playlist_video; break; // video playlist
		default: resId = R.drawable.ic_menu_add; break;
		}
		return resId;
	}
	
	public final void addSong(PlaylistItem item) {
		songs.add(item);
	}

	/**
	 * Two playlists are equal only when both titles are non-null and equal; a null title makes a
	 * playlist unequal even to itself.
	 */
	@Override public final boolean equals(Object obj) {	
		return obj instanceof Playlist
				&& ((Playlist)obj).title != null
				&& ((Playlist)obj).title.equals(title);
	}
}
