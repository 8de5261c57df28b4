package zendenia.tubemate.webbridge;

/** Defines a listener that can receive arguments from a js callback. */
public interface JavaScriptListener
{
	void onJavaScript( int ident, String[] args );
}
