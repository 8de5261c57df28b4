/*
 * Posted with a delay to show help overlays chosen by a site code and the platform API level; code
 * 5 on an API level above GINGERBREAD_MR1 and below KITKAT passes both checks, so both overlays
 * are requested.
 */
package zendenia.tubemate.slide;

import android.os.Build;

final class HelpOverlayRunnable implements Runnable {
    final UrlBarController owner;
    private final int helpCode;

    HelpOverlayRunnable(final UrlBarController urlBarController, final int helpCode) {
        owner = urlBarController;
        this.helpCode = helpCode;
    }

    @Override
    public final void run() {
        if (helpCode == 5 && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            owner.mate.helpOverlay.show(R.layout.help_6_vimeo);
        }
        // Code 0 and every code above 3 qualify here, so code 5 is counted too.
        if ((helpCode == 0 || helpCode > 3) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            owner.mate.helpOverlay.show(R.layout.help_5_html5);
        }
    }
}
