package zendenia.tubemate.slide;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Close button of the release notes: stops the page and goes on to the wizard or the main screen.
 */
final class ReleaseNotesCloseListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		webView.stopLoading();
		closeButton.setEnabled(false);
		main.routeOnStart(false);
	}

	ReleaseNotesCloseListener(Main main, WebView webView, Button closeButton)
	{
		this.main = main;
		this.webView = webView;
		this.closeButton = closeButton;
	}

	final Main main;
	private final WebView webView;
	private final Button closeButton;
}
