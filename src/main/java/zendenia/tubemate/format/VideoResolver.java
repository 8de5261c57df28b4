/*
 * Turns page URLs into VideoInfo items and resolves each item's formats by dispatching on its
 * siteId to one of four resolvers. resolveAsync runs a ResolveTask on a new thread, which calls
 * back into resolveItems. The items cache and the released flag are shared with that thread, so
 * both are touched only under this object's lock. Successful results are timestamped and handed
 * back for equal items until they expire. The WebView-based helpers need webView and context,
 * which release sets to null.
 */
package zendenia.tubemate.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.resolver.DailymotionResolver;
import zendenia.tubemate.resolver.DefaultResolver;
import zendenia.tubemate.resolver.YoukuResolver;
import zendenia.tubemate.resolver.YoutubeExtractor;
import zendenia.tubemate.slide.R;
import zendenia.util.AppUtils;

import java.util.ArrayList;

public final class VideoResolver
{
    public Context context;
    /**
     * Supplies the current video id for site-1 URLs in createItem, so setListener must run before
     * such calls.
     */
    private TubeWebViewClient listener;
    public WebView webView;
    /**
     * Package-private so ResolveTask can load playlists through it.
     */
    YoutubeExtractor pageParser;
    private DailymotionResolver dailymotionResolver;
    private YoukuResolver youkuResolver;
    public DefaultResolver defaultResolver;
    /**
     * Successfully resolved items, each stamped with its resolve time in its size field.
     */
    private ArrayList<VideoInfo> items;
    private boolean released;
    private String[] allowedHosts;
    private int defaultQuality = 0;
    /**
     * When non-null, createItem returns this same instance for every URL without parsing it.
     */
    public VideoInfo cachedItem;

    public final int getDefaultQuality() {
        return defaultQuality;
    }

    // itag, extension, quality, note, linked itag (negative values mark audio formats)
    public static int[][] formatTable = {
            { 138, R.string.ext_mp4, R.string.postfix_4k, R.string.parser_warn_pc_only, 141 },
            {  38, R.string.ext_mp4, R.string.postfix_4k, R.string.parser_warn_pc_only, 0 },
            { 264, R.string.ext_mp4, R.string.postfix_2k, R.string.parser_warn_pc_only, 141 },
            { 137, R.string.ext_mp4, R.string.postfix_full_hd, R.string.parser_warn_hd, 141 },
            {  37, R.string.ext_mp4, R.string.postfix_full_hd, R.string.parser_warn_hd, 0 },
            {  22, R.string.ext_mp4, R.string.postfix_hd, R.string.parser_warn_hd, 0 },
            { 135, R.string.ext_mp4, R.string.postfix_high, 0, 140 },
            {  18, R.string.ext_mp4, 0, 0, 0 },
            {  36, R.string.ext_mp4, R.string.postfix_low, 0, 0 },
            {  17, R.string.ext_3gp, 0, 0, 0 },
            {  35, R.string.ext_flv, R.string.postfix_high, 0, 0 },
            {  34, R.string.ext_flv, 0, 0, 0 },
            {   5, R.string.ext_flv, R.string.postfix_low, 0, 0 },
            {  85, R.string.ext_mp4, R.string.postfix_full_hd, R.string.w_3d, 0 },
            {  84, R.string.ext_mp4, R.string.postfix_hd, R.string.w_3d, 0 },
            {  83, R.string.ext_mp4, R.string.postfix_high, R.string.w_3d, 0 },
            {  82, R.string.ext_mp4, 0, R.string.w_3d, 0 },
            {  46, R.string.ext_webm, R.string.postfix_full_hd, R.string.parser_warn_pc_only, 0 },
            {  45, R.string.ext_webm, R.string.postfix_hd, R.string.parser_warn_hd, 0 },
            {  44, R.string.ext_webm, R.string.postfix_high, 0, 0 },
            {  43, R.string.ext_webm, 0, 0, 0 },
            { 102, R.string.ext_webm, R.string.postfix_hd, R.string.w_3d, 0 },
            { 101, R.string.ext_webm, 0, R.string.w_3d, 0 },
            { 141, R.string.ext_m4a, R.string.postfix_256k, R.string.postfix_256k, -3 },
            { 140, R.string.ext_m4a, 0, R.string.postfix_128k, -3 },
            { 139, R.string.ext_m4a, 0, R.string.postfix_48k, -3 },
            { 100141, R.string.ext_mp3, R.string.postfix_256k, R.string.postfix_256k, -5 },
            { 100140, R.string.ext_mp3, 0, R.string.postfix_128k, -5 },
            { 100139, R.string.ext_mp3, 0, R.string.postfix_48k, -5 },
            { 100018, R.string.ext_mp3, 0, 0, 0 },
            { 1001, R.string.ext_mp4, 0, 0, 0 },
            { 1002, R.string.ext_mp4, R.string.postfix_low, 0, 0 },
            { 3002, R.string.ext_flv, R.string.postfix_full_hd, R.string.parser_warn_pc_only, 0 },
            { 3001, R.string.ext_flv, R.string.postfix_hd, R.string.parser_warn_hd, 0 },
    };

