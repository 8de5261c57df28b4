/*
 * Keeps the service's tasks in three lists and lets a QueueWorker thread move tasks from
 * pendingTasks into runningTasks. Tasks match by taskId through DownloadTask.equals, so enqueue
 * ignores a duplicate whose match is still active and replaces an inactive one. A worker that has
 * ended is replaced by a new one, since a Thread can only be started once.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("DefaultLocale") public final class DownloadQueue
{
	public final void enqueue(final DownloadTask task)
	{
		if (allTasks.contains(task))
		{
			final DownloadTask t = allTasks.get(allTasks.indexOf(task));
			if (t.active)
			{
				return;
			}
			service.removeTask(t.taskId, true);
		}
		allTasks.add(task);
		pendingTasks.add(task);
		if (worker.getState() == Thread.State.NEW)
		{
			worker.start();
		}
		else if (worker.getState() == Thread.State.TERMINATED)
		{
			worker = new QueueWorker(this);
			worker.start();
		}
	}

	public final void clearAll()
	{
		clearList(allTasks);
		clearList(pendingTasks);
		clearList(runningTasks);
	}

	/**
	 * Each task is marked inactive before the list is cleared, so a running task's shouldContinue
	 * turns false and the worker skips pending ones.
	 */
	private static void clearList(final ArrayList i)
	{
		for (int x = 0; x < i.size(); x++)
		{
			((DownloadTask) i.get(x)).active = false;
		}
		i.clear();
	}

	public final DownloadTask getTask(int taskId)
	{
		try
		{
			// Looks the task up through a throwaway task with the same id. With no match, indexOf
			// gives -1, get throws, and the result is null.
			return allTasks.get(allTasks.indexOf(new DownloadTask(service, taskId)));
		}
		catch (Exception e) {}
		return null;
	}

	public final long getSavedVolume()
	{
		long volume = 0L;
		try
		{
			// A missing or non-numeric vo value yields 0.
			volume = Long.parseLong(service.prefs.getString("vo", "0"));
		}
		catch (Exception e) {}
		return volume;
	}
	
	public DownloadQueue(DownloadService service)
	{
		this.service = service;
		allTasks = new ArrayList();
		pendingTasks = new ArrayList();
		runningTasks = new ArrayList();
		worker = new QueueWorker(this);
	}
	
	public ArrayList<DownloadTask> allTasks;
	public ArrayList<DownloadTask> pendingTasks;
	public ArrayList<DownloadTask> runningTasks;
	
	final DownloadService service;
	private QueueWorker worker;
}
