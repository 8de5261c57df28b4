package zendenia.tubemate.webbridge;

import android.webkit.JavascriptInterface;

/**
 * Forwards calls from JavaScript to a JavaScriptListener, passing the arguments along.
 */
public final class JsCallbackRelay
{
	private JavaScriptListener listener;

	public JsCallbackRelay( JavaScriptListener listener )
	{
		this.listener = listener;
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void dispatchJavaScript( int ident, String[] args )
	{
		listener.onJavaScript(ident, args);
	}
}
