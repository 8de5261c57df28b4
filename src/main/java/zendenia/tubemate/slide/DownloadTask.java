/*
 * Thread that downloads one DownloadItem through a Downloader and receives its progress, total
 * length and status events as its listener. The constructor picks the primary stream from the item
 * quality and, when VideoResolver asks for one, a separate audio stream, then registers the item
 * with the service and marks it active. run fetches the video and then the audio into its own
 * file. It ends by marking the item interrupted, canceled, finished or waiting for
 * post-processing, or by mapping an exception to errorMessage and errorType. Progress reaches the
 * UI through DownloadProgressUpdater posts on the service handler.
 */
package zendenia.tubemate.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import zendenia.file.FileUtils;
import zendenia.download.DownloaderListener;
import zendenia.download.Downloader;
import zendenia.download.HttpException;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.e.TranscriptFetcher;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.VideoResolver;
import zendenia.tubemate.resolver.YoutubeExtractor;
import zendenia.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

public final class DownloadTask extends Thread implements DownloaderListener
{
	@Override
	public final void onProgress(final long readBytes, final long[][] segmentProgress)
	{
		item.statusText = null;
		// On the first progress, statusTag changes from the tag set in run (D11 or D21) to D12 or
		// D22, so a later trackException call tells whether any bytes arrived.
		if (!statusInitialized)
		{
			statusTag = (fastMode ? "D12": "D22");
			statusInitialized = true;
		}
		long totalRead = readBytes;
		// In the audio pass, readBytes counts only audio, so the video size held in resumeOffset
		// is added.
		if (resuming) { totalRead += resumeOffset; }
		final long currentTime = System.currentTimeMillis();
		// Bytes since the last update divided by milliseconds (at least 1), roughly KB/s. Example:
		// 512,000 bytes in 500 ms gives 1,024, which is 8,192 Kbps, shown as "8.0 Mbps".
		final int bps = (int) ((totalRead - this.item.downloadedBytes) / Math.max(1L, currentTime - lastUpdateTime));
		if ((service.speedInBytes == true))
		{
			speedText = String.format("%,d KB/s", bps);
		}
		else
		{
			// Times 8 gives the Kbps figure. Under 1,024 it is shown as Kbps; otherwise it is
			// divided by 1024 and shown as Mbps with one decimal.
			int kbps = (bps * 8);
			if (kbps < 1024)
			{
				speedText = String.format("%,d Kbps", kbps);
			}
			else
			{
				speedText = String.format("%,1.1f Mbps", (kbps / 1024.0));
			}
		}
		item.downloadedBytes = totalRead;
		if (resuming)
		{
			// Each segment gets an equal share of resumeOffset added to columns 1 and 2 while
			// column 0 is copied. For example, 9,000 over 3 segments adds 3,000 to each.
			long adjustment = (resumeOffset / segmentProgress.length);
			item.segmentProgress = new long[segmentProgress.length][3];
			for (int x = 0; x < segmentProgress.length; x++)
			{
				item.segmentProgress[x][0] = segmentProgress[x][0];
				item.segmentProgress[x][1] = (segmentProgress[x][1] + adjustment);
				item.segmentProgress[x][2] = (segmentProgress[x][2] + adjustment);
			}
		}
		else
		{
			if (item.segmentProgress != segmentProgress)
			{
				item.segmentProgress = segmentProgress;
			}
		}
		// At most one updater is posted per millisecond; reports within the same millisecond only
		// update the fields.
		if ((currentTime - lastUpdateTime) != 0)
		{
			lastUpdateTime = currentTime;
			service.handler.post(new DownloadProgressUpdater(this));
		}
	}