    /**
     * Linear scan on column 0 that returns the table row itself rather than a copy, so writes to
     * it change formatTable; it returns null when no row matches. For example, findFormat(140)
     * yields the row whose last column is -3.
     */
    public static int[] findFormat(int itag) {
        for (int i = 0, iLen = formatTable.length; i < iLen; i++)
            if (formatTable[i][0] == itag)
                return formatTable[i];
        return null;
    }

    public VideoResolver(Context context, WebView webView, boolean useHttps)
    {
        super();
        this.context = context;
        if (webView == null) {
            this.webView = new WebView(context);
            this.webView.loadUrl("about:blank");
        }
        else
            this.webView = webView;
        this.pageParser = new YoutubeExtractor(context, this.webView);
        this.dailymotionResolver = new DailymotionResolver(context);
        this.youkuResolver = new YoukuResolver();
        this.defaultResolver = new DefaultResolver(context);
        this.items = new ArrayList<VideoInfo>();
        // This is a static field, so the most recently constructed resolver sets it process-wide.
        SiteCatalog.useHttps = useHttps;
        released = false;
        defaultQuality = pageParser.getSignatureHash();
    }

    /**
     * After release, resolveItems returns 3, and ResolveTask stops once context is null. The cache
     * list is only used under this object's lock, as resolves run on their own threads.
     */
    public final synchronized void release()
    {
        released = true;
        context = null;
        webView = null;
        // Each cached item is cleared before the list is nulled. resolveItems checks items for
        // null because a release can land while a resolver is still running.
        pageParser.release();
        pageParser = null;
        dailymotionResolver = null;
        youkuResolver = null;
        defaultResolver = null;
        for (VideoInfo item : items) {
            item.clear();
        }
        items.clear();
        items = null;
    }

    public final int getCurrentUrlType()
    {
        String url = webView.getUrl();
        return SiteCatalog.siteIdFromUrl(url, false);
    }

    public final VideoInfo getCurrentItem()
    {
        String url = webView.getUrl();
        return createItem(url);
    }

    /**
     * Takes the text from the first "http" up to the next ';' or the end. For "see httpX;rest", i
     * is 4 and end is 9, so createItem gets "httpX". Text without "http", or any exception, yields
     * null.
     */
    public final VideoInfo parseItem(String text)
    {
        VideoInfo info = null;
        try {
            if (text != null) {
                int i = text.indexOf("http");
                if (i == 0)
                    info = createItem(text);
                else if (i > 0) {
                    int end = text.indexOf(';', i);
                    if (end != -1)
                        info = createItem(text.substring(i, end));
                    else
                        info = createItem(text.substring(i));
                }
            }
        }
        catch (Exception ex) {
        }
        return info;
    }

