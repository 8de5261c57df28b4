/*
 * Checks whether each package name is installed and passes the page's callback a JS array with 1
 * or 0 for each package.
 */
package zendenia.tubemate.webbridge;

import zendenia.util.AppUtils;

final class ArrayResultTask implements Runnable
{
	final JsBridge owner;
	private final String[] packages;
	private final String scriptName;

	ArrayResultTask( JsBridge owner, String[] packages, String scriptName )
	{
		this.owner = owner;
		this.packages = packages;
		this.scriptName = scriptName;
	}

	public final void run( )
	{
		if( owner.handler == null ) return;
		String result = "[";
		boolean ok;
		for( int i = 0; i < packages.length; i++ )
		{
			ok = AppUtils.isPackageInstalled(owner.context, packages[i]);
			// Each entry is followed by ", ", so two packages give "[1, 0, ]", which JavaScript
			// reads as two elements; no packages give "[]".
			result = String.format("%s%s, ", result, ok ? 1 : 0);
		}
		result = String.format("%s]", result);
		owner.webView.loadUrl(String.format("javascript:%s(%s)", scriptName, result));
	}
}
