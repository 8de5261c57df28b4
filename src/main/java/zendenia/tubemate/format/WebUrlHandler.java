/*
 * Reacts to WebView events for the owning TubeWebViewClient. Resource loads whose "tube.com/"
 * match sits near the start are filtered by path and reported as progress. They are then checked
 * for a change of video or playlist id, which is passed to owner.host as onFinished(false) or
 * onReset. rewriteUrl sends special schemes to the host and may rewrite certain http URLs through
 * YoutubeExtractor.toDesktopUrl. videoId holds the last reported id, and onPageStarted clears it
 * so the next check reports again.
 */
package zendenia.tubemate.format;

import android.os.Build;
import android.webkit.WebView;

import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.resolver.YoutubeExtractor;
import zendenia.util.AppUtils;

public final class WebUrlHandler implements UrlHandler
{
    final TubeWebViewClient owner;
    String videoId;

    public WebUrlHandler(TubeWebViewClient _owner)
    {
        owner = _owner;
    }

    @Override
    public void onResourceLoad(WebView webView, String url)
    {
        int tubeIdx = url.indexOf("tube.com/");
        // A match before index 20 counts as the host, and tubeIdx then points at the path; for
        // example, a match at 12 makes the path checks start at 21.
        if (tubeIdx != -1 && tubeIdx < 20) {
            tubeIdx += 9;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && url.startsWith("gen_204", tubeIdx)) {
                webView.reload();
                return;
            }
            // These request paths stop here, before any progress report or id check.
            if (url.startsWith("guide_ajax", tubeIdx) ||
                url.startsWith("results", tubeIdx) ||
                url.startsWith("_get", tubeIdx) ||
                url.startsWith("feed", tubeIdx) ||
                url.startsWith("related", tubeIdx)
                    )
                return;

            if (owner.host != null)
                owner.host.onProgress(url, tubeIdx);

            checkPageUrl(webView, url, tubeIdx);

            if (url.startsWith("user_watch", tubeIdx)) {
                if (AppSettings.autoCheckEnabled)
                    AnalyticsTracker.logError("yt.watch", null);
                if (owner.modernWebView && owner.host != null)
                    owner.host.onFinished(true);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO && url.startsWith("s?", tubeIdx)) {
                url = String.format(SiteCatalog.getSiteUrl(1, 3, AppUtils.getQueryParam(url, "docid")));
                if (owner.host != null)
                    owner.host.onLog(url);
            } else {
                if (url.contains("?action=playback") || url.startsWith("rtsp")) {
                    if (owner.host != null)
                        owner.host.onLog(url);
                }
            }
        }
    }

    /**
     * Prefers a v parameter from the page URL over the resource URL and notifies only when the id
     * changes. A playlist or course path always notifies, and otherwise a previously seen id
     * triggers onReset. Nothing happens while the page URL is null.
     */
    private void checkPageUrl(WebView webView, String url, int tubeIdx) {
        String pageUrl = webView.getUrl();
        if (pageUrl != null) {
            if (AppSettings.autoCheckEnabled)
                AnalyticsTracker.logError("url", pageUrl);
            if (pageUrl.contains("v=") || url.contains("v=")) {
                String nextVideo = AppUtils.getQueryParam(pageUrl, "v");
                if (nextVideo == null)
                    nextVideo = AppUtils.getQueryParam(url, "v");
                if (nextVideo != null && !nextVideo.equals(videoId)) {
                    videoId = nextVideo;
                    owner.host.onFinished(false);
                }
            }
            else if (url.startsWith("playlist", tubeIdx) || url.startsWith("course", tubeIdx)) {
                videoId = AppUtils.getQueryParam(url, "list");
                owner.host.onFinished(false);
            }
            else if (videoId != null) {
                owner.host.onReset();
                videoId = null;
            }
        }
    }

    @Override
    public String rewriteUrl(WebView webview, String url)
    {
        // Returning null leaves loading to the WebView in every case except the desktop rewrite.
        // An rtsp link logs the page URL rather than itself, "sam" URLs are ignored, and tubemate:
        // or non-http schemes go to host.onError.
        if (url.startsWith("vnd.youtube:")) {
            owner.host.onLog(url);
        }
        else if (url.startsWith("rtsp")) {
            owner.host.onLog(webview.getUrl());
        }
        else if (!url.startsWith("sam")) {
            if (!url.startsWith("tubemate:") && url.startsWith("http")) {
                // The rewrite happens only while owner.lastLoadTime is still ahead of the clock.
                if (owner.lastLoadTime > System.currentTimeMillis() && url.contains("//m.youtube.com"))
                    return YoutubeExtractor.toDesktopUrl(url);
            }
            else {
                owner.host.onError(url);
            }
        }
        return null;
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        // define tgetT(), which returns the page title without the " - YouTube" suffix
        webView.loadUrl("javascript:{function tgetT(){var t=document.title; if(t==null) return ''; var i=t.indexOf(' - YouTube'); return (i!=-1)?t.substring(0,i):t;}}");

        // For a URL with a scheme, the first '/' at or after index 10 ends the host, so i0 + 1 is
        // the path start used for the playlist check. With no slash, the check starts at 0.
        int i0 = url.indexOf("/", 10);
        checkPageUrl(webView, url, i0 + 1);
    }

    @Override
    public void onPageStarted(String s)
    {
        videoId = null;
    }
}
