/*
 * resolve fetches the site's playlist JSON for the video id and fills the title and thumbnail from
 * the first "data" entry, keeping values already set; it returns 0, or -1 with the exception in
 * holder[0].
 */
package zendenia.tubemate.resolver;

import zendenia.download.Downloader;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;

import org.json.JSONObject;

public final class YoukuResolver extends SiteCatalog
{
	public static int resolve( VideoInfo source, ResolveCallback cb, Exception[] holder )
	{
		try
		{
			cb.onProgress(10);
			String api = String.format("http://v.youku.com/player/getPlayList/VideoIDS/%s", source.videoId);
			String data = Downloader.create(2).fetch(api);

			JSONObject root = new JSONObject(data);
			JSONObject video = root.getJSONArray("data").getJSONObject(0);

			if( source.title == null ) source.title = video.getString("title");
			if( source.cachedThumbUrl == null ) source.cachedThumbUrl = video.getString("logo");

			cb.onProgress(100);
			return 0;
		}
		catch( Exception x )
		{
			holder[0] = x;
			return -1;
		}
	}

	public static VideoInfo buildSource( String url, String referer )
	{
		// The id is the text after "/id_" up to the next dot, e.g. a referer ending
		// "/id_XAB12.html" gives "XAB12"; referer must not be null.
		int slash = referer.indexOf("/id_");
		String id = null;
		if( slash != -1 )
		{
			int start = slash + 4;
			int end = referer.indexOf('.', start);
			if( end != -1 ) id = referer.substring(start, end);
		}

		VideoInfo source;
		if( id == null )
		{
			source = new VideoInfo(0, url, null, referer);
		}
		else
		{
			source = new VideoInfo(3, id, null, null);
			// A URL containing "st/flv" is registered as FLV, and any other as MP4.
			if( url.contains("st/flv") ) source.getFormat(34, url, "FLV");
			else source.getFormat(18, url, "MP4");
		}
		return source;
	}
}
