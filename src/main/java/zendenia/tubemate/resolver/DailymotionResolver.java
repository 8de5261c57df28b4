/*
 * Resolves a Dailymotion video id into a title, thumbnail and two H.264 stream formats from the
 * site's JSON video API. Progress is reported at 10, 50 and 100. On success resolve returns 0; any
 * failure, including a missing JSON key, stores the exception in holder[0] and returns -1.
 */
package zendenia.tubemate.resolver;

import android.content.Context;

import zendenia.download.Downloader;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;
import zendenia.tubemate.slide.R;

import org.json.JSONObject;

public final class DailymotionResolver
{
	private final Context context;

	public DailymotionResolver( Context context )
	{
		this.context = context;
	}

	public final int resolve( VideoInfo source, ResolveCallback cb, Exception[] holder )
	{
		try
		{
			cb.onProgress(10);
			String url = "http://www.dailymotion.com/json/video/<vid>?fields=id,title,thumbnail_medium_url,stream_h264_url,stream_h264_ld_url";
			url = url.replace("<vid>", source.videoId);

			Downloader dl = Downloader.create(2);
			// Cookies fetched for the API address go with the request, and the resulting cookie
			// header is kept as the source's token.
			String cookie = Downloader.fetchWebCookies(url);
			if( cookie != null ) dl.setCookies(cookie);

			String json = dl.fetch(url);
			cb.onProgress(50);

			JSONObject root = new JSONObject(json);
			source.title = root.getString("title");
			source.cachedThumbUrl = root.getString("thumbnail_medium_url");
			source.token = dl.getCookieHeader();

			final String qH264Url = root.getString("stream_h264_url");
			String qH264Name = extractH264Label(qH264Url);

			final String qH264LdUrl = root.getString("stream_h264_ld_url");
			String qH264LdName = extractH264Label(qH264LdUrl);

			// Labels come from the stream URL, and the normal or low string is used when none is
			// found.
			source.getFormat(1001, qH264Url, qH264Name != null ? qH264Name : context.getString(R.string.w_normal));
			source.getFormat(1002, qH264LdUrl, qH264LdName != null ? qH264LdName : context.getString(R.string.w_low));
			cb.onProgress(100);

			return 0;
		}
		catch( Exception x )
		{
			holder[0] = x;
			return -1;
		}
	}

	private static String extractH264Label( String url )
	{
		// The label is the text between "H264-" and the next slash, e.g. "a/H264-848x480/b.mp4"
		// gives "848x480"; the 5 skips the marker itself.
		int start = url.indexOf("H264-");
		if( start == -1 ) return null;

		int end = url.indexOf('/', start);
		if( end == -1 ) return null;

		return url.substring(start + 5, end);
	}
}
