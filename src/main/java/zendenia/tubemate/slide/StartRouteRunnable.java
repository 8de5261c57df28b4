package zendenia.tubemate.slide;

/**
 * Posted by Main one second after the welcome page is up: asks for the terms of use.
 */
final class StartRouteRunnable implements Runnable
{
	@Override
	public final void run()
	{
		main.showTermsDialog();
	}

	StartRouteRunnable(Main main)
	{
		this.main = main;
	}

	final Main main;
}