	@Override
	public final void run()
	{
		service.notifier.update(item, service.getString(R.string.downloader_connecting_server), true);
		lastUpdateTime = System.currentTimeMillis();
		// Loaded once per service; 0 means nothing has been loaded or stored yet.
		if (service.savedVolume == 0L)
		{
			service.savedVolume = service.queue.getSavedVolume();
		}
		try
		{
			// The skip check below compares the known total with the file at the item's full path.
			File destFile = prepareFile(item.getFullPath());
			// A file already at its known full size, or an item that is not visible, is not
			// fetched. Clearing audioStream makes the rest of run treat the item as a single file.
			if (((item.totalBytes != 0L) && (item.totalBytes == destFile.length())) || (!item.visible))
			{
				audioStream = null;
			}
			else
			{
				if (audioStream != null)
				{
					// With a separate audio stream, the video goes to an .m4v file beside the item
					// instead of the full path.
					destFile = prepareFile(String.format("%s/%s.%s", item.folder, item.getBaseName(), service.getString(R.string.ext_m4v)));
				}
				item.statusText = null;
				int segments = 0;
				if (fastMode)
				{
					statusTag = "D11";
					// The segment count for split downloads comes from a Wi-Fi or mobile
					// preference. A non-numeric value throws and ends in the outer catch as a
					// failed download.
					if (AppUtils.isWifiConnected(service.getApplicationContext()) == true)
					{
						segments = Integer.parseInt(service.prefs.getString("pref_down_conn_wifi", "4"));
					}
					else
					{
						segments = Integer.parseInt(service.prefs.getString("pref_down_conn_mobile", "2"));
					}
				}
				else
				{
					statusTag = "D21";
				}
				// Set before each transfer so the downloader continues after the bytes already on
				// disk.
				httpDownloader.setResumeOffset(initialOffset);
				try
				{
					if (fastMode)
					{
						httpDownloader.downloadInParts(primaryStream.title, destFile, segments);
					}
					else
					{
						httpDownloader.downloadResumable(primaryStream.title, destFile);
					}
				}
				catch (final HttpException hexc)
				{
					// 416: requested range not satisfiable, the file is already complete
					if (hexc.statusCode == 416)
					{
						// The existing length becomes both total and downloaded, so the completion
						// check below passes.
						item.totalBytes = item.downloadedBytes = initialOffset;
					}
					else
					{
						throw hexc;
					}
				}
				if (audioStream != null)
				{
					// Audio is fetched only after the video is complete. resuming makes onProgress
					// and onTotalLength add the video size into the totals.
					if (item.totalBytes == item.downloadedBytes)
					{
						// resuming stays true for the rest of the task; onTotalLength fills
						// resumeOffset on the first audio total.
						resuming = true;
						File audioFile = prepareFile(String.format("%s/%s.%s", item.folder, item.getBaseName(), service.getString(R.string.ext_m4a)));
						long audioLength = audioFile.length();
						httpDownloader.setResumeOffset(audioLength);
						try
						{
							if (fastMode)
							{
								httpDownloader.downloadInParts(audioStream.title, audioFile, segments);
							}
							else
							{
								httpDownloader.downloadResumable(audioStream.title, audioFile);
							}
						}
						catch (final HttpException hexc)
						{
							if (hexc.statusCode == 416)
							{
								item.totalBytes = item.downloadedBytes = initialOffset;
							}
							else
							{
								throw hexc;
							}
						}
					}
				}
			}
			item.segmentProgress = null;
			boolean cancelCodeProcessed = false;
			// A zero total or a short byte count means the transfer stopped early. If active is
			// still true the downloader stopped on its own; if it is false, active was cleared
			// meanwhile, which is reported as Canceled.
			if ((item.totalBytes == 0L) || (item.downloadedBytes != item.totalBytes))
			{
				if (active)
				{
					//interrupted
					interrupted = true;
					String completeMessage = String.format("%s: %,d / %,d KB", service.getString(R.string.w_interrupted), (item.downloadedBytes / 1024L), (item.totalBytes / 1024L));
					service.setItemMessage(item, completeMessage);
					service.removeTask(taskId, false);
					item.state = 2;
				}
				else
				{
					//canceled
					service.setItemMessage(item, "Canceled");
					service.removeTask(taskId, false);
					// Keeps trackDownload from being called for a canceled task at the end of the
					// try block.
					cancelCodeProcessed = true;
					item.state = 2;
				}
				// For streams whose desc starts with '*', flag 64 is reported with S_ plus the
				// extractor cacheKey, on both the stopped and the finished outcome.
				if (primaryStream.desc != null)
				{
					if (primaryStream.desc.charAt(0) == '*')
					{
						if (YoutubeExtractor.cacheKey != null)
						{
							if (service.reporter != null)
							{
								service.reporter.trackFlagEvent((byte) 64, String.format("S_%s", YoutubeExtractor.cacheKey));
							}
						}
					}
				}
			}
			else
			{
				finished = true;
				// Only a single-file video is finished here. A separate audio stream or an
				// audio-only item sets state 8 and parks the callback in pendingCallbacks under
				// item.kind.
				if ((audioStream == null) && (!audioOnly))
				{
					service.finishItem(item, true, progressCallback);
				}
				else
				{
					// separate audio or audio only: post-processing is needed
					item.state = 8;
					String waitMessage = String.format("%s %s", service.getString(R.string.downloader_postprocessing), service.getString(R.string.com_wait));
					if (this.progressCallback != null)
					{
						service.pendingCallbacks.put(item.kind, this.progressCallback);
						this.progressCallback.onStatus(waitMessage);
					}
					item.statusText = waitMessage;
					service.notifier.update(item, waitMessage, true);
					// With no listener attached, it launches TubeMate with ACTION_POSTJOB and
					// checks every 500 ms, up to 20 times (about 10 s), for a listener to appear.
					if (service.itemListener == null)
					{
						try
						{
							final Intent intent = new Intent(service.getApplicationContext(), TubeMate.class);
							intent.setAction("ACTION_POSTJOB");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							service.startActivity(intent);
							int x = 0;
							while ((service.itemListener == null) && (x++ < 20))
							{
								try { Thread.sleep(500L); } catch (final InterruptedException e) {}
							}
						}
						catch (final Exception e) {}
					}
				}
				if (primaryStream.desc != null)
				{
					if (primaryStream.desc.charAt(0) == '*')
					{
						if (YoutubeExtractor.cacheKey != null)
						{
							if (service.reporter != null)
							{
								service.reporter.trackFlagEvent((byte) 64, String.format("S_%s", YoutubeExtractor.cacheKey));
							}
						}
					}
				}
				// Captions are written only when the format has a streamUrl and pref_down_cap is
				// on. The language comes from pref_down_cap_l, else the locale language, else en.
				// A failure is only logged and leaves hasCaptions unchanged.
				if (this.format.streamUrl != null)
				{
					if (service.prefs.getBoolean("pref_down_cap", true))
					{
						try
						{
							TranscriptFetcher fetcher = new TranscriptFetcher(format.videoId);
							String videoLangDefault;
							Locale locale = service.getResources().getConfiguration().locale;
							if (locale != null)
							{
								if (locale.getLanguage() != null)
								{
									videoLangDefault = locale.getLanguage();
								}
								else
								{
									videoLangDefault = "en";
								}
							}
							else
							{
								videoLangDefault = "en";
							}
							String videoLang = service.prefs.getString("pref_down_cap_l", videoLangDefault);
							item.hasCaptions = fetcher.writeSubtitles(videoLang, String.format("%s/%s.smi", item.folder, item.getBaseName()), format.streamUrl);
						}
						catch (Exception e)
						{
							AppUtils.logError(e);
						}
					}
				}
			}
			// Cleared whenever the try block completes, so a later run reports only its own key.
			YoutubeExtractor.cacheKey = null;
			item.statusText = null;
			if (service.itemListener != null)
			{
				service.itemListener.onItemEvent(5, item, null);
			}
			// Once inactive, onStatus ignores further events.
			active = false;
			// Built once from the saved volume, with a fixed second entry.
			if (service.volumeStats == null)
			{
				if (service.savedVolume != 0L)
				{
					service.volumeStats = new int[] { (int) service.queue.service.savedVolume, 7469 };
				}
			}
			if (service.reporter != null)
			{
				if (!cancelCodeProcessed)
				{
					service.reporter.trackDownload(item.url, finished);
				}
			}
		}
		catch (final Exception e)
		{
			AppUtils.logError(e);
			String response = e.toString();
			// HTTP codes map as follows: 401 and 403 each get their own message and 404 gets file
			// not found. Other codes keep the previous errorMessage, which starts empty. Every
			// HTTP failure sets errorType 0.
			if (e instanceof HttpException)
			{
				switch (((HttpException) e).statusCode)
				{
					case 401:
						errorMessage = service.getString(R.string.downloader_err_403);
						break;
					case 403:
						errorMessage = service.getString(R.string.parser_warn_not_trusted);
						// For a '*' stream with a cacheKey, a 403 reports F_403 plus the key and
						// flips d.jdt, and when d.jdt was true it also removes l_dxjf and l_dxju.
						// The response then carries the key, SDK level and device model.
						if ((primaryStream.desc != null) && (primaryStream.desc.charAt(0) == '*') && (YoutubeExtractor.cacheKey != null))
						{
							response = String.format("403_%s/%s_%s", YoutubeExtractor.cacheKey, Integer.valueOf(Build.VERSION.SDK_INT), Build.MODEL);
							if (service.reporter != null)
							{
								service.reporter.trackFlagEvent((byte) 64, String.format("F_403_%s", YoutubeExtractor.cacheKey));
							}
							boolean jdt_l = service.prefs.getBoolean("d.jdt", true);
							SharedPreferences.Editor settingsEditor = service.prefs.edit();
							settingsEditor.putBoolean("d.jdt", !jdt_l);
							if (jdt_l) { settingsEditor.remove("l_dxjf").remove("l_dxju"); }
							settingsEditor.commit();
						}
						else
						{
							response = String.format("403/%s", primaryStream.title);
						}
						break;
					case 404:
						errorMessage = service.getString(R.string.downloader_err_file_not_found);
						break;
				}
				errorType = 0;
			}
			else
			{
				errorMessage = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
				if (e instanceof MalformedURLException)
				{
					errorType = 0;
					response = String.format("MUE:%s/%d_%s", primaryStream.title, item.type, item.url);
				}
				else if (e instanceof IOException)
				{
					String msg = e.getMessage();
					if (msg != null)
					{
						// Access errors point pref_folder and pref_storage_mp3_ at folders under
						// AppSettings.storageRoot and set errorType 2; no-space errors set 1. Any
						// other non-null message leaves errorType unchanged, -1 on a first
						// failure.
						if (msg.contains("EACCES") || msg.contains("ENOENT") || msg.contains("EROFS") || msg.contains("Permission denied"))
						{
							// storage is not writable: fall back to the default folders
							errorMessage = String.format("%s(%s)\n%s\n : %s", service.getString(R.string.downloader_err_folder_fail), (AppSettings.storageRoot + "/Video"), service.getString(R.string.downloader_err_usb_storage), msg);
							errorType = 2;
							service.prefs.edit().putString("pref_folder", AppSettings.storageRoot + "/Video").putString("pref_storage_mp3_", AppSettings.storageRoot + "/mp3").commit();
						}
						else if (msg.contains("ENOSPC") || (msg.contains("No space")))
						{
							errorType = 1;
							errorMessage = service.getString(R.string.downloader_err_no_space);
						}
					}
					else
					{
						errorType = 0;
					}
				}
				else
				{
					errorType = 0;
				}
			}
			errorMessage = String.format("%s: %s", service.getString(R.string.w_interrupted), errorMessage);
			service.setItemMessage(item, errorMessage);
			item.state = 2;
			final long fileLength = service.getFileLength(item);
			// One byte below the file length, or 0 when the file holds 0 or 1 bytes. For example,
			// 5,000 gives 4,999.
			item.downloadedBytes = ((fileLength > 1) ? (fileLength - 1) : 0);
			Bundle b = new Bundle();
			b.putString("msg", errorMessage);
			if (service.itemListener != null)
			{
				service.itemListener.onItemEvent(0, item, b);
			}
			active = false;
			if (service.reporter != null)
			{
				service.reporter.trackException(statusTag, response, item.url);
			}
		}
	}

