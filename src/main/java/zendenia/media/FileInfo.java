package zendenia.media;

/**
 * Title, album and artist of a media file (its tags). Any field may be null.
 */
public final class FileInfo {
	public String title;
	public String album;
	public String artist;

	public FileInfo(String title, String album, String artist) {
		this.title = title;
		this.album = album;
		this.artist = artist;
	}

	/**
	 * Equal when all three fields are equal; a missing tag (null) counts as an empty one.
	 */
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof FileInfo)) {
			return false;
		}
		FileInfo other = (FileInfo) o;
		return same(title, other.title) && same(album, other.album) && same(artist, other.artist);
	}

	@Override
	public final int hashCode() {
		return (title != null ? title.hashCode() : 0) * 31 * 31
				+ (album != null ? album.hashCode() : 0) * 31
				+ (artist != null ? artist.hashCode() : 0);
	}

	private static boolean same(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}
}
