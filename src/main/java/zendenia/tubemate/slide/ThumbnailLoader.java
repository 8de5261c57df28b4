/*
 * Background thread that loads the selected video's thumbnail: a cached JPEG named by the video id
 * in the thumbnail directory is used when present, otherwise the image is downloaded. The result
 * is handed to the UI thread through ThumbnailSetter.
 */
package zendenia.tubemate.slide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import zendenia.tubemate.downloads.DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

final class ThumbnailLoader extends Thread {
    final ResolutionDialogSetup owner;

    ThumbnailLoader(final ResolutionDialogSetup resolutionDialogSetup) {
        owner = resolutionDialogSetup;
    }

    @Override
    public final void run() {
        if (!owner.holder.tubeMate.destroyed && owner.holder.selectedPlaylist != null) {
            final File file = new File(String.format("%s/%s.jpg", DownloadItem.thumbnailDir, owner.holder.selectedPlaylist.videoId));
            Bitmap bitmap = null;
            try {
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } else {
                    final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(owner.holder.selectedPlaylist.getThumbnailUrl()).openConnection();
                    // Read through a 10240-byte buffer; the stream is closed after decodeStream
                    // returns.
                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 10240);
                    bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    bufferedInputStream.close();
                }
            } catch (Exception ex) {
            }
            // A failed read, download or decode leaves bitmap null, which is still posted; the
            // setter then shows the app icon.
            owner.holder.tubeMate.runOnUiThread(new ThumbnailSetter(this, bitmap));
        }
    }
}
