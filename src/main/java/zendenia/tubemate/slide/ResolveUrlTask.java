/*
 * Resolves a URL into a VideoInfo on the UI thread and starts analysis; onLog posts it. Nothing is
 * analyzed when the activity is destroyed, the resolver returns null or the result has no videoId.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.VideoInfo;

final class ResolveUrlTask implements Runnable {
	final WebCallbacks owner;
	private final String url;
	ResolveUrlTask(WebCallbacks owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		if (!this.owner.mate.destroyed) {
			VideoInfo info = this.owner.mate.linkResolver.createItem(url);
			if ((info != null) && (info.videoId != null)) {
				this.owner.mate.analyzeVideo(info);
			}
		}
	}
}
