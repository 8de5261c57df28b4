/*
 * Schedules a DownloadQueue about once a second. Each pass drops running tasks that are no longer
 * active, then starts pending active tasks until runningTasks reaches
 * AppSettings.maxDownloadThreads, and pending tasks that are inactive are dropped unstarted. After
 * about ten seconds with no tasks it exits; if the service then has no client and
 * AppSettings.storageFlag is set, it saves state, destroys the service and ends the process.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.AppSettings;

import java.util.ArrayList;

public final class QueueWorker extends Thread
{
	@Override
	public final void run()
	{
		synchronized(this)
		{
			try
			{
				final ArrayList waste = new ArrayList();

				// leaves after about ten idle seconds without any task
				for (int dwellTime = 0; dwellTime < 10; dwellTime++)
				{
					while (owner.allTasks.size() > 0)
					{
						for (int y = 0; y < owner.runningTasks.size(); y++)
						{
							final DownloadTask active = owner.runningTasks.get(y);
							// A task that cleared active is collected and then removed from both
							// allTasks and runningTasks.
							if (!active.active)
							{
								waste.add(active);
							}
						}
						if (waste.size() > 0)
						{
							owner.allTasks.removeAll(waste);
							owner.runningTasks.removeAll(waste);
							waste.clear();
							System.gc();
						}
						int runningThreads = owner.runningTasks.size();
						while ((runningThreads < AppSettings.maxDownloadThreads) && (owner.pendingTasks.size() > 0))
						{
							final DownloadTask toStart = owner.pendingTasks.remove(0);
							if (toStart.active)
							{
								owner.runningTasks.add(toStart);
								toStart.start();
								runningThreads++;
							}
							else
							{
								owner.allTasks.remove(toStart);
							}
						}
						try
						{
							Thread.sleep(1000L);
						}
						catch (final InterruptedException e) {}
						// Any busy pass resets the idle count, so the ten seconds start only once
						// allTasks is empty.
						dwellTime = 0;
					}
					try
					{
						Thread.sleep(1000L);
					}
					catch (final InterruptedException e) {}
				}
				if (owner.service.client == null)
				{
					if (AppSettings.storageFlag)
					{
						// State is saved before onDestroy and exit, and a failed save does not
						// stop the shutdown.
						try { owner.service.saveState(); } catch (final Exception e) {}
						owner.service.onDestroy();
						System.runFinalization();
						System.exit(0);
					}
				}
			}
			catch (final Exception e) {}
		}
	}

	public QueueWorker(DownloadQueue owner)
	{
		super();
		this.owner = owner;
	}

	final DownloadQueue owner;
}