    public final VideoInfo createItem(String url)
    {
        VideoInfo item;
        if (cachedItem != null)
            item = cachedItem;
        else {
            item = new VideoInfo();
            item.siteId = SiteCatalog.siteIdFromUrl(url, false);
            switch (item.siteId) {
                case 1:
                    item.videoId = listener.getCurrentVideoId();
                    // Playlists keep the list id in videoId. A non-null entries list is what marks
                    // the item as a playlist in ResolveTask and getPageUrl.
                    if (url.contains("/playlist?") || url.contains("/course?")) {
                        if (item.videoId == null)
                            item.videoId = AppUtils.getQueryParam(url, "list");
                        item.entries = new ArrayList<VideoInfo>();
                        item.cachedThumbUrl = String.format(YoutubeExtractor.playlistUrl(item.videoId, true));
                        break;
                    }
                    // Fallback order is the v parameter, then the text after /v/, then the text
                    // after be/, then the text after the scheme colon, each cut at '?'. For
                    // example, a path .../v/abc?x gives abc.
                    if (item.videoId == null)
                        item.videoId = AppUtils.getQueryParam(url, "v");
                    if (item.videoId == null) {
                        int i = url.indexOf("/v/");
                        if (i != -1) {
                            int j = url.indexOf('?', i);
                            item.videoId = url.substring(i + 3, (j == -1) ? url.length() : j);
                        }
                        else if (url.contains("youtu.be")) {
                            i = url.indexOf("be/") + 3;
                            int j = url.indexOf('?', i);
                            item.videoId = url.substring(i, (j == -1) ? url.length() : j);
                        }
                        else if (url.startsWith("vnd.youtube:")) {
                            int i6 = url.indexOf(':');
                            int i7 = url.indexOf('?', i6);
                            item.videoId = url.substring(i6 + 1, (i7 == -1) ? url.length() : i7);
                        }
                    }
                    break;
                case 2:
                    // lastIndexOf gives -1 when "video/" is absent, which makes i equal 5, so i !=
                    // 5 means it was found. The id ends at '#', else at the next '/', else at the
                    // end: .../video/x7y#t gives x7y.
                    int i = url.lastIndexOf("video/") + 6;
                    if (i != 5) {
                        int j = url.indexOf('#', i);
                        if (j == -1)
                            j = url.indexOf('/', i);
                        item.videoId= url.substring(i, (j == -1) ? url.length() : j);
                    }
                    break;
                case 3:
                    // Same test, since -1 + 4 is 3; /id_AB12.html gives AB12. Other site ids keep
                    // a null videoId.
                    i = url.indexOf("/id_") + 4;
                    if (i != 3) {
                        int j = url.indexOf(".html", i);
                        item.videoId = url.substring(i, (j == -1) ? url.length() : j);
                    }
                    break;
            }
        }
        return item;
    }

    /**
     * Each call starts one new thread, so ResolveTask invokes the callback from that background
     * thread.
     */
    public final void resolveAsync(int id, VideoInfo item, ResolveCallback rc) {
        Thread thread = new Thread(new ResolveTask(this, id, item, rc));
        thread.start();
    }

