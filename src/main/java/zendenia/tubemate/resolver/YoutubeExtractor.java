package zendenia.tubemate.resolver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.webkit.WebView;

import zendenia.download.Downloader;
import zendenia.tubemate.TubeMateException;
import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;
import zendenia.tubemate.slide.R;
import zendenia.util.AppUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a YouTube watch page for its stream maps, title, caption list URL and player script.
 * Signatures given as "s" are deciphered by steps read from the player script; the steps are kept
 * in l_dxjf for the script named in l_dxju and reused while d.jdt is true.
 */
public final class YoutubeExtractor
{
	/** Name of the player script whose steps made the "*" formats of the last fetch, or null. */
	public static String cacheKey;

	// player config values: stream maps, fmt_list, title, caption list URL, player script, refusal
	private static final String[] PAGE_STARTS = { "\"url_encoded_fmt_stream_map\": \"", "\"adaptive_fmts\": \"",
		"\"fmt_list\": \"", "\"title\": \"", "\"ttsurl\": \"", "\"js\": \"", "\"reason\": \"" };
	private static final String[] PAGE_ENDS = { "\"", "\"", "\"", "\"", "\"", "\"", "\"" };
	// formats that also get an MP3 row (100000 + itag)
	private static final int[] MP3_SOURCES = { 141, 140, 139, 18 };

	private static final Pattern SIGNATURE_CALL = Pattern.compile("(?:\\.sig\\|\\||\"signature\",)([\\w$]+)\\(");
	private static final Pattern SLICE = Pattern.compile("\\.s(?:p)?lice\\((?:0,)?(\\d+)\\)");
	private static final Pattern SWAP = Pattern.compile("a\\[0\\]=a\\[(\\d+)");
	private static final Pattern CALL = Pattern.compile("([\\w$]+(?:\\.[\\w$]+)?)\\(a(?:,(\\d+))?\\)");
	private static final Pattern PLAYLIST_ENTRY = Pattern.compile("<[^>]*?data-video-id=\"([^\"]+)\"[^>]*>");
	private static final Pattern ENTRY_TITLE = Pattern.compile("data-title=\"([^\"]*)\"");
	private static final Pattern PAGE_TITLE = Pattern.compile("<title>\\s*(.*?)\\s*</title>", Pattern.DOTALL);

	private Context context;
	WebView webView;
	private Handler handler;

