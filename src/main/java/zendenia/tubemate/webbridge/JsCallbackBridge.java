/*
 * Lets JavaScript call a(ident, args), which passes both straight to the listener given at
 * construction.
 */
package zendenia.tubemate.webbridge;

import android.webkit.JavascriptInterface;

public final class JsCallbackBridge
{
	private JavaScriptListener listener;

	public JsCallbackBridge( JavaScriptListener listener )
	{
		this.listener = listener;
	}

	@SuppressWarnings( "unused" )
	@JavascriptInterface
	public final void a( int ident, String[] args )
	{
		listener.onJavaScript(ident, args);
	}
}
