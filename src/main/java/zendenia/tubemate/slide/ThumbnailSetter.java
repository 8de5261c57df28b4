/*
 * Runs on the UI thread to put the loaded bitmap into the dialog's image view, or the app icon
 * when it is null; if the dialog was dismissed meanwhile, its reference is null and nothing
 * happens.
 */
package zendenia.tubemate.slide;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ThumbnailSetter implements Runnable {
    final ThumbnailLoader owner;
    private final Bitmap bitmap;

    ThumbnailSetter(final ThumbnailLoader thumbnailLoader, final Bitmap bitmap) {
        owner = thumbnailLoader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (owner.owner.holder.dialog != null) {
            final ImageView imageView = (ImageView) owner.owner.holder.dialog.findViewById(R.id.list_image);
            if (bitmap == null) {
                imageView.setImageResource(R.drawable.tubemate);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
