package zendenia.tubemate.format;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Stops the embedded player and hands the path, possibly null, to the host.
 */
final class FullscreenHideTask implements Runnable {
	final FullscreenChromeClient owner;
	private final View view;
	private final String path;
	private final WebChromeClient.CustomViewCallback callback;

	FullscreenHideTask(FullscreenChromeClient owner, View view, String path, WebChromeClient.CustomViewCallback callback) {
		this.owner = owner;
		this.view = view;
		this.path = path;
		this.callback = callback;
	}
	@Override public final void run() {
		try {
			// A view that is not a FrameLayout has no player to stop; the host call and the hide
			// still follow.
			View ffc = view instanceof FrameLayout ? ((FrameLayout)view).getFocusedChild() : null;
			if(ffc instanceof VideoView) {
				((VideoView)ffc).stopPlayback();
			}
			owner.host.onCheck(path);
			// Fullscreen is dismissed 500 ms after the host is notified.
			owner.handler.postDelayed(new CustomViewHideTask(this, callback), 500);
		} catch(Exception e) { }
	}
}
