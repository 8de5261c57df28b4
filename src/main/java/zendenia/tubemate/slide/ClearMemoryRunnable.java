/*
 * When the activity is not resumed and has a web view, this blanks the page and calls the view's
 * freeMemory by name.
 */
package zendenia.tubemate.slide;

import zendenia.util.CompatUtils;

final class ClearMemoryRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (mate.resumed != true && mate.webView != null)
		{
			mate.loadPage("about:blank");
			try
			{
				// Any exception from the by-name call is caught and printed, so the page stays
				// blank either way.
				CompatUtils.invokeNoArgs(mate.webView, "freeMemory");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	ClearMemoryRunnable(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}

	final TubeMate mate;
}
