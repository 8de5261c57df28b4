/*
 * Receives callbacks from the main activity's web view and tasks and turns them into actions on
 * TubeMate. It covers title progress and ad visibility while pages load, detection of video URLs
 * that feed the link resolver and analyzeVideo, special links, APK downloads and the
 * keep-screen-on timer. Most methods return early once mate.destroyed is set. Per instance,
 * cookiesSet limits the cookie rewrite to the first page finish, lastUrl skips repeats in onCheck
 * until onReset clears it, and scheduledClear marks the newest screen-flag reset task.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import zendenia.download.Downloader;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.ui.LabelProvider;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.ui.ItemClickListener;
import zendenia.tubemate.TaskListener;
import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

import java.io.File;

public final class WebCallbacks implements DownloadListener, LabelProvider,
		ItemClickListener, TaskListener {
	/**
	 * Each watchtime request replaces this value, so only the newest ScreenFlagResetTask can clear
	 * the screen flag.
	 */
	Runnable scheduledClear;
	final TubeMate mate;
	private boolean cookiesSet;
	private String lastUrl;

	public WebCallbacks(TubeMate mate) {
		this.mate = mate;
		this.cookiesSet = false;
	}

	@Override
	public final String getLabel() {
		return this.mate.getString(R.string.app_name);
	}

	@Override
	public final void onItemClick(View view, int progress) {
		if (!this.mate.destroyed) {
			// Progress below 100 hides a visible ad and shows the bar if it was hidden.
			this.mate.titleProgress.setProgress(progress);
			if (this.mate.titleProgress.getVisibility() == View.INVISIBLE) {
				this.mate.titleProgress.setVisibility(View.VISIBLE);
			}
			// At 100, an ad refresh is scheduled unless media is playing, the bar is hidden 300 ms
			// later and the view's touches are routed to the activity.
			if (progress == 100) {
				if (!this.mate.mediaPlayerManager.isPlaying()) {
					this.mate.adManager.scheduleRefresh(AppSettings.connectTimeoutMs);
				}
				this.mate.handler.postDelayed(new HideProgressTask(this), 300L);
				view.setOnTouchListener(this.mate);
			} else if (this.mate.adManager.isVisible()) {
				this.mate.adManager.setHidden(true);
			}
		}
	}

	@Override
	public final void onFinished(boolean success) {
		if (!this.mate.destroyed) {
			// The cached item is dropped whether or not loading succeeded.
			this.mate.linkResolver.cachedItem = null;
			this.mate.urlBar.refresh();
			this.mate.adManager.reset();
			if (success) {
				// When play-on-page is off, the analysis is reset between a pause and a resume of
				// the web view.
				if (!AppSettings.playOnPage) {
					CompatUtils.pauseWebView(this.mate.webView);
					this.mate.analyzeVideo(null);
					CompatUtils.resumeWebView(this.mate.webView);
				} else if (!this.mate.prefs.getBoolean("l_pop.c", false)) {
					this.mate.runOnUiThread(new PlayOnPageDialog(this));
				}
			}
		}
	}

	@Override
	public final void onReset() {
		if (!this.mate.destroyed) {
			this.mate.urlBar.clear();
			this.mate.linkResolver.cachedItem = null;
			this.lastUrl = null;
		}
	}

	@Override
	public final void onLog(String text) {
		// The text is treated as a URL and resolved on the UI thread.
		this.mate.runOnUiThread(new ResolveUrlTask(this, text));
	}

	@Override
	public final void onStart() {
		// Only the "kt" market build shows the exit prompt with the web error text.
		if ("kt".equals(AppSettings.marketName)) {
			this.mate.showExitPrompt(this.mate.getString(R.string.com_err_web));
		}
	}

	@Override
	public final void onError(String description) {
		try {
			Intent browserIntent;
			// The prefix is 9 characters long, so "tubemate:downloads" becomes "downloads" and
			// onMessage scrolls to page 1.
			if (description.startsWith("tubemate:")) {
				onMessage(description.substring(9));
			} else if (description.startsWith("sam")) {
				if (AppUtils.isPackageInstalled(mate, "com.slideme.sam.manager")) {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(description));
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					mate.startActivity(browserIntent);
				} else {
					mate.confirmThen(R.string.com_install_slideme, new InstallSlideMeTask(this));
				}
			} else {
				// Any other URI opens with ACTION_VIEW in a new task; a bad URI or a missing
				// handler throws, and the error is caught and logged.
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(description));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mate.startActivity(browserIntent);
			}
		} catch (Exception e) {
			AppUtils.logError(e);
		}
	}

	@Override
	public final void onWarning(String url) {
		if (!this.mate.destroyed) {
			// A resumed activity backs out of a page that finished as about:blank.
			if (this.mate.resumed && "about:blank".equals(url)) {
				this.mate.webView.goBack();
			}
			if (!this.cookiesSet && this.mate.prefs != null) {
				// Replaces the YouTube PREF cookie with fixed playback settings, once per instance
				if ("sk".equals(AppSettings.marketName)) {
					if (this.mate.prefs.getBoolean("sksm", true)) {
						// Only the "sk" market rewrites the cookie, and the "sksm" preference
						// chooses between the two values.
						this.mate
								.loadPage("javascript:document.cookie = 'PREF=; expires=Thu, 01 Jan 1970 00:00:01 GMT;';"
										+ "document.cookie='PREF=fms2=30000&fms1=30000&f1=50000000; path=/; domain=.youtube.com;';");
					} else {
						this.mate
								.loadPage("javascript:document.cookie = 'PREF=; expires=Thu, 01 Jan 1970 00:00:01 GMT;';"
										+ "document.cookie='PREF=fms2=10000&fms1=30000&f1=50000000; path=/; domain=.youtube.com;';");
					}
				}
				// The flag is set for every market, so the check above passes only on the first
				// page finish.
				this.cookiesSet = true;
			}
			if (AppSettings.autoCheckEnabled) {
				AnalyticsTracker.logError("onPageFinished", null);
			}
		}
	}

	@Override
	public final boolean onCheck(String url) {
		if (!this.mate.destroyed) {
			if ((url != null) && (this.mate.linkResolver != null)
					&& !this.mate.linkResolver.isAllowedUrl(url)) {
				if (url.equals(this.lastUrl)) {
					return true;
				}
				this.lastUrl = url;
				return onItem(new VideoInfo(0, url, null, this.mate.webView.getUrl()));
			} else if (url == null) {
				this.mate.handler.post(new ClearItemTask(this));
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onItem(VideoInfo info) {
		if (this.mate.destroyed) {
			return false;
		}
		// analyzeVideo runs right away, while the posted reload runs only when the handler reaches
		// it.
		this.mate.linkResolver.cachedItem = info;
		if (this.mate.urlBar != null) {
			this.mate.urlBar.refresh();
		}
		this.mate.handler.post(new ReloadPageTask(this));
		this.mate.analyzeVideo(this.mate.linkResolver.cachedItem);
		return true;
	}

	@Override
	public final void onMessage(String what) {
		// Only "downloads" and "preferences" are recognized; other values are ignored.
		if (what.equals("downloads")) {
			this.mate.scrollView.scrollToPage(1);
		} else if (what.equals("preferences")) {
			this.mate.startActivity(new Intent(this.mate, TubeMatePref.class));
		}
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimeType, long contentLength) {
		// A download counts as an APK by its MIME type or by a ".apk" ending, and URLs containing
		// "letv" are skipped.
		if (("application/vnd.android.package-archive".equals(mimeType))
				|| (url.endsWith(".apk"))) {
			if (!url.contains("letv")) {
				String fileName = new File(Downloader.fileNameFrom(url,
						contentDisposition)).getName();
				// A file named "app.apk" is saved as "<storageRoot>/Download/app.apk".
				String tempPath = String.format("%s/Download/%s",
						AppSettings.storageRoot, fileName);
				String title = String.format(
						this.mate.getString(R.string.com_apk_download),
						tempPath);
				this.mate.showProgressDialog(title, true, false);
				// The user agent goes into the constructor slot that ApkDownloadThread stores as
				// sourceUrl and passes to Downloader.create.
				new ApkDownloadThread(this, tempPath, userAgent, title, url).start();
			}
		}
	}

	@Override
	public final void onPause() {
		if (this.mate.adManager != null) {
			this.mate.adManager.setHidden(true);
		}
	}

	@Override
	public final void onProgress(String url, int step) {
		if (!this.mate.destroyed) {
			// step is the offset at which the prefix is tested; with step 1, "/stats?x" matches
			// "stats" and is ignored.
			if (url.startsWith("watchtime", step)) {
				if (this.mate.handler == null) {
					return;
				}
				// Keep the screen on; cleared a minute later unless rescheduled
				this.mate.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Earlier posted tasks are still queued, but they no longer match scheduledClear
				// and do nothing.
				this.scheduledClear = new ScreenFlagResetTask(this);
				this.mate.handler.postDelayed(this.scheduledClear, 60000L);
			} else if (!((url.startsWith("guide_ajax", step))
					|| (url.startsWith("stats", step)) || (url.startsWith(
						"ptracking", step)))) {
				// Requests other than guide_ajax, stats and ptracking hide the ad and schedule a
				// refresh when nothing is playing.
				if (!this.mate.mediaPlayerManager.isPlaying()) {
					this.mate.adManager.setHidden(true);
					this.mate.adManager
							.scheduleRefresh(AppSettings.connectTimeoutMs);
				}
			}
		}
	}

}
