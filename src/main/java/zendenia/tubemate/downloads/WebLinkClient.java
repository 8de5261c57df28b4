/*
 * Handles links opened inside the ad WebView. If the ad source is "D", http links open in the
 * activity's main WebView; any other link goes to an outside app. Clicks are reported through the
 * activity's tracker when one exists. With a campaign set, a record is put in front of a stored
 * preference string.
 */
package zendenia.tubemate.downloads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebLinkClient extends WebViewClient {

	final DownloadListAdapter adapter;

	WebLinkClient(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any failure is ignored, including having no app to open the link.
		try {
			// 광고 출처가 "D"인 http 링크는 메인 화면에 출력하고, 나머지는 외부 앱으로 연다.
			if (url.startsWith("http") && "D".equals(adapter.adSource))
				adapter.activity.webView.loadUrl(url);
			else
				adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			if (adapter.activity.tracker != null)
				adapter.activity.tracker.trackAction(adapter.adTag, "click");
			if (adapter.adCampaign != null) {
				// For example, tag t and campaign c at minute 120 since the epoch give "t:c:120;"
				// followed by the earlier records.
				String statistics = String.format("%s:%s:%d;%s",
						adapter.adTag, adapter.adCampaign,
						System.currentTimeMillis() / 60000,
						adapter.prefs.getString("l_check_ad_install", ""));
				adapter.prefs.edit()
						.putString("l_check_ad_install", statistics).commit();
			}
		} catch (Exception e) {
		}
		// Returning true stops the ad WebView from loading the URL itself.
		return true;
	}

}