	/**
	 * Event 1000 shows the retry count from prg. Event 10 shows the merge percent and replaces
	 * segmentProgress with one row of 0, percent and 100. Other events produce no text and no
	 * updates.
	 */
	@Override
	public final void onStatus(final int event, final Bundle params)
	{
		if (!this.active)
		{
			return;
		}
		String text = null;
		switch (event)
		{
			case 1000:
				text = String.format("%s (%d)", service.getString(R.string.w_retrying), params.getInt("prg"));
				break;
			case 10:
				int percentage = params.getInt("prg");
				text = String.format("%s (%d%%)", service.getString(R.string.downloader_merging), percentage);
				item.segmentProgress = new long[1][3];
				item.segmentProgress[0][0] = 0L;
				item.segmentProgress[0][1] = percentage;
				item.segmentProgress[0][2] = 100L;
				break;
		}
		if (text != null)
		{
			service.notifier.update(item, text, true);
			if (this.progressCallback != null)
			{
				this.progressCallback.onStatus(text);
			}
			item.statusText = text;
			if (service.itemListener != null)
			{
				service.itemListener.onItemEvent(5, item, null);
			}
		}
	}

	@Override
	public final boolean shouldContinue()
	{
		// Clearing active ends the transfer through this answer, and run then reports the item as
		// canceled.
		return active;
	}

