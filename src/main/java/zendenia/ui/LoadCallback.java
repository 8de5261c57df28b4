package zendenia.ui;

import android.graphics.Bitmap;

/**
 * This interface will be called from the background load
 * to notify the UI of a load or error.
 */
public interface LoadCallback {

    // called on the UI thread in case of failure
    void onFailure();

    // called on the UI thread in case of load
    void onLoaded(Bitmap pic);

}
