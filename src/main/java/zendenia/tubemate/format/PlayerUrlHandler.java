/*
 * Watches resource and page loads for video sources using pattern lists read from
 * SharedPreferences. loadPatterns fills those lists lazily on the first page start or resource
 * check. onResourceLoad then reports direct video files, host/path rule matches and get_video_info
 * ids to the host, or injects the video script for site-specific patterns. onPageFinished reports
 * a video file or schedules TitleScriptTask.
 */
package zendenia.tubemate.format;

import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebView;

import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class PlayerUrlHandler implements UrlHandler {
	final TubeWebViewClient client;
	private String[] ignoredHosts;
	private SharedPreferences prefs;
	private String[] hosts;
	private String[][] patternsByType;
	private String[][] hostPathRules;
	private String[] pageInfoPatterns;

	public PlayerUrlHandler(TubeWebViewClient client, SharedPreferences prefs) {
		this.client = client;
		this.hostPathRules = null;
		this.prefs = prefs;
	}

	@Override
	public final void onResourceLoad(WebView view, String url) {
		try {
			// Direct-file and host/path checks run only on KitKat and later; older versions get
			// only the checks below.
			if(client.modernWebView) {
				if(AppUtils.isVideoFile(url)) {
					if(!AppUtils.containsAny(ignoredHosts, url)) {
						client.host.onCheck(url);
					}
				} else if(hostPathRules!=null) {
					URL neturl = new URL(url);
					String host = neturl.getHost();
					String path = neturl.getPath();
					for(String[] rule : hostPathRules) {
						// A null half matches anything, and the first matching rule reports the
						// URL and ends the method, skipping every check below.
						if((rule[0]==null || host.contains(rule[0])) &&
							  (rule[1]==null || path.contains(rule[1]))) {
							client.host.onCheck(url); return;
						}
					}
				}
			}
			if(url.contains("youtube.com/get_video_info")) {
				String vid = AppUtils.getQueryParam(url, "video_id");
				if(vid==null) return;
				VideoInfo videoInfo = new VideoInfo(1, vid, null, null);
				client.host.onItem(videoInfo);
			} else {
				int siteId = SiteCatalog.siteIdFromUrl(url, true);
				if (patternsByType == null) { loadPatterns(); }
				if(patternsByType[siteId]!=null) {
					String[] patterns = patternsByType[siteId];
					for(String pat : patterns)
						if(url.contains(pat)) {
							client.injectVideoScript(view);
							break;
						}
				}
			}
			if(AppUtils.containsAny(pageInfoPatterns, url)) client.host.onReset();
		} catch(MalformedURLException e) { }
	}

	@Override
	public final String rewriteUrl(WebView view, String url) {
		return null;
	}

	@Override public final void onPageFinished(WebView webView, String url) {
		if(!AppUtils.containsAny(hosts, url)) {
			// Other pages get TitleScriptTask one second later, on a Handler bound to the calling
			// thread.
			if(AppUtils.isVideoFile(url)) client.host.onCheck(url);
			else new Handler().postDelayed(new TitleScriptTask(this, webView), 1000);
		}
	}

	@Override public final void onPageStarted(String url) {
		if (patternsByType == null) { loadPatterns(); }
	}
	private void loadPatterns() {
		patternsByType = new String[SiteCatalog.SITES.length][];
		// Comma-separated "siteId:pattern[:pattern]" entries; e.g. "8:a:b" maps site 8 to
		// {"a","b"}, and a trailing colon adds no empty pattern because split drops trailing empty
		// strings.
		String patterna = prefs.getString("vp.vpuc", "8:playlog/startPlay:,10:letv.com/pl/?ac=play");
		String[] patternp = patterna.split(",");
		for(int i=0; i<patternp.length; i++)
			try {
				int sep = patternp[i].indexOf(':');
				int siteid = Integer.parseInt(patternp[i].substring(0,sep));
				// Ids past the end of SITES are skipped; an entry with no colon, a non-numeric id
				// or a negative id throws and is skipped by the catch.
				if(siteid>SiteCatalog.SITES.length-1) continue;
				String[] items = patternp[i].substring(sep+1).split(":");
				patternsByType[siteid] = items;
			} catch (Exception e) { }
		String hlist = prefs.getString("vp.xh5ph", "m.pandora.tv");
		hosts = hlist.split(",");
		// Entries are "host:path"; e.g. "x:" gives host x with no path, ":y" any host with path y,
		// and "z" without a colon becomes path z for any host.
		String plist = prefs.getString("vp.vuck", "video.m.rmcnmv.naver.com:,videofarm.daum:MobileVideo.action,mgoon:/play/video,:play.gom");
		patternp = plist.split(",");
		hostPathRules = new String[patternp.length][2];
		for(int i=0; i<patternp.length; i++) {
			int sep = patternp[i].indexOf(':');
			hostPathRules[i][0] = (sep>0) ? patternp[i].substring(0, sep) : null;
			hostPathRules[i][1] = (sep+1 < patternp[i].length()) ? patternp[i].substring(sep+1) : null;
		}
		String dnph = prefs.getString("p.dnphlk", "letv-gug");
		ignoredHosts = dnph.split(",");
		String npu = prefs.getString("p.npu", "letv.com/api/pageInfo");
		pageInfoPatterns = npu.split(",");
	}
}