	/**
	 * Creates the file if needed and sets both downloadedBytes and initialOffset to its current
	 * length, so a partial file resumes from its end.
	 */
	private File prepareFile(String path) throws IOException
	{
		File f = FileUtils.createFile(path);
		this.item.downloadedBytes = this.initialOffset = f.length();
		return f;
	}

	@Override
	public final boolean equals(final Object o)
	{
		// Equality uses taskId alone, which DownloadQueue relies on for contains, indexOf, remove
		// and removeAll.
		if (o instanceof DownloadTask)
		{
			return (this.taskId == ((DownloadTask) o).taskId);
		}
		return false;
	}
	
	@Override
	public final void onTotalLength(long bytes)
	{
		if (this.item.totalBytes != bytes)
		{
			// In the audio pass the reported size covers only the audio. The video total moves to
			// resumeOffset once and the audio size is added. Example: 9,000 + 1,000 gives 10,000.
			// Only the first pass is saved.
			if (resuming)
			{
				if (resumeOffset == 0L) resumeOffset = this.item.totalBytes;
				this.item.totalBytes = resumeOffset + bytes;
			}
			else
			{
				this.item.totalBytes = bytes;
				service.saveItem(this.item);
			}
		}
		if (service.itemListener != null)
		{
			service.itemListener.onItemEvent(5, null, null);
		}
		if (this.active)
		{
			service.notifier.update(this.item, String.format("%s/%s", DownloadService.formatSize(this.item.downloadedBytes), DownloadService.formatSize(this.item.totalBytes)), true);
		}
	}
	
