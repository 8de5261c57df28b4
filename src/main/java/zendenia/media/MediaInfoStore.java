package zendenia.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import zendenia.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reads and writes the title, album and artist tags (ID3) of MP3 files and hands files to the
 * media scanner.
 */
public final class MediaInfoStore {

	/**
	 * The file's tags, ID3v2 before ID3v1. Null when the file has no tags or is not an MP3.
	 */
	public static FileInfo read(Context context, String path) {
		try {
			Mp3File mp3 = new Mp3File(path);
			if (mp3.hasId3v2Tag()) {
				ID3v2 tag = mp3.getId3v2Tag();
				return new FileInfo(tag.getTitle(), tag.getAlbum(), tag.getArtist());
			}
			if (mp3.hasId3v1Tag()) {
				ID3v1 tag = mp3.getId3v1Tag();
				return new FileInfo(tag.getTitle(), tag.getAlbum(), tag.getArtist());
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Puts info into the file's ID3v2 tag (and its ID3v1 tag if it has one), rewrites the file and
	 * scans it. Failures are logged; the file is then left as it was.
	 */
	public static void write(Context context, String path, FileInfo info) {
		if (info == null) {
			return;
		}
		File temp = new File(path + ".tag.tmp");
		try {
			Mp3File mp3 = new Mp3File(path);
			ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
			tag.setTitle(info.title);
			tag.setAlbum(info.album);
			tag.setArtist(info.artist);
			mp3.setId3v2Tag(tag);
			if (mp3.hasId3v1Tag()) {
				ID3v1 old = mp3.getId3v1Tag();
				old.setTitle(info.title);
				old.setAlbum(info.album);
				old.setArtist(info.artist);
			}
			// mp3agic can't save over its source, so the tagged copy replaces the file afterwards
			mp3.save(temp.getPath());
			if (!temp.renameTo(new File(path))) {
				throw new IOException("Cannot replace " + path);
			}
		} catch (Exception e) {
			temp.delete();
			AppUtils.logError(e);
			return;
		}
		scanFile(context, path);
	}

	/**
	 * Asks the media scanner to (re)read the file.
	 */
	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
