/*
 * Keeps a static table of supported video sites indexed by site id, with URL templates per site
 * and a parallel icon array. siteIdFromUrl maps a URL's host to an id. getSiteUrl formats the
 * template in one column for an id, and buildSiteUrl chains the two. getSiteName builds a display
 * name from the domain label just before the top-level domain.
 */
package zendenia.tubemate.downloads;

import zendenia.tubemate.slide.R;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class SiteCatalog {
	/**
	 * When true, YouTube URLs other than thumbnails are rewritten to https in getSiteUrl.
	 */
	public static boolean useHttps = false;
	// each entry: name, home url, search url, video url, thumbnail url
	public static final String[][] SITES = {
			new String[] { null, null,
					"http://www.google.com/search?q=%s&tbm=vid", null, null },
			new String[] { "YouTube", "http://m.youtube.com/",
					"http://m.youtube.com/#/results?q=%s",
					"http://youtu.be/%s",
					"http://i4.ytimg.com/vi/%s/default.jpg" },
			new String[] { "DailyMotion", "http://touch.dailymotion.com",
					"http://touch.dailymotion.com/search?q=%s",
					"http://touch.dailymotion.com/video/%s", null },
			new String[] { "YouKu", "http://www.youku.com",
					"http://www.soku.com/m/y/video?q=%s",
					"http://v.youku.com/v_show/id_%s.html", null },
			new String[] { "FaceBook", "http://m.facebook.com",
					"http://www.google.com/search?q=%s%%20site:facebook.com&tbm=vid",
					null, null },
			new String[] { "Vimeo", "http://vimeo.com",
					"http://vimeo.com/m/search?q=%s", null, null },
			new String[] { "MetaCafe", "http://www.metacafe.com",
					"http://www.metacafe.com/videos_about/%s", null, null },
			new String[] { "Google", "https://www.google.co.kr/webhp?tbm=vid",
					"http://www.google.com/search?q=%s&tbm=vid", null, null },
			new String[] { "Naver", "http://m.naver.com",
					"http://m.search.naver.com/search.naver?where=m_video&sm=mtb_jum&query=%s",
					null, null },
			new String[] { "Daum",
					"http://m.daum.net/",
					"http://m.search.daum.net/search?w=vclip&nil_search=btn&DA=TATO&enc=utf8&q=%s",
					null, null },
			new String[] { "LeTV", "http://m.letv.com/",
					"http://m.letv.com/search?wd=%s", null, null } };
	/**
	 * Icons follow the SITES order, so a site id indexes both arrays.
	 */
	public static final int[] SITE_ICONS = { R.drawable.ic_web,
			R.drawable.site_youtube, R.drawable.site_dailymotion,
			R.drawable.site_youku, R.drawable.site_facebook,
			R.drawable.site_vimeo, R.drawable.site_metacafe,
			R.drawable.site_google, R.drawable.site_naver,
			R.drawable.site_daum, R.drawable.site_letv };
	public int defaultSiteId = 3;

	public static int siteIdFromUrl(String url, boolean isIntent) {
		int siteId = 0;

		try {
			URL u = new URL(url);
			String host = u.getHost();

			if (host.contains("youtube") || host.contains("youtu.be")) {
				siteId = 1;
				return siteId;
			}

			if (host.contains("dailymotion")) {
				siteId = 2;
				return siteId;
			}

			if (host.contains("youku") || host.contains("ykimg")) {
				siteId = 3;
				return siteId;
			}

			if (isIntent) {
				if (host.contains("facebook")) {
					siteId = 4;
					return siteId;
				}

				if (host.contains("vimeo")) {
					siteId = 5;
					return siteId;
				}

				if (host.contains("metacafe")) {
					siteId = 6;
					return siteId;
				}

				if (host.contains("google")) {
					siteId = 7;
					return siteId;
				}

				if (host.contains("naver")) {
					siteId = 8;
					return siteId;
				}

				if (host.contains("daum")) {
					siteId = 9;
					return siteId;
				}

				if (host.contains("letv")) {
					siteId = 10;
					return siteId;
				}
			}
		} catch (MalformedURLException ex) {
			// java.net.URL has no handler for vnd.youtube, so such URIs end up here and are
			// treated as YouTube.
			if (url != null && url.startsWith("vnd.youtube"))
				siteId = 1;
		}

		return siteId;
	}

	public static String getSiteUrl(int siteId, int index, String param) {
		// Columns are 1 home, 2 search, 3 video and 4 thumbnail, and siteId must lie in 0..10.
		String url = SITES[siteId][index];

		if (url == null) {
			if (index == 1 || index == 2) {
				siteId = 1;
				url = SITES[siteId][index];
			} else {
				return null;
			}
		}

		if (url != null) {
			if (param != null)
				url = String.format(url, new Object[] { param });

			if (useHttps && index != 4 && siteId == 1)
				url = new StringBuilder().append("https")
						.append(url.substring(4)).toString();
		}

		return url;
	}

	public static String buildSiteUrl(String url, int index, String param) {
		// The full host list is used only for home and search links; other columns recognise only
		// ids 1 to 3.
		int siteId = siteIdFromUrl(url, index == 1 || index == 2);
		return getSiteUrl(siteId, index, param);
	}

	public static boolean isOtherSite(int siteId) {
		// Ids 0 and 4 to 10 count as other sites.
		return siteId == 0 || siteId > 3;
	}

	public static String getSiteName(String url) {
		int pos = url.indexOf('/', 8);

		if (pos == -1)
			pos = url.length() - 1;

		pos = url.lastIndexOf('.', pos);

		if (pos != -1) {
			int pos2 = url.lastIndexOf('.', pos - 1);

			if (pos2 == -1)
				pos2 = url.lastIndexOf('/', pos - 1);

			try {
				String name = String
						.format("%c%s",
								new Object[] {
										Character.valueOf(Character
												.toUpperCase(url.charAt(pos2 + 1))),
										url.substring(pos2 + 2, pos) });
				return name;
			} catch (Exception ex) {
			}
		}

		return null;
	}
}
