/*
 * Loads the configured server host through the activity's loadPage when run.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.AppSettings;

final class LoadPageRunnable implements Runnable
{
	@Override
	public final void run()
	{
		mate.loadPage(AppSettings.serverHost);
	}

	LoadPageRunnable(TubeMate tubeMate)
	{
		this.mate = tubeMate;
	}
	
	final TubeMate mate;
}
