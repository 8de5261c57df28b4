/*
 * Carries out one numbered command from page script with its string arguments, and is skipped once
 * the activity is destroyed. Command 0 caches a video link, 1 shares text, 2 forwards a script
 * result, and 4 checks installed packages and calls back into the page. Other numbers do nothing.
 */
package zendenia.tubemate.slide;

import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.resolver.YoukuResolver;
import zendenia.util.AppUtils;

final class ScriptCommandRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (!mate.destroyed)
			switch (command)
			{
			case 0:
				String url = args[0];
				String title = args[1];
				String referer = mate.webView.getUrl();
				// Only URLs the resolver does not allow are cached, and with no resolver nothing
				// happens. For site id 3, YoukuResolver builds the source and it is analyzed at
				// once; other sites store a VideoInfo with the page URL.
				if (mate.linkResolver != null && !mate.linkResolver.isAllowedUrl(url))
				{
					int siteId = SiteCatalog.siteIdFromUrl(referer, false);
					mate.urlBar.reset();
					if (siteId != 3)
						mate.linkResolver.cachedItem = new VideoInfo(0, url, title, mate.webView.getUrl());
					else
					{
						mate.linkResolver.cachedItem = YoukuResolver.buildSource(url, referer);
						mate.analyzeVideo(mate.linkResolver.cachedItem);
					}
				}
				break;

			case 1:
				mate.shareText(0, args[0]);
				break;

			case 3:
			String append = "<video";
				if (args[0].indexOf(append) < 0)
				{
				}
				else
				{
				}
				break;

			case 2:
				mate.forwardJsResult(args[0]);
				break;

			case 4:
				String callback = args[0];
				String results = "";
				// Each argument after the first adds T or F. Example: callback cb with two
				// packages, only the first installed, loads javascript:cb('TF').
				for (int i = 1; i < args.length; i++)
					results = new StringBuilder(String.valueOf(results))
							.append((AppUtils.isPackageInstalled(mate, args[i])) ? "T" : "F").toString();
				mate.loadPage(String.format("javascript:%s('%s')", callback, results));
				break;
			}
	}

	ScriptCommandRunnable(TubeMate mate, int cmd, String[] args)
	{
		this.mate = mate;
		command = cmd;
		this.args = args;
	}
	
	final TubeMate mate;
	private final int command;
	private final String[] args;
}
