/*
 * Saves a Playlist on its own thread to a .plist file under the app data playlist folder, named
 * from the sanitized title. The first line holds the playlist type, followed by one tab-separated
 * line per song. Remote items write an S line with siteId, videoId, title, index and an optional
 * source URL, and every other item writes an L line with its media path. Errors are only logged,
 * and the writer is closed in finally.
 */
package zendenia.tubemate.slide;

import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistItem;
import zendenia.util.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

final class PlaylistWriter extends Thread
{
	private final Playlist playlist;
	
	PlaylistWriter(DownloadService service, Playlist playlist)
	{
		super();
		this.service = service;
		this.playlist = playlist;
	}
	
	@Override
	public final void run()
	{
		PrintWriter writer = null;
		try
		{
			final File p = new File(String.format("%s/playlist/%s.plist", AppSettings.appDataDir, FileUtils.sanitizeFileName(playlist.title)));
			writer = new PrintWriter(new FileWriter(FileUtils.createFile(p.getAbsolutePath())));
			writer.println(String.valueOf(playlist.type));
			for (final PlaylistItem s: playlist.songs)
			{
				if (s.type == PlaylistItem.TYPE_REMOTE)
				{
					// Tabs in the title become spaces so the field count stays fixed; the source
					// URL field is appended only when it is not null.
					writer.println(String.format("S\t%d\t%s\t%s\t%d%s", s.siteId, s.videoId, s.siteTitle.replace('\t', ' '), s.index,
							(s.source.url != null ? new StringBuilder().append('\t').append(s.source.url).toString() : "")
							));
				}
				else
				{
					// Any other item keeps only its file path after "L".
					writer.println(String.format("L\t%s", s.mediaUrl));
				}
			}
		}
		catch (final Exception e)
		{
			AppUtils.logError(e);
		}
		finally
		{
			try { writer.close(); } catch (final Exception e) {}
		}
	}

	final DownloadService service;
}
