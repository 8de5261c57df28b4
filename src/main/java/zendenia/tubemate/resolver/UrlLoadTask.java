/*
 * Loads the stored address into the extractor's web view if that view still exists, and ignores
 * any exception.
 */
package zendenia.tubemate.resolver;

final class UrlLoadTask implements Runnable
{
	final YoutubeExtractor owner;
	private final String url;

	UrlLoadTask( YoutubeExtractor owner, String url )
	{
		this.owner = owner;
		this.url = url;
	}

	public final void run( )
	{
		try
		{
			if( owner.webView != null ) owner.webView.loadUrl(url);
		}
		catch( Exception x ) { }
	}
}