    /**
     * Returns 0 on success, 3 after release, 1 for an unknown siteId, or the chosen resolver's own
     * code. With async true it also reports through rc.onResult; ResolveTask passes false for
     * playlist entries so it can report once for the whole list. Only itemArray[0] is used, and a
     * cache hit replaces it with the cached instance.
     */
    public final int resolveItems(int id, VideoInfo[] itemArray, ResolveCallback rc, boolean async)
    {
        VideoInfo cached = null;
        synchronized (this) {
            if (released)
                return 3;

            // drop entries resolved more than ten minutes ago
            ArrayList<VideoInfo> removedItems = new ArrayList<VideoInfo>();
            for (VideoInfo curr : items) {
                // An entry stamped at 1,000,000 ms is dropped once the clock passes 1,600,000 ms.
                // Removal runs in a second loop because removing inside the for-each would throw
                // ConcurrentModificationException.
                if (curr.size + 600*1000 < System.currentTimeMillis()) {
                    removedItems.add(curr);
                }
            }
            for (VideoInfo curr : removedItems) {
                items.remove(curr);
                curr.clear();
            }
            removedItems.clear();
            // Matching relies on VideoInfo.equals.
            if (items.contains(itemArray[0]))
                cached = items.get(items.indexOf(itemArray[0]));
        }

        VideoInfo item = itemArray[0];
        // Resolves afresh when the item already has formats or has no cached match; only a
        // formatless item with a cache hit takes the cached path below.
        if (item.formats != null && item.formats.size() != 0 || cached == null) {
            Exception[] nex = new Exception[1];
            // A bare id of 5 to 19 characters that is not a URL moves siteId 0 to site 1. An
            // 11-character id qualifies, while a 4-character one stays with defaultResolver.
            if (item.siteId == 0 && item.videoId != null && !item.videoId.startsWith("http")) {
                if (item.videoId.length() > 4 && item.videoId.length() < 20)
                    item.siteId = 1;
            }
            int parseResult;
            switch (item.siteId) {
                case 0:
                    parseResult = defaultResolver.resolve(item, rc);
                    break;
                case 1:
                    parseResult = pageParser.fetchVideo(item, rc, nex);
                    break;
                case 2:
                    parseResult = dailymotionResolver.resolve(item, rc, nex);
                    break;
                case 3:
                    parseResult = youkuResolver.resolve(item, rc, nex);
                    break;
                default:
                    parseResult = 1;
                    break;
            }
            if (async)
                rc.onResult(id, item, parseResult, nex[0]);
            // The item is stamped even on failure, but only a 0 result enters the cache. onResult
            // above has already run by the time the item is cached.
            item.size = System.currentTimeMillis();
            synchronized (this) {
                if (parseResult == 0 && items != null)
                    items.add(item);
            }
            return parseResult;
        }
        itemArray[0] = cached;
        if (async) {
            rc.onProgress(100);
            rc.onResult(id, itemArray[0], 0, null);
        }
        return 0;
    }

    /**
     * Site 1 with entries is a playlist, built from the list id kept in videoId. Sites that
     * SiteCatalog marks as other keep their stored url, and the rest build the URL from videoId.
     */
    public static String getPageUrl(VideoInfo item) {
        String url;
        if (item.siteId == 1 && item.entries != null)
            url = YoutubeExtractor.playlistUrl(item.videoId, false);
        else if (SiteCatalog.isOtherSite(item.siteId))
            url = item.url;
        else
            url = SiteCatalog.getSiteUrl(item.siteId, 3, item.videoId);
        return url;
    }

    public static String getPageUrl(DownloadItem item) {
        String url;
        // For type 3, a '_' four characters from the end marks a suffix that is cut before
        // building the URL: AB12_xyz becomes AB12.
        if (item.type == 3 && item.url.charAt(item.url.length() - 4) == '_')
            url = item.url.substring(0, item.url.length() - 4);
        else
            url = item.url;
        return SiteCatalog.getSiteUrl(item.type, 3, url);
    }

    public final void setListener(TubeWebViewClient listener) {
        this.listener = listener;
    }

    public final boolean isAllowedUrl(String url)
    {
        // null, the page already shown, and any URL under 30 characters pass without consulting
        // the list.
        if (url == null || url.equals(webView.getUrl()) || url.length() < 30) return true;
        if (allowedHosts == null) {
            // The list is read once from default preferences and kept. The default value has no
            // comma, so it yields a single entry.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            allowedHosts = pref.getString("vp.irl", "letv-gug").split(",");
        }
        return AppUtils.containsAny(allowedHosts, url);
    }
}
