package zendenia.tubemate.slide;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Client of the release-notes page on the welcome screen. The close button shows once the page is
 * loaded; a page that fails to load is skipped and routing goes on.
 */
final class ReleaseNotesClient extends WebViewClient
{
	@Override
	public void onPageFinished(WebView view, String url)
	{
		closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		view.stopLoading();
		main.routeOnStart(false);
	}

	ReleaseNotesClient(Main main, Button closeButton, WebView webView)
	{
		this.main = main;
		this.closeButton = closeButton;
	}

	final Main main;
	private final Button closeButton;
}
