/*
 * Turns page script dialogs into native AlertDialogs and passes page load progress to a listener.
 * Alerts, confirms and leave-page prompts are shown natively only while a title provider is set;
 * without one each handler returns false and WebView falls back to its default handling. Each
 * dialog hands the pending JsResult to small listener classes that confirm or cancel it, so every
 * way out of the dialog answers the page. ExtendedWebView.destroy calls reset to drop the
 * listener, provider and activity.
 */
package zendenia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

	/**
	 * Receives progress as onItemClick(view, progress); while it is null, the inherited
	 * WebChromeClient handling runs instead.
	 */
	protected ItemClickListener progressListener;

	private LabelProvider titleProvider;

	protected Activity activity;

	public void reset() {
		progressListener = null;
		titleProvider = null;
		activity = null;
	}

	public ChromeClient(Activity activity) {
		this.activity = activity;
	}

	public final void setProgressListener(ItemClickListener progressListener) {
		this.progressListener = progressListener;
	}

	public final void setTitleProvider(LabelProvider titleProvider) {
		this.titleProvider = titleProvider;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progressListener != null)
			progressListener.onItemClick(view, progress);
		else
			super.onProgressChanged(view, progress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// OK confirms the result and dismissing cancels it; returning true tells WebView the
		// dialog is handled here, so one of those listeners must answer the result.
		if (titleProvider != null)
			new AlertDialog.Builder(activity)
					.setTitle(titleProvider.getLabel())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertOkListener(this, result)).setCancelable(true)
					.setOnCancelListener(new ConfirmDismissListener(this, result))
					.show();
		else
			return false;
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		// OK makes the page's confirm() return true, while Cancel and dismissal make it return
		// false.
		if (titleProvider != null) {
			new AlertDialog.Builder(activity)
					.setTitle(titleProvider.getLabel())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new ConfirmOkListener(this, result))
					.setNegativeButton(android.R.string.cancel,
							new ConfirmCancelListener(this, result))
					.setOnCancelListener(new ConfirmDismissListener(this, result))
					.setCancelable(true).show();
		} else {
			return false;
		}
		return true;

	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Prompts get no native dialog; with a provider set the inherited handler decides,
		// otherwise false leaves the prompt to WebView.
		return titleProvider != null ? super.onJsPrompt(view, url, message,
				defaultValue, result) : false;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		if (titleProvider != null) {
			// The OK button lets the page unload; Cancel and dismissal keep it.
			new AlertDialog.Builder(activity)
					.setTitle(titleProvider.getLabel())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new UnloadOkListener(this, result))
					.setNegativeButton(android.R.string.cancel,
							new UnloadCancelListener(this, result))
					.setOnCancelListener(new ConfirmDismissListener(this, result)).show();
		} else
			return false;
		return true;
	}

}
