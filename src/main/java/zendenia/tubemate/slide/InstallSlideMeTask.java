/*
 * Loads the URL stored under the "s.slide" preference, or a built-in default, in the main web
 * view; onError runs it after the install prompt is confirmed.
 */
package zendenia.tubemate.slide;

final class InstallSlideMeTask implements Runnable {
	final WebCallbacks owner;
	InstallSlideMeTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.mate.loadPage(owner.mate.prefs.getString("s.slide",
				"http://slideme.org/sam6.apk?adl=YOUR_SLIDEME_ID"));
	}
}
