/*
 * Loads the download list off the UI thread, posting a wait dialog when none is showing. On a
 * first run (l_init_list unset) it prepares, sorts and saves the items, then sets the flag. It
 * then gives the list to the adapter, registers the activity as a listener and marks it
 * initialized.
 */
package zendenia.tubemate.slide;

import java.util.ArrayList;
import java.util.Collections;

import zendenia.tubemate.downloads.EntryComparator;

final class LoadListThread extends Thread
{
	@Override
	public final void run()
	{
		if (!mate.destroyed)
		{
			if (mate.downloadService != null)
			{
				boolean reload = false;
				if (mate.progressDialog == null)
				{
					mate.runOnUiThread(new ShowWaitRunnable(this));
					reload = true;
				}
				ArrayList downloadItems = mate.downloadService.getItems();
				if (!mate.destroyed)
				{
					// destroyed is checked between the slow steps, so a closing activity stops
					// before saving or setting the flag.
					if (mate.prefs.getBoolean("l_init_list", false) == false)
					{
						mate.downloadService.prepareItems();
						Collections.sort(downloadItems, new EntryComparator());
						if (mate.destroyed)
							return;
						mate.downloadService.saveItems();
						if (mate.destroyed)
							return;
						mate.prefs.edit().putBoolean("l_init_list", true).commit();
						System.gc();
					}
					// Only a dialog this thread posted is dismissed here.
					if (reload)
						mate.dismissProgressDialog();
					mate.itemAdapter.setItems(downloadItems);
					mate.downloadService.addListener(mate);
					mate.initialized = true;
				}
			}
		}
	}

	LoadListThread(TubeMate tubeMate)
	{
		super();
		mate = tubeMate;
	}

	final TubeMate mate;
}
