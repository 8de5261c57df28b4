/*
 * Writes the download list to the given path off the UI thread. It then dismisses the progress
 * dialog, even when no service is bound.
 */
package zendenia.tubemate.slide;

final class SaveListThread extends Thread
{
	@Override
	public final void run()
	{
		if (mate.downloadService != null)
			mate.downloadService.saveList(path, true);
		mate.dismissProgressDialog();
	}

	SaveListThread(TubeMate tubeMate, String path)
	{
		super();
		this.mate = tubeMate;
		this.path = path;
	}
	
	final TubeMate mate;
	private final String path;
}
