package zendenia.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import zendenia.util.AppUtils;

import java.io.File;

/**
 * Reads and writes the title, album and artist tags of MP3 (ID3) and MP4 audio (.m4a) files and
 * hands files to the media scanner.
 */
public final class MediaInfoStore {

	/**
	 * The file's tags, for MP3 ID3v2 before ID3v1. Null when the file has no tags or is neither an
	 * MP3 nor an MP4 audio file.
	 */
	public static FileInfo read(Context context, String path) {
		try {
			Tag tag = AudioFileIO.read(new File(path)).getTag();
			if (tag != null) {
				return new FileInfo(tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ALBUM), tag.getFirst(FieldKey.ARTIST));
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Puts info into the file's tag (for MP3 its ID3v2 tag, and its ID3v1 tag if it has one),
	 * rewrites the file and scans it. Failures are logged; the file is then left as it was.
	 */
	public static void write(Context context, String path, FileInfo info) {
		if (info == null) {
			return;
		}
		try {
			AudioFile file = AudioFileIO.read(new File(path));
			if (file instanceof MP3File) {
				MP3File mp3 = (MP3File) file;
				if (!mp3.hasID3v2Tag()) {
					mp3.setID3v2Tag(new ID3v24Tag());
				}
				put(mp3.getID3v2Tag(), info);
				if (mp3.hasID3v1Tag()) {
					put(mp3.getID3v1Tag(), info);
				}
			} else {
				put(file.getTagOrCreateAndSetDefault(), info);
			}
			file.commit();
		} catch (Exception e) {
			AppUtils.logError(e);
			return;
		}
		scanFile(context, path);
	}

	private static void put(Tag tag, FileInfo info) throws Exception {
		put(tag, FieldKey.TITLE, info.title);
		put(tag, FieldKey.ALBUM, info.album);
		put(tag, FieldKey.ARTIST, info.artist);
	}

	/** A null or empty value removes the field. */
	private static void put(Tag tag, FieldKey key, String value) throws Exception {
		if (value == null || value.length() == 0) {
			tag.deleteField(key);
		} else {
			tag.setField(key, value);
		}
	}

	/**
	 * Asks the media scanner to (re)read the file.
	 */
	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
