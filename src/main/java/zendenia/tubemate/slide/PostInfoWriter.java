package zendenia.tubemate.slide;

import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the kind of every pending post-processing job to post.inf, one per line. With no jobs the
 * file is deleted, so no stale list is left.
 */
final class PostInfoWriter extends Thread
{
	@Override
	public final void run()
	{
		final File f = new File(String.format("%s/post.inf", AppSettings.appDataDir));
		if (service.postJobs.size() > 0)
		{
			PrintWriter writer = null;
			try
			{
				writer = new PrintWriter(new FileWriter(FileUtils.createFile(f.getAbsolutePath())));
				for (final DownloadItem item: service.postJobs)
				{
					writer.println(item.kind);
				}
			}
			catch (final Exception e) {}
			finally
			{
				try { writer.close(); } catch (final Exception e) {}
			}
		}
		else
		{
			f.delete();
		}
	}

	PostInfoWriter(DownloadService service)
	{
		super();
		this.service = service;
	}

	final DownloadService service;
}
