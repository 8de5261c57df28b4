package zendenia.tubemate.webbridge;

import zendenia.util.AppUtils;

final class ArrayResultTask implements Runnable
{
	final JsBridge owner;
	private final String[] urls;
	private final String scriptName;

	ArrayResultTask( JsBridge owner, String[] urls, String scriptName )
	{
		this.owner = owner;
		this.urls = urls;
		this.scriptName = scriptName;
	}

	public final void run( )
	{
		if( owner.handler == null ) return;
		String url = "[";
		boolean ok;
		for( int i = 0; i < urls.length; i++ )
		{
			ok = AppUtils.isPackageInstalled(owner.context, urls[i]);
			url = String.format("%s%s, ", url, ok ? 1 : 0);
		}
		url = String.format("%s]", url);
		owner.webView.loadUrl(String.format("javascript:%s(%s)", scriptName, url));
	}
}
