/*
 * Shows the list wait dialog on behalf of LoadListThread, posted to the UI thread while the list
 * loads.
 */
package zendenia.tubemate.slide;

final class ShowWaitRunnable implements Runnable
{
	@Override
	public final void run()
	{
		parent.mate.showProgressDialog(parent.mate.getString(R.string.dnlist_wait_init), false, false);
	}

	ShowWaitRunnable(LoadListThread listThread)
	{
		parent = listThread;
	}
	
	final LoadListThread parent;
}
