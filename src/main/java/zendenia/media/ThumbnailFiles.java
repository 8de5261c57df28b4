package zendenia.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import zendenia.file.FileUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Thumbnails taken from the video files themselves.
 */
public final class ThumbnailFiles {

	/**
	 * A frame of the video, also saved as a JPEG at thumbPath. Null when no frame can be had.
	 */
	public static Bitmap loadBitmap(Context context, String video, String thumbPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video);
			bitmap = retriever.getFrameAtTime();
		} catch (Exception e) {
			bitmap = null;
		} finally {
			try { retriever.release(); } catch (Exception e) {}
		}
		if (bitmap != null && thumbPath != null) {
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(FileUtils.createFile(thumbPath)));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} catch (Exception e) {
			} finally {
				try { if (out != null) out.close(); } catch (Exception e) {}
			}
		}
		return bitmap;
	}
}