	public YoutubeExtractor( Context context, WebView webView )
	{
		this.context = context;
		this.webView = webView;
		// the WebView may only be driven from the UI thread
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Hash of the first signature the app is signed with, 0 when there is none.
	 */
	public final int getSignatureHash( )
	{
		Signature[] signatures = AppUtils.getPackageSignatures(context, context.getPackageName());
		return signatures != null && signatures.length != 0 ? signatures[0].hashCode() : 0;
	}

	public final void release( )
	{
		if( handler != null ) handler.removeCallbacksAndMessages(null);
		handler = null;
		webView = null;
		context = null;
	}

	/**
	 * 0 when formats were found. Otherwise -1 with the cause in holder[0] (a TubeMateException
	 * holding YouTube's reason when the page refuses the video), or 1 when cancelled.
	 */
	public final int fetchVideo( VideoInfo source, ResolveCallback cb, Exception[] holder )
	{
		try
		{
			cb.onProgress(10);
			String pageUrl = String.format("%s://www.youtube.com/watch?v=%s", scheme(), source.videoId);

			// The browser's cookies go along, so a sign-in made there counts here too.
			Downloader dl = Downloader.create(1);
			dl.setCookies(Downloader.fetchWebCookies(pageUrl));
			String[] values = dl.extractValues(pageUrl, PAGE_STARTS, PAGE_ENDS);
			cb.onProgress(40);
			if( cb.isCancelled() ) return 1;

			if( values[0] == null && values[1] == null )
			{
				if( values[6] == null ) return -1;
				// The browser opens YouTube's own page for the video, where the user can act on the reason.
				if( handler != null ) handler.post(new UrlLoadTask(this, SiteCatalog.getSiteUrl(1, 3, source.videoId)));
				throw new TubeMateException(unescape(values[6]));
			}
			if( values[3] != null ) source.title = unescape(values[3]);
			if( values[4] != null ) source.streamUrl = unescape(values[4]);
			HashMap<String, String> listed = readFormatList(values[2] != null ? unescape(values[2]) : null);

			String steps = null;
			boolean stepsRead = false;
			HashSet<String> deciphered = new HashSet<String>();
			String maps = (values[0] != null ? values[0] : "") + "," + (values[1] != null ? values[1] : "");
			for( String entry : maps.split(",") )
			{
				HashMap<String, String> params = readQuery(entry);
				String itag = params.get("itag");
				String url = params.get("url");
				if( itag == null || url == null ) continue;

				if( params.get("sig") != null )
				{
					url = String.format("%s&signature=%s", url, params.get("sig"));
				}
				else if( params.get("s") != null )
				{
					if( !stepsRead )
					{
						steps = loadSteps(values[5]);
						stepsRead = true;
						cb.onProgress(70);
						if( cb.isCancelled() ) return 1;
					}
					// Without steps the signature cannot be made, so the format is left out.
					if( steps == null ) continue;
					url = String.format("%s&signature=%s", url, decipher(params.get("s"), steps));
					deciphered.add(itag);
				}

				String label = heightLabel(params.get("size"));
				if( label == null ) label = listed.get(itag);
				if( label == null && params.get("type") != null && params.get("type").startsWith("audio") )
					label = context.getString(R.string.w_audio);
				if( label == null ) label = params.get("quality");
				// The label goes first, so a deciphered format reads "* label".
				if( label != null ) source.setFormatLabel(itag, label);
				source.getOrPutFormatById(itag, url, deciphered.contains(itag));
			}

			for( int itag : MP3_SOURCES )
			{
				ImageItem format = source.findFormat(itag);
				if( format != null && format.title != null )
					source.getOrPutFormat(100000 + itag, format.title, context.getString(R.string.w_audio),
						deciphered.contains(String.valueOf(itag)));
			}

			if( !deciphered.isEmpty() ) cacheKey = keyOf(absoluteUrl(unescape(values[5])));
			source.token = dl.getCookieHeader();
			cb.onProgress(100);
			return source.formatCount() != 0 ? 0 : -1;
		}
		catch( Exception x )
		{
			holder[0] = x;
			return -1;
		}
	}

	/**
	 * Reads the playlist page at list.cachedThumbUrl into list.entries (site 1 items with titles)
	 * and list.title. cachedThumbUrl then becomes the first entry's thumbnail, or null.
	 */
	public final void loadPlaylist( VideoInfo list )
	{
		try
		{
			String page = Downloader.create(1).fetch(list.cachedThumbUrl);
			Matcher entries = PLAYLIST_ENTRY.matcher(page);
			while( entries.find() )
			{
				VideoInfo entry = new VideoInfo(1, entries.group(1));
				// A video named again (e.g. by a "play all" link) keeps its place and gains a title it lacked.
				if( list.entries.contains(entry) ) entry = list.entries.get(list.entries.indexOf(entry));
				else list.entries.add(entry);
				Matcher title = ENTRY_TITLE.matcher(entries.group());
				if( entry.title == null && title.find() ) entry.title = Html.fromHtml(title.group(1)).toString();
			}
			Matcher title = PAGE_TITLE.matcher(page);
			if( title.find() )
			{
				String name = Html.fromHtml(title.group(1)).toString().trim();
				if( name.endsWith(" - YouTube") ) name = name.substring(0, name.length() - 10);
				list.title = name;
			}
		}
		catch( Exception x )
		{
			AppUtils.logError(x);
		}
		list.cachedThumbUrl = list.entries.size() != 0 ? list.entries.get(0).getThumbnailUrl() : null;
	}

	/**
	 * With fetch, the page loadPlaylist reads; otherwise the mobile page the browser shows and shares.
	 */
	public static String playlistUrl( String id, boolean fetch )
	{
		if( fetch ) return String.format("%s://www.youtube.com/playlist?list=%s", scheme(), id);
		return String.format("%splaylist?list=%s", SiteCatalog.getSiteUrl(1, 1, null), id);
	}

	public static String toDesktopUrl( String url )
	{
		// the desktop site has no "#/" page paths
		return withApp(url.replace("//m.", "//www.").replace("/#/", "/"), "desktop");
	}

	public static String toMobileUrl( String url )
	{
		return withApp(url.replace("//www.", "//m."), "m");
	}

	private static String withApp( String url, String app )
	{
		// An earlier choice is replaced, not repeated.
		url = url.replaceAll("[?&]app=[a-z]+&persist_app=1", "");
		if( url.indexOf('?') == -1 && url.indexOf('&') != -1 ) url = url.replaceFirst("&", "?");
		return String.format("%s%capp=%s&persist_app=1", url, url.indexOf('?') == -1 ? '?' : '&', app);
	}

	private static String scheme( )
	{
		return SiteCatalog.useHttps ? "https" : "http";
	}

	/**
	 * Steps for the player script at jsUrl, from the cache when it holds that script's steps and
	 * d.jdt is true, else read from the script and cached. Null when none can be read.
	 */
	private String loadSteps( String jsUrl ) throws Exception
	{
		if( jsUrl == null ) return null;
		jsUrl = absoluteUrl(unescape(jsUrl));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String steps = prefs.getString("l_dxjf", null);
		if( steps == null || !prefs.getBoolean("d.jdt", true) || !jsUrl.equals(prefs.getString("l_dxju", null)) )
		{
			steps = readSteps(Downloader.create(1).fetch(jsUrl));
			if( steps == null ) return null;
			prefs.edit().putString("l_dxju", jsUrl).putString("l_dxjf", steps).commit();
		}
		return steps;
	}

	/**
	 * Reads the function the player applies to "s" into steps separated by spaces: "r" reverses,
	 * "sN" drops the first N characters, "wN" swaps the first character with the one at N.
	 */
	static String readSteps( String js )
	{
		Matcher call = SIGNATURE_CALL.matcher(js);
		if( !call.find() ) return null;
		String name = Pattern.quote(call.group(1));
		Matcher function = Pattern.compile("(?:function " + name + "|[^\\w$.]" + name + "=function)\\(a\\)\\{(.*?)return a\\.join", Pattern.DOTALL).matcher(js);
		if( !function.find() ) return null;

		StringBuilder steps = new StringBuilder();
		for( String statement : function.group(1).split(";") )
		{
			if( statement.contains("split(") ) continue;
			String step = readStep(js, statement);
			if( step != null ) steps.append(step).append(' ');
		}
		return steps.toString().trim();
	}

	private static String readStep( String js, String statement )
	{
		if( statement.contains("reverse(") ) return "r";
		Matcher m = SLICE.matcher(statement);
		if( m.find() ) return "s" + m.group(1);
		m = SWAP.matcher(statement);
		if( m.find() ) return "w" + m.group(1);
		m = CALL.matcher(statement);
		if( !m.find() ) return null;

		// a helper function, alone or in an object: its body tells which step it is
		String helper = m.group(1);
		String count = m.group(2) != null ? m.group(2) : "0";
		Matcher body;
		int dot = helper.indexOf('.');
		if( dot != -1 )
		{
			int start = js.indexOf(helper.substring(0, dot) + "={");
			if( start == -1 ) return null;
			body = Pattern.compile("\"?" + Pattern.quote(helper.substring(dot + 1)) + "\"?:function\\([^)]*\\)\\{([^}]*)\\}").matcher(js);
			if( !body.find(start) ) return null;
		}
		else
		{
			body = Pattern.compile("(?:function " + Pattern.quote(helper) + "|[^\\w$.]" + Pattern.quote(helper) + "=function)\\([^)]*\\)\\{([^}]*)\\}").matcher(js);
			if( !body.find() ) return null;
		}
		if( body.group(1).contains("reverse") ) return "r";
		if( body.group(1).contains("splice") || body.group(1).contains("slice") ) return "s" + count;
		return "w" + count;
	}

	static String decipher( String s, String steps )
	{
		for( String step : steps.split(" ") )
		{
			if( step.length() == 0 ) continue;
			if( step.charAt(0) == 'r' )
			{
				s = AppUtils.reverseSubstring(s, s.length() - 1, -1);
				continue;
			}
			int n = Integer.parseInt(step.substring(1));
			if( step.charAt(0) == 's' )
			{
				s = s.substring(n);
			}
			else if( step.charAt(0) == 'w' )
			{
				char[] chars = s.toCharArray();
				char c = chars[0];
				chars[0] = chars[n % chars.length];
				chars[n % chars.length] = c;
				s = new String(chars);
			}
		}
		return s;
	}

	/**
	 * "22/1280x720/9/0/115,..." gives 22 -> "720p".
	 */
	private static HashMap<String, String> readFormatList( String list )
	{
		HashMap<String, String> labels = new HashMap<String, String>();
		if( list == null ) return labels;
		for( String entry : list.split(",") )
		{
			String[] parts = entry.split("/");
			if( parts.length > 1 && heightLabel(parts[1]) != null ) labels.put(parts[0], heightLabel(parts[1]));
		}
		return labels;
	}

	private static String heightLabel( String size )
	{
		if( size == null || size.indexOf('x') == -1 ) return null;
		return size.substring(size.indexOf('x') + 1) + "p";
	}

	private static HashMap<String, String> readQuery( String query ) throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
		for( String pair : query.split("&") )
		{
			int eq = pair.indexOf('=');
			if( eq > 0 ) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String absoluteUrl( String url )
	{
		if( url.startsWith("//") ) return String.format("%s:%s", scheme(), url);
		if( url.startsWith("/") ) return String.format("%s://www.youtube.com%s", scheme(), url);
		return url;
	}

	/**
	 * "http://s.ytimg.com/yts/jsbin/html5player-vflXYZ.js" gives "html5player-vflXYZ".
	 */
	private static String keyOf( String jsUrl )
	{
		String name = jsUrl.substring(jsUrl.lastIndexOf('/') + 1);
		return name.endsWith(".js") ? name.substring(0, name.length() - 3) : name;
	}

	/**
	 * Undoes the escapes of a script string: "\/" gives "/", "\u00e9" gives "é".
	 */
	private static String unescape( String text )
	{
		StringBuilder out = new StringBuilder(text.length());
		for( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt(i);
			if( c == '\\' && i + 1 < text.length() )
			{
				c = text.charAt(++i);
				if( c == 'u' && i + 4 < text.length() )
				{
					c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			out.append(c);
		}
		return out.toString();
	}
}