	/**
	 * Builds a lookup key only: just service and taskId are set, and every other field keeps its
	 * default.
	 */
	public DownloadTask(DownloadService service, int taskId) 
	{
		this.service = service;
		this.taskId = taskId;
	}
	
	public DownloadTask(DownloadService service, Downloader downloader, VideoInfo format, DownloadItem item)
	{
		super();
		this.service = service;
		this.format = format;
		this.item = item;
		this.primaryStream = format.findFormat(this.item.quality);
		// An attrs[4] above 0 names the audio format to pair, falling back to 140 and then 139; a
		// value below 0 marks the item audio-only.
		final int[] attrs = VideoResolver.findFormat(this.item.quality);
		if (attrs != null)
		{
			if (attrs[4] > 0)
			{
				this.audioStream = format.findFormat(attrs[4]);
				if (this.audioStream == null)
				{
					this.audioStream = format.findFormat(140);
				}
				if (this.audioStream == null)
				{
					this.audioStream = format.findFormat(139);
				}
			}
			else if (attrs[4] < 0)
			{
				this.audioOnly = true;
			}
		}
		// For siteId 0, a missing quality falls back to format 1001; otherwise a blank ImageItem
		// stands in so later code never sees null.
		if ((this.primaryStream == null) && (this.format.siteId == 0))
		{
			this.primaryStream = format.findFormat(1001);
		}
		if (this.primaryStream == null)
		{
			// placeholder stream
			this.primaryStream = new ImageItem(1001, "", "");
		}
		this.httpDownloader = downloader;
		// Cookies are fetched once and stored on the VideoInfo, so another task built with the
		// same object reuses them.
		if (this.format.token == null)
		{
			this.format.token = Downloader.fetchWebCookies(this.primaryStream.title);
		}
		if (this.format.token != null)
		{
			this.httpDownloader.setCookies(this.format.token);
		}
		this.httpDownloader.setListener(this);
		this.initialOffset = 0L;
		this.active = true;
		this.interrupted = this.finished = false;
		this.retryCount = 0;
		// The item returned by registerItem replaces the one passed in, and its kind becomes
		// taskId.
		this.item = service.registerItem(this.item, false);
		this.taskId = this.item.kind;
		this.item.state = 4;
		if (service.itemListener != null)
		{
			service.itemListener.onItemEvent(5, null, null);
		}
		//download options
		this.fastMode = service.prefs.getBoolean("pref_down_fast", true);
		// Failures are ignored here; run calls createFile again through prepareFile.
		try { FileUtils.createFile(this.item.getFullPath()); } catch (final Exception e) {}
	}
	
	final DownloadService service;
	public VideoInfo format;
	public DownloadItem item;
	public int taskId;
	public String speedText;
	/**
	 * Length of the file being fetched when its pass began.
	 */
	public long initialOffset;
	public boolean active;
	public boolean interrupted;
	public boolean finished;
	/**
	 * Time of the last posted update; speed is measured from it.
	 */
	long lastUpdateTime;
	int retryCount;
	private Downloader httpDownloader;
	public String errorMessage = "";
	public int errorType = -1;
	public TaskCallback progressCallback = null;
	/**
	 * True during the audio pass, once the video is complete.
	 */
	public boolean resuming = false;
	/**
	 * Video total carried into the audio pass, set by onTotalLength.
	 */
	private long resumeOffset;
	private ImageItem primaryStream, audioStream;
	/**
	 * Sent with trackException; D99 until run sets a tag.
	 */
	private String statusTag = "D99";
	private boolean statusInitialized = false;
	private boolean audioOnly;
	private boolean fastMode;
}
