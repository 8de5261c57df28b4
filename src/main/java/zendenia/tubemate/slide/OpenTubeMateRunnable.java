package zendenia.tubemate.slide;

/**
 * Posted by Main when the launch asks for TubeMate directly: opens it with the same intent.
 */
final class OpenTubeMateRunnable implements Runnable
{
	@Override
	public final void run()
	{
		main.openTubeMate();
	}

	OpenTubeMateRunnable(Main main)
	{
		this.main = main;
	}

	final Main main;
}
