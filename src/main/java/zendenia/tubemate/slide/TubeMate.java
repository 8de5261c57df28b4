/*
 * Runs the main screen of a video browser and downloader: a web view for site pages, a download
 * list on a second scroll page, and an embedded player. onCreate builds the views, web clients,
 * helpers and the JavaScript bridge, then posts a StartupRunnable for 300 ms later; initialize
 * reads preferences, migrates old settings, handles the launch intent and binds DownloadService,
 * and list changes from that service arrive in onItemEvent. Links and intents are resolved through
 * VideoResolver into mediaActionHandler, and a chosen format becomes a download through
 * startDownload, finishDownload, checkNetworkAndDownload and downloadCurrent, which share the
 * pending item and page fields. Work from other threads is posted with runOnUiThread or the
 * handler, and the nested MediaPlayerManager owns the video surface, the player controls and
 * headset or media-button handling.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendenia.ads.AdMediator;
import zendenia.download.Downloader;
import zendenia.download.ProxyConfig;
import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.ConverterLauncher;
import zendenia.tubemate.NativeEngine;
import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.DownloadListAdapter;
import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.SelectableAdapter;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.FullscreenChromeClient;
import zendenia.tubemate.format.TubeWebViewClient;
import zendenia.tubemate.format.VideoResolver;
import zendenia.tubemate.webbridge.JavaScriptListener;
import zendenia.tubemate.webbridge.JsCallbackBridge;
import zendenia.ui.ChromeClient;
import zendenia.ui.ExtendedWebView;
import zendenia.ui.OverlayHelper;
import zendenia.ui.hscroll.HScrollView;
import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.telephony.PhoneStateListener;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import zendenia.tubemate.downloads.Playlist;
import zendenia.tubemate.downloads.PlaylistItem;

/**
 * Implements three callbacks: onTouch dismisses open player controls and the toolbar menu on
 * touches of the web view or list, onJavaScript moves script calls onto the handler, and
 * onItemEvent turns download-service events into list changes. Many fields are set to null in
 * onDestroy, so work that runs later must cope with missing helpers.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class TubeMate extends Activity implements View.OnTouchListener,
        JavaScriptListener, ItemEventListener {
    // Created in onCreate around the shared WebCallbacks and also registered as the
    // VideoResolver's listener, so resolver results and page events meet in one client.
    private TubeWebViewClient webViewClient;
    // Created early in onCreate because later steps post to it, and set to null in onDestroy;
    // onJavaScript and dismissProgressDialog test it for null before use.
    public TubeMateHandler handler;
    public ExtendedWebView webView;
    public ListView listView;
    // Page 0 is treated as the browser page: search, Back navigation and intent loads act on the
    // web view there, while list selection, folder adding and list-suggestion search first scroll
    // to page 1.
    HScrollView scrollView;

    ToolbarMenu optionsMenu;
    RelativeLayout mainLayout;
    private ViewGroup overlayLayout;

    ProgressBar titleProgress;

    public DownloadService downloadService;
    private ServiceConnection serviceConnection;
    VideoResolver linkResolver;
    MediaPlayerManager mediaPlayerManager;

    private RelativeLayout fullScreenLayout;

    public ConnectivityManager connectivityManager;
    LayoutInflater layoutInflater;

    DownloadListAdapter itemAdapter;
    // False from onCreate on; while it stays false, startDownload only shows the wait-for-init
    // message.
    protected boolean initialized;

    public AdMediator adManager;
    public DownloadListManager downloadListManager;
    public UrlBarController urlBar;
    public AnalyticsTracker tracker;
    public TitlePromptController titlePrompt;
    MediaActionHandler mediaActionHandler;

    OverlayHelper helpOverlay;

    // Set right after bindService in initialize, so onDestroy unbinds only when a bind was made,
    // and cleared before unbinding so the unbind runs once.
    private boolean serviceBound;
    // Starts true; showMedia300 clears it, and onItemEvent sets it back only when one of the
    // service's timestamps equals baseTime.
    boolean serviceReady = true;
    SharedPreferences prefs;

    // Compared for exact equality with DownloadService.timestamps in onItemEvent while
    // serviceReady is false.
    long baseTime;
    // Chooses between the embedded player and outside apps in playWithOptions; the default read in
    // onCreate is true for every market name but one, and tm.C command 6 rereads it.
    boolean useInternalPlayer;
    // True until the end of onCreate and again from the first line of onDestroy, so initialize,
    // handleBack, onItemEvent and the player's broadcast receiver can tell when the views are
    // gone.
    public boolean destroyed = true;
    // True only between onPostResume and the next onPause.
    boolean resumed;
    // Keeps Back from stacking exit dialogs: showExitDialog sets it and onExitDialogClosed clears
    // it.
    boolean exitDialogShown;
    PlaylistSlide sidePanel;
    // Replaced by each showProgressDialog call; reanalyzeItem and analyzeVideos start no new
    // analysis while it is non-null, and resolveAndAnalyze none while it is showing.
    ProgressDialog progressDialog;

    public static String[] videoIds = new String[] { "gAuNsHPnK3I",
            "5xe0JqSFF-o", "jtTCQ3HUQBU", "BmOW0xiTEzo", "3vskKGCpSb0",
            "GjosZvO9Ylk", "sP77ifo0NN4", "7i8igiiTvTo", "SVmQOneP5bg",
            "B_9Lqksdhno", "IhdHjbuGSBY", "hJaWD8GMGUQ", "adn5fpmJ0Rw",
            "WLdZvpZz1UI", "45QkKWWTGN0", "N_8ZshxlCH8", "0W4Omg6v00I",
            "uC3GG17OoBk", "vWW3RmbCzuQ", "QpBoHPOum88", "BOachnGeLhE",
            "TooHGHLiwCQ", "R5mjV7qjudA", "GjosZvO9Ylk", "ENGA2J93788",
            "g40mD3mI50o", "IgM1MmB8Iek", "dtWJ8lBB47c", "yyiprcLjicg",
            "ztxGL7u0vh8", "-HLNn56ntcg", "Qr5wyaAfjrM", "tUuQBn7cfts",
            "fQuksCzcFzw", "GCYvj_xwcp8", "96km_WJrQC4", "7i8igiiTvTo",
            "13wNbp-MnzM", "K42F2-LaohQ", "v3mA_eBbdPE", "0GHNRmqzoUU",
            "mWV5MOGVG2Y", "cglTSqjwuEM", "4DWiTTSQkaY", "yI9DGLv1L-E",
            "WUfZyf4KxI8", "M0sfoIKL6Lc", "nmxNhDrBaz4", "0XKZHZn3-z8",
            "hvNNknyio4g" };

    // Written together with pendingItem by setPendingItem and read by downloadCurrent, which
    // queues the pair or passes it to the audio dialog.
    private VideoInfo pendingPage;
    private DownloadItem pendingItem;
    // Set by forgetLastUrl; onStop then stores an empty last URL, which loadHomePage treats as
    // none.
    boolean skipLastUrl;
    protected Intent launchIntent;
    // Earliest time of the next throttled list refresh in onItemEvent, kept one second ahead of
    // the last refresh.
    private long lastUpdateTime;

    private RelativeLayout webViewLayout;

    // Builds everything in a fixed order: the layout before any findViewById, the handler before
    // anything posts, the VideoResolver before the web clients that listen to it, and the clients
    // before the bridge. destroyed turns false only at the very end, and the service bind is left
    // to initialize.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the automatic check flag is on, each lifecycle callback is recorded through
        // logError under its own name, here and in onDestroy, onPause, onResume, onStop and
        // onLowMemory.
        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("onCreate", null);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.main);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initialized = false;
        handler = new TubeMateHandler(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only created here; it is passed to bindService in initialize and to unbindService in
        // onDestroy.
        serviceConnection = new TubeMateConnection(this, (byte) 0);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        scrollView = ((HScrollView) findViewById(R.id.main_scrollview));
        // Opens on the first page and shows the arrow buttons unless pref_scrollbutton is turned
        // off; tm.C command 8 rereads the same preference.
        scrollView.scrollToStart();
        scrollView.setArrowsEnabled(prefs.getBoolean("pref_scrollbutton", true));

        webViewLayout = (RelativeLayout) findViewById(R.id.main_webview_layout);
        webView = new ExtendedWebView(this);
        // Inserted at child index 0 so the layout's other children draw over the web view.
        webViewLayout.addView(webView, 0, ExtendedWebView.containerParams);

        listView = (ListView) findViewById(R.id.main_listview);

        overlayLayout = (ViewGroup) findViewById(R.id.main_overlay_layout);
        helpOverlay = new OverlayHelper(this, overlayLayout);
        titleProgress = (ProgressBar) findViewById(R.id.main_title_progress);

        // The pref_https flag is read once here, so a change takes effect on the next onCreate.
        linkResolver = new VideoResolver(this, webView, prefs.getBoolean(
                "pref_https", false));
        downloadListManager = new DownloadListManager(this);
        mediaPlayerManager = new MediaPlayerManager(this);
        mediaActionHandler = new MediaActionHandler(this);

        sidePanel = new PlaylistSlide(this);

        listView.setHapticFeedbackEnabled(false);
        // downloadListManager receives scroll-page changes as well as clicks and long clicks on
        // the list, so list behaviour lives in that helper.
        scrollView.setListener(downloadListManager);
        // Both touch listeners point at onTouch, which returns false so the views still scroll and
        // click normally.
        webView.setOnTouchListener(this);
        listView.setOnTouchListener(this);
        scrollView.updateLayout(this);

        listView.setOnItemLongClickListener(downloadListManager);
        listView.setOnItemClickListener(downloadListManager);

        ((TextView) findViewById(R.id.title_tv_title)).setText(String.format(
                "%s %s", getString(R.string.app_name),
                AppSettings.appVersionName));

        WebSettings webSettings = webView.getSettings();
        // Rewrites one device name inside the stock user agent to another; agents without that
        // name pass through unchanged. initialize later copies the resulting string into
        // Downloader.defaultUserAgent.
        String nua = webSettings.getUserAgentString();
        nua = nua.replace("Kindle Fire", "SHW-M250S");
        webSettings.setUserAgentString(nua);

        // CookieSyncManager is created before CookieManager is used, and cookie acceptance is
        // switched on only when it is off; any failure leaves the default cookie settings.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cm = CookieManager.getInstance();
            if (!cm.acceptCookie()) {
                cm.setAcceptCookie(true);
            }
        } catch (Exception e) {
        }

        // One WebCallbacks object serves as the web client's callback, the chrome client's
        // progress listener and title provider, and the download listener.
        WebCallbacks wcb = new WebCallbacks(this);
        webViewClient = new TubeWebViewClient(this, wcb);
        webView.setWebViewClient(webViewClient);
        linkResolver.setListener(webViewClient);

        ChromeClient webChromeClient = null;

        // From API 7 on, a full-screen chrome client gets an inflated back-button toolbar and a
        // loading view, and the main layout is registered as a custom container; older versions
        // get a plain ChromeClient. Both are ChromeClient types, so the listener calls below apply
        // to either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            FullscreenChromeClient fccl = new FullscreenChromeClient(this,
                    webView, wcb);
            fullScreenLayout = (RelativeLayout) layoutInflater.inflate(
                    R.layout.webview_full_screen_toolbar, null);
            fullScreenLayout
                    .findViewById(R.id.fullscreen_custom_back)
                    .setOnClickListener(new NavClickListener(this));
            webView.setCustomView(fullScreenLayout);

            View progressView = layoutInflater.inflate(
                    R.layout.webview_full_screen_progress, null);

            fccl.setLoadingView(progressView);
            webChromeClient = fccl;

            webView.addCustomContainer(mainLayout);
        } else {
            webChromeClient = new ChromeClient(this);
        }

        webChromeClient.setProgressListener(wcb);
        webChromeClient.setTitleProvider(wcb);
        webView.setDownloadListener(wcb);
        webView.setWebChromeClient(webChromeClient);

        // Below API 17 page scripts could reach every public method through the bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is registered as window.tubemate, which showTitlePrompt calls through a
            // javascript: URL; below API 17 it is not registered, so those script calls find no
            // object.
            webView.addJavascriptInterface(new JsCallbackBridge(this), "tubemate");
        }

        tracker = AnalyticsTracker.getInstance();
        // The default is true for every market name except one, which starts out with outside
        // players.
        useInternalPlayer = prefs.getBoolean("pf.ui.internalplayer",
                !"amazon".equals(AppSettings.marketName));
        optionsMenu = new ToolbarMenu(this);

        urlBar = new UrlBarController(this);

        adManager = new AdMediator(this, (LinearLayout) findViewById(R.id.main_ad_layout), (App) getApplicationContext());
        // Construction can throw an Error as well as an Exception, so Throwable is caught and
        // nativeEngine keeps its previous value; when it is null, startDownload and
        // checkNetworkAndDownload take their Java paths.
        try {
            AppSettings.nativeEngine = new NativeEngine(this);
        } catch (Throwable e) {
        }

        adManager.setVisibilityListener(new TubeMateCallback(this));
        "sk".equals(AppSettings.marketName);

        // The keyboard layout listener is added only when the dpi resource string reads "ldpi".
        if ("ldpi".equals(getString(R.string.dpi))) {
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new KeyboardLayoutListener(this));
        }

        // Set only after all helpers exist, so checks of destroyed never pass against a half-built
        // activity.
        destroyed = false;

        // Further start-up is deferred by 300 ms to a StartupRunnable on the handler.
        handler.postDelayed(new StartupRunnable(this), 300);
    }

    // Runs the deferred start-up. It stops early if the activity is finishing or prefs is gone,
    // and again after the one-time work if onDestroy has set destroyed meanwhile, so the intent,
    // adapter and service bind are set up only for a live activity.
    protected final void initialize() {
        if (isFinishing() || prefs == null) {
            return;
        }

        helpOverlay.show(R.layout.help_1_basic);

        // Decides whether downloads use the web view's user agent. The operator name is stripped
        // of non-word characters and lower-cased, so "Foo Tel-1" becomes "footel1"; the web view
        // agent is copied when tm.ma keeps its default "a", when tm.ma contains that name, or when
        // no operator name is known. Otherwise Downloader keeps its own default, and any error
        // leaves it untouched.
        try {
            String operatorName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            if (operatorName != null && operatorName.length() > 0) {
                operatorName = operatorName.replaceAll("\\W", "").toLowerCase(AppSettings.localeDefault);
                String nua = prefs.getString("tm.ma", "a");

                if (nua.equals("a")) {
                    Downloader.defaultUserAgent = webView.getSettings().getUserAgentString();
                } else if (nua.contains(operatorName)) {
                    Downloader.defaultUserAgent = webView.getSettings().getUserAgentString();
                }
            } else {
                Downloader.defaultUserAgent = webView.getSettings().getUserAgentString();
            }
        } catch (Exception e) {
        }
        Downloader.disableKeepAliveOnOldApi();

        try {
            // The limit is stored as a string with default "20"; a value that does not parse
            // removes the preference, so the next start falls back to 20 while this run leaves
            // Downloader's limit as it was.
            int sl = Integer.parseInt(prefs.getString(
                    getString(R.string.pref_speed_limit), "20"));
            Downloader.setSpeedLimit(sl);
        } catch (Exception e) {
            prefs.edit().remove(getString(R.string.pref_speed_limit)).commit();
        }

        // Proxy
        String proxy = null;
        // A value stored under another type makes getString throw, and the bad entry is removed; a
        // null or missing value skips proxy setup.
        try {
            proxy = prefs.getString("pref_conn_proxy", null);
        } catch (Exception e) {
            prefs.edit().remove("pref_conn_proxy").commit();
        }
        if (proxy != null) {
            applyProxy(proxy);
        }

        // The first-load flag is committed before migrating, so a failing migration is not retried
        // on later starts.
        if (prefs.getBoolean("l_first_loading", true)) {
            prefs.edit().putBoolean("l_first_loading", false).commit();

            // migrate old settings
            SharedPreferences.Editor e = prefs.edit();

            try {
                // Reads key=value lines from .tubemate/pref.ini under the storage root. A missing
                // file ends in the outer catch and the empty editor is committed; a line without
                // '=' makes substring throw and only that line is skipped.
                BufferedReader reader = new BufferedReader(new FileReader(
                        AppSettings.storageRoot + "/.tubemate/pref.ini"));

                for (;;) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    try {
                        int sep = line.indexOf('=');
                        String v1 = line.substring(0, sep);
                        String v2 = line.substring(sep + 1);

                        // The two legacy keys lose their six-character "_fixed" suffix, so
                        // "pref_folder_fixed" maps to "pref_folder" and "pref_storage_mp3__fixed"
                        // to "pref_storage_mp3_", the keys buildDownloadPath reads.
                        if (v1.equals("pref_folder_fixed")
                                || v1.equals("pref_storage_mp3__fixed")) {
                            v1 = v1.substring(0, v1.length() - 6);
                        }

                        // Only the exact strings "true" and "false" become booleans; "TRUE",
                        // numbers and every other value are stored as strings.
                        if ("true".equals(v2) || "false".equals(v2)) {
                            boolean b = Boolean.parseBoolean(v2);
                            e.putBoolean(v1, b);
                        } else {
                            e.putString(v1, v2);
                        }
                    } catch (Exception ex) {
                    }
                }

                reader.close();
            } catch (Exception ex) {
            }

            e.commit();
            // Re-read after the commit because the migrated file may have set pref_play_on_page.
            AppSettings.playOnPage = prefs.getBoolean("pref_play_on_page", true);

            if (tracker != null) {
                tracker.trackInstall();
            }
        }

        // Started on every initialize that gets past the first check, not only on the first load.
        ConfigLoadThread sniffer = new ConfigLoadThread(this);
        sniffer.start();

        try {
            // On a version change the new code is stored first, then the web cache and cookies are
            // cleared and l_last_url is dropped, so loadHomePage opens the default page. If the
            // stored value has another type, getInt throws and the catch only rewrites the code,
            // clearing nothing.
            if (prefs.getInt("l_last_ver_code", 0) != AppSettings.versionNumber) {
                prefs.edit()
                        .putInt("l_last_ver_code", AppSettings.versionNumber)
                        .commit();

                // remove cache, cookies
                clearCache();
                prefs.edit().remove("l_last_url").commit();
            }
        } catch (Exception e) {
            prefs.edit().remove("l_last_ver_code").commit();
            prefs.edit()
                    .putInt("l_last_ver_code", AppSettings.versionNumber)
                    .commit();
        }

        // onDestroy may have run while the work above was going on; the intent, adapter and bind
        // below would then touch released views.
        if (destroyed) {
            return;
        }

        // Runs before itemAdapter exists, so a list-suggestion search in the launch intent finds
        // no adapter and loads the home page instead.
        handleIntent(getIntent());

        // Built empty here; meanwhile the list shows a one-row adapter holding the wait message,
        // set on the UI thread.
        itemAdapter = new DownloadListAdapter(this, getApplicationContext(),
                new ArrayList<DownloadItem>());

        ArrayAdapter<String> waitAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                new String[] { getString(R.string.dnlist_wait_init) });

        runOnUiThread(new SetAdapterRunnable(this, waitAdapter));

        // BIND_AUTO_CREATE starts the service if needed; the connection callback, not this call,
        // delivers downloadService.
        bindService(new Intent(this, DownloadService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        serviceBound = true;

        // On API 19 and later, the video folder (default storage root + "/Video") and the mp3
        // folder (default + "/mp3") are checked in turn; a stored path that
        // AppSettings.isPathAllowed rejects is reset to its default and the user is shown the new
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (int i = 0; i < 2; i++) {
                String key = i == 0 ? "pref_folder" : "pref_storage_mp3_";
                String dp = AppSettings.storageRoot + (i == 0 ? "/Video" : "/mp3");
                String v = prefs.getString(key, dp);
                if (v != null && !AppSettings.isPathAllowed(v)) {
                    prefs.edit().putString(key, dp).commit();
                    showMessage(String.format("%s\n : %s", getString(R.string.com_warn_kitkat_folder), dp), -1);
                }
            }
        }
    }

    // Exposed to page scripts through the bridge; returns null after onDestroy.
    @JavascriptInterface
    public SharedPreferences getPrefs() {
        return prefs;
    }

    private void applyProxy(String proxy) {
        try {
            String[] px = proxy.trim().split(":");
            int port = Integer.parseInt(px[1].trim());
            Downloader.setProxy(px[0], port);
            ProxyConfig.apply(getApplicationContext(), px[0].trim(), port);
        } catch (Exception e) {
            try {
                Downloader.clearProxy();
                ProxyConfig.clear(getApplicationContext());
            } catch (Exception e2) {
            }

            prefs.edit().putString("pref_conn_proxy", null).commit();
            AppUtils.logError(e);
        }
    }

    // Dispatches on the intent action. Most branches finish by loading the home page if the web
    // view has no URL yet, so a cold start with such an action still ends on a page. It returns at
    // once when webView is null, as after onDestroy.
    final void handleIntent(Intent intent) {
        if (webView == null) {
            return;
        }

        String action = intent.getAction();
        String mimeType = intent.getType();
        String urlParam = intent.getDataString();

        if (Intent.ACTION_MAIN.equals(action)) {
            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            // Voice search may deliver several recognised phrases; with more than one a chooser
            // list is shown and SelectItemListener acts on the pick, while a single phrase or
            // typed text goes to handleSearch with the intent's data string.
            ArrayList<String> texts = intent
                    .getStringArrayListExtra("android.speech.extra.RESULTS");

            if (texts != null && texts.size() > 1) {
                Dialog dialog = createListDialog(texts, null, null,
                        R.layout.simple_list, R.layout.simple_list_item_1);
                ListView list = (ListView) dialog.findViewById(R.id.list_list);
                list.setOnItemClickListener(new SelectItemListener(this,
                        dialog));

                dialog.show();
            } else {
                String query = intent.getStringExtra("query");
                handleSearch(query, intent.getDataString());
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            // The whole intent is serialised to a URI string and URL-decoded so parseItem can find
            // a link inside shared text. A video id is analysed and its page opened; a site
            // without a video opens that site's first page; anything else reloads page 1 of the
            // current site.
            String url = intent.toUri(0);
            url = URLDecoder.decode(url);

            VideoInfo item = linkResolver.parseItem(url);
            if (item != null) {
                if (item.videoId != null) {
                    resolveAndAnalyze(item, 1);
                    webView.navigateTo(VideoResolver.getPageUrl(item));
                } else {
                    loadPage(SiteCatalog.getSiteUrl(item.siteId, 1, null));
                }
            } else {
                loadPage(SiteCatalog.buildSiteUrl(webView.getUrl(), 1, null));
            }
        } else if ("EXTERN_CONVERT".equals(action)) {
            handleConvertResult(intent);

            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ((mimeType != null && mimeType.startsWith("video/"))
                || (urlParam != null && AppUtils.isVideoFile(urlParam))) {
            // A video MIME type or a data URL that AppUtils.isVideoFile accepts counts as a video.
            // With the boolean extra "TubeMate" set, it plays at once in the embedded player as a
            // one-item list with format 1001 and the given title; otherwise it is analysed like a
            // shared link.
            if (intent.getBooleanExtra("TubeMate", false)) {
                String title = intent.getStringExtra("android.intent.extra.TITLE");
                VideoInfo vii = new VideoInfo(0, urlParam);
                vii.title = title;
                vii.getFormat(1001, vii.videoId, getString(R.string.w_normal));
                mediaPlayerManager.playList(1, wrapList(vii), 1001);
            } else {
                resolveAndAnalyze(new VideoInfo(0, urlParam), 1);
            }
            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ("tm.p".equals(action)) {
            // Restores the player display for the current playlist type; with no player or
            // playlist the lookup throws and mode 0 shows the small player bar.
            try {
                mediaPlayerManager.setDisplayMode(mediaPlayerManager.player.playlist.type);
            } catch (Exception e) {
                mediaPlayerManager.setDisplayMode(0);
            }
            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ("tm.C".equals(action)) {
            // Commands from other components, chosen by the EXTRA_UID extra: 2 starts a cleanup
            // thread, 5 re-applies the proxy and reloads home, 6 rereads the player choice, 7
            // reloads, 8 rereads the arrow setting, 4 clears cache and cookies and reloads the
            // site, 10 sends handler command 102 and shows the message. Other values only reach
            // the home-page check below.
            switch (intent.getIntExtra(Intent.EXTRA_UID, 0)) {
            case 2:
                new CleanupThread(this).start();
                break;
            case 5: // set HTTP proxy
                try {
                    // A null preference still reaches applyProxy, whose catch then clears any
                    // proxy.
                    applyProxy(prefs.getString("pref_conn_proxy", null));
                } catch (Exception e) {
                    prefs.edit().remove("pref_conn_proxy").commit();
                }
                loadHomePage();
                break;
            case 6:
                // The market excluded from the internal-player default keeps its current choice.
                if (!"amazon".equals(AppSettings.marketName)) {
                    useInternalPlayer = prefs.getBoolean(
                            "pf.ui.internalplayer", true);
                }
                break;
            case 7: // full refresh
                webView.reload();
                break;
            case 8: // setup arrow buttons
                if (scrollView != null && prefs != null) {
                    scrollView.setArrowsEnabled(prefs.getBoolean(
                            "pref_scrollbutton", true));
                }
                break;
            case 4:
                clearCache();

                if (!HScrollView.isFirstPage()) {
                    scrollView.scrollToPage(0);
                }

                loadPage(SiteCatalog.buildSiteUrl(webView.getUrl(), 1, null));
                showMessageRes(R.string.config_clear_cache);
                if (webView.getUrl() == null) {
                    loadHomePage();
                }
                break;
            case 10:
                handler.sendCommand(102);
                showMessage(intent.getStringExtra("msg"), -1);
                break;
            }
            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ("tm.S".equals(action)) {
            if (!HScrollView.isFirstPage()) {
                scrollView.scrollToPage(0);
            }
            loadPage("http://m.youtube.com/select_site");
        } else if ("tm.T".equals(action)) {
            showMessage(intent.getStringExtra("msg"), -1);

            if (webView != null && webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ("tm.CM3".equals(action)) {
            // The message text is the title handed to getConvertMessage; without a bound service
            // nothing is shown.
            String title = intent.getStringExtra("msg");

            if (downloadService != null) {
                showExitPrompt(downloadService.getConvertMessage(title));
            }
            if (webView.getUrl() == null) {
                loadHomePage();
            }
        } else if ("tm.L".equals(action)) {
            handler.postDelayed(new StateRunnable(this), 1000);
        } else if ("ACTION_POSTJOB".equals(action)) {
            // posted jobs are not handled here
        } else {
            // Any other action opens the intent's data URL, or page 1 of site 1 when there is
            // none, and returns the scroll view to the browser page.
            String url;

            if (urlParam != null) {
                // For the vnd.youtube scheme the data is split on ':', '/' and '?', the first
                // token being the scheme: "vnd.youtube:abc123?t=1" yields "vnd.youtube", "abc123"
                // and "t=1", so the id is "abc123". With no second token the last 12 characters
                // are taken instead.
                if (urlParam.startsWith("vnd.youtube")) {
                    VideoInfo item = new VideoInfo();
                    item.siteId = 1;

                    StringTokenizer st = new StringTokenizer(urlParam, ":/?");
                    st.nextToken();
                    if (st.hasMoreTokens()) {
                        item.videoId = st.nextToken();
                    } else {
                        item.videoId = urlParam.substring(urlParam.length() - 12); // last 12
                                                                                   // chars
                    }

                    // enabled records whether Wi-Fi is connected at the moment the link arrives.
                    item.enabled = AppUtils.isWifiConnected(this);

                    url = VideoResolver.getPageUrl(item);
                    // With the "TubeMate" extra the video is only analysed and its page is not
                    // opened.
                    if (intent.getBooleanExtra("TubeMate", false) && mediaActionHandler != null) {
                        resolveAndAnalyze(item, 1);
                        return;
                    }
                } else {
                    url = urlParam;
                }
            } else {
                url = SiteCatalog.getSiteUrl(1, 1, null);
            }

            webView.navigateTo(url);
            if (!HScrollView.isFirstPage()) {
                scrollView.scrollToPage(0);
            }
        }
    }

    // Picks the start URL in order: the bundled offline page when pref_offline_home is on or there
    // is no network; a desktop-site URL while l_e_my_ts lies in the future; a one-off x.link URL;
    // the saved last URL; finally the mobile site. Any exception while choosing or loading falls
    // back to the offline page.
    private void loadHomePage() {
        if (!prefs.getBoolean("pref_offline_home", false)
                && AppUtils.isNetworkConnected(this)) {
            try {
                String url = null;

                if (prefs.getLong("l_e_my_ts", 0) > System.currentTimeMillis()) {
                    url = "http://www.youtube.com/?app=desktop&persist_app=1";

                    // The notice runs unless l_na_w01 has been set elsewhere.
                    if (!prefs.getBoolean("l_na_w01", false)) {
                        runOnUiThread(new YoutubeErrorRunnable(this));
                    }
                } else {
                    String xlink = prefs.getString("x.link", ".");
                    if (!xlink.equals(".")) {
                        try {
                            int idx = xlink.indexOf(',');
                            int idc = Integer.parseInt(xlink.substring(0, idx));

                            if (idc > prefs.getInt("l_x.link", 0)) {
                                url = xlink.substring(idx + 1);

                                prefs.edit().putInt("l_x.link", idc).commit();
                                tracker.trackAd("L_" + String.valueOf(idc), "S");
                            } else {
                                url = null;
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (url == null) {
                        // Blank, the bundled page, empty (as stored by onStop after forgetLastUrl)
                        // and any non-http value all fall back to the mobile start URL.
                        url = prefs.getString("l_last_url", null);
                        if ("about:blank".equals(url)) {
                            url = null;
                        } else if ("file:///android_asset/index.html".equals(url)) {
                            url = null;
                        } else if ("".equals(url)) {
                            url = null;
                        }

                        if (url == null || !url.startsWith("http")) {
                            url = "http://m.youtube.com/?app=m&persist_app=1";
                        }

                        // When the web view already shows that URL, with "/#/" read as "/",
                        // nothing reloads; this return also skips the reinstall notice below.
                        if (webView.getUrl() != null
                                && webView.getUrl().replace("/#/", "/").equals(url)) {
                            return;
                        }
                    }
                }

                webView.navigateTo(url);
            } catch (Exception e) {
                loadPage("file:///android_asset/index.html");
            }
        } else {
            loadPage("file:///android_asset/index.html");
        }

        if (AppSettings.preferenceFixApplied) {
            runOnUiThread(new ReinstallNoticeRunnable(this));
        }
    }

    // Called from page scripts; opens the given URL in another app with a VIEW intent.
    @JavascriptInterface
    public void openExternalUrl(String url) {
        Intent is = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(is);
    }

    // Entry point for other classes; with no data string the plain-query branch of handleSearch
    // runs.
    static void search(TubeMate mate, String query) {
        mate.handleSearch(query, null);
    }

    // The data string picks one of three cases: a suggestion pointing at a list item, a request to
    // clear search history, or a plain query. Recent queries are kept in the app's suggestion
    // provider in two-line mode.
    private void handleSearch(String query, String data) {
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchManager.stopSearch();

        if (data == null) {
            data = "";
        }

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                TubeMateSuggestionProvider.authority,
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);

        if (data.startsWith("content://tubemate/search/list")) {
            if (itemAdapter == null || query == null) {
                loadHomePage();
                return;
            }
            if (HScrollView.getCurrentPage() != 1) {
                scrollView.scrollToPage(1);
            }

            // The list suggestion URI ends in an item kind, so ".../search/list/42" selects and
            // taps the first list item whose kind is 42; when none matches, the list only scrolls.
            data = data.substring(data.lastIndexOf('/') + 1);
            int index = Integer.parseInt(data);
            int j = itemAdapter.getCount();
            int i;
            for (i = 0; i < j; i++) {
                DownloadItem k = itemAdapter.getItemAt(i);
                if (k != null && k.kind == index) {
                    break;
                }
            }
            if (i != j) {
                listView.setSelection(i);
                downloadListManager.handleItemTap(i);
            }

            // The suggestion text is a file name, so its extension is cut and then one trailing
            // quality label, matched from the end of formatTable backwards: with a label resource
            // reading "HD", "ClipHD.mp4" is saved as "Clip". Rows without a label resource (0) are
            // passed over.
            query = query.substring(0, query.lastIndexOf('.'));
            for (i = VideoResolver.formatTable.length - 1; i >= 0; --i) {
                int rr = VideoResolver.formatTable[i][2];
                if (rr != 0) {
                    String t = getString(rr);
                    if (query.endsWith(t)) {
                        query = query.substring(0, query.length() - t.length());
                        break;
                    }
                }
            }

            suggestions.saveRecentQuery(query, null);
            if (tracker != null) {
                tracker.trackAction("search_l", "suggestion");
            }
        } else if ("content://tubemate/search/clear".equals(data)) {
            suggestions.clearHistory();
        } else if (query != null) {
            suggestions.saveRecentQuery(query, null);

            // On the browser page the query searches the current site, or site 4 when the URL
            // holds a particular "site:" filter; on any other page it filters the download list.
            if (HScrollView.isFirstPage()) {
                String url = webView.getUrl();
                if (url == null) {
                    loadPage(SiteCatalog.getSiteUrl(1, 2, query));
                } else {
                    loadPage(url.contains("site:facebook.com") ? SiteCatalog.getSiteUrl(
                            4, 2, query) : SiteCatalog.buildSiteUrl(
                            webView.getUrl(), 2, query));

                    if (url.endsWith(SiteCatalog.getSiteUrl(1, 1, null).substring(
                            7))) {
                        handler.postDelayed(new ReloadRunnable(this), 1000);
                    }
                }
            } else if (itemAdapter != null) {
                itemAdapter.filter(query);
                if (tracker != null) {
                    tracker.trackAction("search_l", "query");
                }
            }
        }
    }

    // Builds the target file path for a video and a format number. The row from
    // VideoResolver.findFormat is read by index: [1] extension string resource, [2] quality label
    // resource or 0, [3] compared with R.string.w_3d, [4] nonzero when the file needs conversion.
    // An unknown format falls back to 18, and null is returned when that is missing too or the
    // video is null.
    final String buildDownloadPath(VideoInfo parentItem, int quality) {
        if (parentItem == null) {
            return null;
        }

        int[] results = VideoResolver.findFormat(quality);
        if (results == null) {
            results = VideoResolver.findFormat(18);
        }
        if (results == null) {
            return null;
        }

        String extension = getString(results[1]);

        // Audio extensions go to pref_storage_mp3_, everything else to pref_folder, each
        // defaulting to a folder under AppSettings.storageRoot.
        String folder = DownloadItem.isAudioExtension(extension) ? prefs.getString(
                "pref_storage_mp3_", AppSettings.storageRoot + "/mp3") : prefs.getString(
                "pref_folder", AppSettings.storageRoot + "/Video");

        // On API 19 and later, a file that needs conversion goes to the default folder when the
        // chosen folder is outside the storage root and external storage is not writable, and the
        // user is warned on the UI thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && results[4] != 0 && !folder.startsWith(AppSettings.storageRoot) && !AppSettings.externalStorageWritable) {
            folder = DownloadItem.isAudioExtension(extension) ? AppSettings.storageRoot + "/mp3" : AppSettings.storageRoot + "/Video";
            runOnUiThread(new ExternalStorageWarningRunnable(this, folder));
        }

        // Example: folder "/sdcard/Video", title "My Clip", label "HD", not 3D, extension "mp4"
        // gives "/sdcard/Video/My Clip_HD.mp4", provided sanitizeFileName leaves that title
        // unchanged; a folder already ending in "/" is used untrimmed.
        return String.format("%s%s%s%s.%s", folder.endsWith("/") ? folder
                : folder.trim() + '/', FileUtils.sanitizeFileName(parentItem.title),
                (results[2] != 0) ? '_' + getString(results[2]) : "",
                (results[3] == R.string.w_3d) ? String.format("_%s",
                        getString(results[3])) : "", extension);
    }

    // Downloads at once when the user has ticked the mp3 notice, otherwise shows the notice on the
    // UI thread first.
    static void confirmMp3Download(TubeMate mate, VideoInfo parent, int quality) {
        if (mate.prefs.getBoolean("downloader_warn_as_mp3_checked", false)) {
            mate.startDownload(parent, quality);
        } else {
            mate.runOnUiThread(new Mp3WarnRunnable(mate, parent, quality));
        }
    }

    static void postConvertAction(TubeMate mate, DownloadItem item) {
        mate.postAction(2002, item, null);
    }

    // Shows the conversion dialog on the UI thread; the codes used in this class are 1000 for an
    // audio download from downloadCurrent, 2001 from convertToMp3 in CPU-compatibility mode and
    // 2002 from postConvertAction.
    private void postAction(int code, DownloadItem item, VideoInfo parent) {
        runOnUiThread(new ConvertDialogRunnable(this, item, code, parent));
    }

    // Turns a chosen format into a service download. A quality of 100000 or more is looked up with
    // 100000 subtracted, so 100018 finds format 18, but the full 100018 is still passed to
    // buildDownloadPath and addDownload. A missing format falls back to 18 except for site 3.
    final void startDownload(VideoInfo parent, int quality) {
        if (!initialized) {
            showMessageRes(R.string.dnlist_wait_init);
            return;
        }

        if (parent == null) {
            showMessageRes(R.string.com_err_web);
            return;
        }

        int format = quality;
        if (format >= 100000) {
            format -= 100000;
        }

        ImageItem result = parent.findFormat(format);
        if (result == null) {
            result = parent.siteId == 3 ? null : parent
                    .findFormat(18);
        }

        if (result == null) {
            showMessageRes(R.string.com_err_web);
            return;
        }

        // A format description starting with "* " needs the user's consent unless l_na_trust is
        // set; DownloadRunnable takes over on the UI thread and this call adds nothing.
        if (result.desc != null && result.desc.startsWith("* ")
                && !prefs.getBoolean("l_na_trust", false)) {
            runOnUiThread(new DownloadRunnable(this, parent, quality));
            return;
        }

        // Needs a bound downloadService. With a native engine the new item goes to it; otherwise
        // finishDownload stores the pending pair and runs the network checks.
        DownloadItem downloadItem = downloadService.addDownload(parent, buildDownloadPath(parent, quality), quality);

        if (AppSettings.nativeEngine != null) {
            AppSettings.nativeEngine.s(parent, downloadItem);
        } else {
            finishDownload(parent, downloadItem);
        }
    }

    // A one-button warning: the second button is hidden and the first button's listener carries
    // the video and quality forward.
    protected final void showNotTrustedDialog(VideoInfo parent, int quality) {
        final Dialog dialog = createInfoDialog(R.string.parser_warn_not_trusted);
        dialog.findViewById(R.id.btn_infrom_btn1).setOnClickListener(
                new DownloadWarnClickListener(this, dialog, parent, quality));
        dialog.findViewById(R.id.btn_infrom_btn2).setVisibility(View.GONE);

        dialog.show();
    }

    // Until l_aac_checked is set, a dialog offers AAC or MP3 through two buttons that share one
    // listener holding the video and quality.
    static void confirmAacDownload(TubeMate mate, VideoInfo parent, int quality) {
        if (mate.prefs.getBoolean("l_aac_checked", false)) {
            mate.startDownload(parent, quality);
        } else {
            Dialog dialog = mate.createInfoDialog(R.string.com_warn_aac);
            AacWarnClickListener listener = new AacWarnClickListener(mate, dialog, parent, quality);

            Button btn1 = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
            btn1.setText(R.string.ext_aac);
            btn1.setOnClickListener(listener);

            Button btn2 = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
            btn2.setText(mate.getString(R.string.ext_mp3).toUpperCase());
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(listener);

            dialog.show();
        }
    }

    // Skipped while a progress dialog exists; otherwise the item is stored on mediaActionHandler
    // and its URL re-resolved with method 3.
    static void reanalyzeItem(TubeMate mate, DownloadItem item) {
        if (mate.progressDialog == null) {
            mate.mediaActionHandler.setItem(item);
            mate.resolveAndAnalyze(new VideoInfo(item.type, item.url), 3);
        }
    }

    // Resolves several download items in one call. Each item becomes a VideoInfo with its type,
    // URL and file name as title, gathered in the entries of one container, and the container is
    // resolved with method 3 into mediaActionHandler. The raw list must hold DownloadItem objects
    // or the loop's cast throws.
    public final void analyzeVideos(ArrayList items) {
        if (progressDialog != null) {
            return;
        }

        showProgressDialog(getString(R.string.parser_analyze_video), true,
                true);
        mediaActionHandler.setItems(items);

        VideoInfo list = new VideoInfo();
        list.entries = new ArrayList<VideoInfo>();

        VideoInfo i;
        for (DownloadItem item : (ArrayList<DownloadItem>) items) {
            i = new VideoInfo(item.type, item.url);
            i.title = item.fileName;
            list.entries.add(i);
        }

        linkResolver.resolveAsync(3, list, mediaActionHandler);
    }

    // Collects only the service's items in state 2; an empty selection still opens the progress
    // dialog and starts a resolve.
    public final void analyzePendingItems() {
        if (downloadService != null) {
            ArrayList<DownloadItem> items = downloadService.getItems();

            ArrayList<DownloadItem> items2 = new ArrayList<DownloadItem>();
            for (DownloadItem item : items) {
                if (item.state == 2) {
                    items2.add(item);
                }
            }

            analyzeVideos(items2);
        }
    }

    public final void analyzeVideo(VideoInfo item) {
        resolveAndAnalyze(item, 1);
    }

    // Starts one resolve. It does nothing while a progress dialog is showing or mediaActionHandler
    // has its own dialog open, and a null item means the page currently open. Items without a
    // video id are ignored. The web view is paused before the progress dialog opens, and the
    // result goes to mediaActionHandler.
    final void resolveAndAnalyze(VideoInfo item, int method) {
        if ((progressDialog != null && progressDialog.isShowing()) || mediaActionHandler == null || mediaActionHandler.dialog != null) {
            return;
        }

        if (item == null) {
            item = linkResolver.getCurrentItem();
        }

        if (item == null || item.videoId == null) {
            return;
        }

        CompatUtils.pauseWebView(webView);
        showProgressDialog(getString(R.string.parser_analyze_video), true, true);

        linkResolver.resolveAsync(method, item, mediaActionHandler);
    }

    // Package and class come from preferences j and k, with defaults. When that activity is not
    // available, a package name ending in the excluded market's suffix gets a message, and every
    // other build opens store page 2.
    final void openConverter() {
        String cp = prefs.getString("j", "com.AndroidA.MediaConverter");
        String cc = prefs.getString("k", "com.AndroidA.MediaConverter.MainActivity");

        if (!AppUtils.isActivityAvailable(this, cp, cc)) {
            // convert_not_supported
            if (getPackageName().endsWith("amazon")) {
                showMessageRes(R.string.dnlist_amazon_convert_not_supported);
            } else {
                openWebsite(2);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(cp, cc);
            startActivity(intent);
        }
    }

    // Opens the store URL for the given id. If no app takes it and the URL ends with the converter
    // package, AppSettings.converterUrl is tried once; a second failure is ignored.
    public final void openWebsite(int id) {
        String url = AppSettings.getStoreUrl(this, id);

        if (url != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                if (url.endsWith(AppSettings.converterPackage)) {
                    url = AppSettings.converterUrl;
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    // In CPU-compatibility mode the conversion dialog is used instead. Otherwise the user either
    // goes straight to the converter (no_again_convert_mp3) or first sees a how-to dialog whose
    // text has [PATH] replaced by the file's full path. A null path returns quietly and any
    // exception is swallowed.
    protected final void convertToMp3(final DownloadItem item) {
        if (AppSettings.cpuCompatMode) {
            postAction(2001, item, null);
            return;
        }

        try {
            String path = item.getFullPath();
            if (path == null) {
                return;
            }
            String name = path.substring(path.lastIndexOf("/") + 1);

            String folder = prefs.getString("convert.folder", AppSettings.storageRoot + "/MediaConverter/");
            if (!folder.endsWith("/")) {
                folder = folder + "/";
            }
            String target = folder + name.substring(0, name.lastIndexOf('.')) + ".mp3";

            if (prefs.getBoolean("no_again_convert_mp3", false)) {
                openConverter();
                return;
            }

            String information = getString(R.string.mp3conv_howto);
            information = information.replace("[PATH]", path);

            Dialog dialog = createInfoDialog(getString(R.string.down_extract_audio), information);

            Button btn1 = (Button) dialog.findViewById(R.id.btn_infrom_btn1);
            btn1.setText(R.string.w_convert);
            btn1.setOnClickListener(new ConvertMp3ClickListener(this, dialog));

            Button btn2 = (Button) dialog.findViewById(R.id.btn_infrom_btn2);
            btn2.setText(R.string.w_cancel);
            btn2.setOnClickListener(new DismissClickListener(this, dialog));

            dialog.show();

        } catch (Exception e) {
        }
    }

    // Three separate try blocks, so a failure in clearing the web cache, the app directory or the
    // cookies does not stop the other two.
    public final void clearCache() {
        try {
            webView.clearCache(true);
        } catch (Exception e) {
        }

        try {
            AppUtils.clearDirectory(this, null);
        } catch (Exception e) {
        }

        try {
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
        } catch (Exception e) {
        }
    }

    final void openFileExternal(DownloadItem item, int mode) {
        try {
            mediaPlayerManager.pause();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + item.getFullPath()),
                    mode == 0 ? "audio/mp3" : "video/*");
            startActivity(intent);
        } catch (Exception e) {
            if (mode == 1) {
                adManager.showAd(new StreamPlayRunnable(this, mode, item));
            } else {
                mediaPlayerManager.playItem(mode, item);
            }
        }
    }

    // tries the known external video players in turn, else opens the store page
    static void playWithExternalApp(TubeMate mate, String path) {
        mate.mediaPlayerManager.pause();

        // Checks a fixed list of outside player packages in order and uses the first one
        // installed; when none of the four is present, store page 0 opens and nothing plays.
        String pkg;
        if (AppUtils.isPackageInstalled(mate, "com.bolero.soulmoviepro")) {
            pkg = "com.bolero.soulmoviepro";
        } else if (AppUtils.isPackageInstalled(mate, "com.soludens.movieview")) {
            pkg = "com.soludens.movieview";
        } else if (AppUtils.isPackageInstalled(mate, "com.mxtech.videoplayer.ad")) {
            pkg = "com.mxtech.videoplayer.ad";
        } else {
            if (!AppUtils.isPackageInstalled(mate, "com.clov4r.android.nil")) {
                mate.openWebsite(0);
                return;
            }
            pkg = "com.clov4r.android.nil";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + path);
        intent.setPackage(pkg);
        intent.setDataAndType(uri, "video/*");
        mate.startActivity(intent);
    }

    // Mode 1 with captions shows a player warning until l_cap.c is set, then plays after an ad;
    // mode 1 without captions plays through DeferredRunnable after an ad; other modes open an
    // outside app. Errors are shown with the exception text.
    protected final void playItem(DownloadItem item, int mode) {
        try {
            if (mode == 1 && item.hasCaptions) {
                if (!prefs.getBoolean("l_cap.c", false)) {
                    runOnUiThread(new PlayerWarnRunnable(this, item));
                } else {
                    adManager
                            .showAd(new PlayRunnable(this, item));
                }
            } else if (mode == 1) {
                adManager
                        .showAd(new DeferredRunnable(this, item, mode));
            } else {
                openFileExternal(item, mode);
            }
        } catch (Exception e) {
            showMessage(String.format(getString(R.string.com_err_play2), e.toString()), -1);
        }
    }

    // A single video becomes a one-element list; a container's own entries list is returned as it
    // is, not copied.
    static ArrayList wrapList(VideoInfo entry) {
        ArrayList<VideoInfo> list;

        if (entry.entries == null) {
            list = new ArrayList<VideoInfo>();
            list.add(entry);
        } else {
            list = entry.entries;
        }

        return list;
    }

    // Uses outside apps when the internal player is off or a mode-1 item has captions, warning
    // once about .flv files except for the excluded market. Otherwise mode 1 streams after an ad
    // and other modes play directly in the embedded player. On error the message shows the file
    // path.
    protected final void playWithOptions(DownloadItem item, int mode) {
        try {
            if (!useInternalPlayer
                    || (mode == 1 && item.hasCaptions)) {
                if (item.getFullPath().endsWith(".flv")
                        && !prefs.getBoolean("l_warning_flv", false)
                        && !AppSettings.marketName.equals("amazon")) {
                    runOnUiThread(new FlvWarnRunnable(this, item, mode));
                } else {
                    playItem(item, mode);
                }

            } else if (mode == 1) {
                adManager
                        .showAd(new StreamPlayRunnable(this, mode, item));
            } else {
                mediaPlayerManager.playItem(mode, item);
            }
        } catch (Exception e) {
            showMessage(String.format(getString(R.string.com_err_play2), item.getFullPath()), -1);
        }
    }

    // Null or empty lists are ignored; otherwise playback starts through the ad manager's showAd
    // step.
    protected final void playList(final ArrayList list, final int mode) {
        if (list == null || list.size() == 0) {
            return;
        }
        adManager.showAd(new StreamLaunchRunnable(this, list, mode));
    }

    final void playListChecked(final ArrayList list, int mode) {
        // These three mode values get a one-time stream warning until
        // vplayer_warn_hd_stream_checked is set.
        if ((mode == 22 || mode == 35 || mode == 37)
                && !prefs.getBoolean("vplayer_warn_hd_stream_checked", false)) {
            runOnUiThread(new HdStreamWarnRunnable(this, list, mode));
        } else {
            playList(list, mode);
        }
    }

    // Called from scripts and from finishDownload. It stops with a message when no network is
    // available, or when only mobile data is up and pref_down_wifi is set; otherwise the native
    // engine, if present, takes the download, else downloadCurrent runs.
    @JavascriptInterface
    public void checkNetworkAndDownload() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            showMessageRes(R.string.downloader_check_net_error);
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && prefs.getBoolean("pref_down_wifi", false)) {
            showMessageRes(R.string.downloader_check_wifi_only_error);
        } else if (AppSettings.nativeEngine != null) {
            NativeEngine.a();
        } else {
            downloadCurrent();
        }
    }

    public final void playListAny(final ArrayList list, final int mode) {
        // Until l_ui.iplay.c is set the user picks a player first; after that playListChecked runs
        // directly.
        if (!prefs.getBoolean("l_ui.iplay.c", false)) {
            runOnUiThread(new PlayerChoiceRunnable(this, list, mode));
        } else {
            playListChecked(list, mode);
        }
    }

    public final void showExitPrompt(final String text) {
        runOnUiThread(new ExitConfirmRunnable(this, text));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the web view's back and forward state into the same bundle.
        webView.saveState(outState);
    }

    // Tears down in order: destroyed is set first so handleBack, onItemEvent's refresh and the
    // player's receiver see it, the player is released before its manager, and the service is
    // detached from this activity before unbinding. The teardown sits in one try block, so an
    // exception skips the remaining steps but super.onDestroy still runs.
    @Override
    protected void onDestroy() {
        destroyed = true;

        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("onDestroy", null);
        }

        try {
            // The native engine's shutdown may throw an Error, so Throwable is caught here too.
            AppUtils.clearDirectory(this, null);
            NativeEngine.d();
        } catch (Throwable e) {
        }
        mediaPlayerManager.releasePlayer();

        try {
            if (serviceBound) {
                if (downloadService != null) {
                    downloadService.cleanup();
                    downloadService.setLinkResolver(null);
                    downloadService.setActivity(null);
                }

                serviceBound = false;
                unbindService(serviceConnection);
            }

            AppUtils.recycleViews(getWindow().getDecorView());

            webView.clearView();
            webView.clearCache(true);
            try {
                // freeMemory is called by reflection; on versions without it the exception is
                // ignored.
                CompatUtils.invokeNoArgs(webView, "freeMemory");
            } catch (Exception e) {
            }

            webView.destroy();
            webView = null;
            scrollView.release();
            scrollView = null;

            if (adManager != null) {
                adManager.destroy();
            }
            adManager = null;

            listView.setOnItemClickListener(null);
            listView.destroyDrawingCache();
            listView.setAdapter(null);
            listView = null;

            setTitle(null);
            titleProgress = null;

            handler = null;

            urlBar.release();
            urlBar = null;

            optionsMenu.release();
            optionsMenu = null;

            tracker = null;

            if (itemAdapter != null) {
                itemAdapter.release();
            }
            itemAdapter = null;

            if (downloadService != null) {
                downloadService.cleanup();
                downloadService = null;
            }

            serviceConnection = null;

            linkResolver.release();
            linkResolver = null;

            if (mediaActionHandler != null) {
                mediaActionHandler.release();
                mediaActionHandler = null;
            }

            downloadListManager.resetRefresh();
            downloadListManager = null;

            mediaPlayerManager.release();
            mediaPlayerManager = null;

            mainLayout = null;

            sidePanel.detach();
            sidePanel = null;

            helpOverlay.saveState();
            prefs = null;
            setIntent(null);

            System.gc();
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        super.onDestroy();
    }

    @Override
    public void onJavaScript(int code, String[] args) {
        // Bridge calls arrive off the UI thread; the handler post moves them onto it, and after
        // onDestroy they are dropped.
        if (handler != null) {
            handler.post(new ScriptCommandRunnable(this, code, args));
        }
    }

    // Dismisses the player when its controls are shown and hides the toolbar menu; returning false
    // lets the touched view handle the event as well.
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        final MediaPlayerManager mpm = mediaPlayerManager;
        if (mpm != null && mpm.controlsShown) {
            mpm.dismissPlayer();
        }
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.hide();
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("lowMemory", null);
        }
        super.onLowMemory();
    }

    // Posts the converter's result intent to the handler rather than handling it inline.
    protected final void handleConvertResult(Intent result) {
        handler.post(new DownloadResultRunnable(this, result));
    }

    // Pauses ads, the web view, the video layer and the list's ad refresh; resumed is cleared
    // before the superclass call.
    @Override
    protected void onPause() {
        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("onPause", null);
        }

        resumed = false;
        if (adManager != null) {
            adManager.pause();
        }
        CompatUtils.pauseWebView(webView);
        mediaPlayerManager.pausePlayer();
        if (itemAdapter != null) {
            itemAdapter.pauseAdRefresh();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("onResume", null);
        }

        CompatUtils.resumeWebView(webView);
        if (adManager != null) {
            adManager.resume();
        }
        if (mediaPlayerManager.isVideoVisible()) {
            adManager.setHidden(true);
        }

        // about:blank is stepped back over so the previous page returns.
        if (webView != null && "about:blank".equals(webView.getUrl())) {
            webView.goBack();
        }

        if (itemAdapter != null) {
            itemAdapter.resumeAdRefresh();
        }
        // While tracker is set, a non-empty l_check_ad_install starts a check thread on each
        // resume.
        if (tracker != null) {
            String es = prefs.getString("l_check_ad_install", "");
            if (!"".equals(es)) {
                InstalledAdsCheckThread ct = new InstalledAdsCheckThread(this, es);
                ct.start();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        resumed = true;
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (AppSettings.autoCheckEnabled) {
            AnalyticsTracker.logError("onStop", null);
        }

        // Saves the page URL with "/#/" turned into "/", or an empty string after forgetLastUrl,
        // so loadHomePage can reopen it. A memory-clearing task is posted for 240 seconds later.
        if (webView != null && webView.getUrl() != null && prefs != null) {
            webView.stopLoading();

            String url = webView.getUrl().replace("/#/", "/");
            SharedPreferences.Editor e = prefs.edit();
            if (skipLastUrl) {
                e.putString("l_last_url", "");
            } else {
                e.putString("l_last_url", url);
            }
            e.commit();

            handler.postDelayed(new ClearMemoryRunnable(this),
                    240 * 1000);
            System.gc();
        }

        super.onStop();
    }

    // Back is always consumed and passed to handleBack; Menu toggles the toolbar menu. Other keys
    // go to the player first, then to the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            handleBack();
            break;

        case KeyEvent.KEYCODE_MENU:
            if (optionsMenu.isShowing()) {
                optionsMenu.hide();
            } else {
                optionsMenu.show();
            }
            break;

        default:
            if (mediaPlayerManager != null
                    && mediaPlayerManager.handleKeyEvent(keyCode, event)) {
                return true;
            }
            consumed = super.onKeyDown(keyCode, event);
            break;
        }

        return consumed;
    }

    // Prefills the search box with the decoded q parameter of the current URL: if getQueryParam
    // returns "cat+videos", the box shows "cat videos". Any failure leaves it empty.
    @Override
    public boolean onSearchRequested() {
        String filter = "";
        String query = webView.getUrl();

        try {
            filter = URLDecoder.decode(AppUtils.getQueryParam(query, "q"));
        } catch (Exception e) {
        }

        startSearch(filter, true, null, false);
        return false;
    }

    // Closes the topmost layer first: full-screen video, the player bar (hiding controls while
    // playing, dismissing otherwise), URL input, help overlay, toolbar menu, side panel. Only when
    // none is open does Back act on the page, and nothing happens while the exit dialog is up.
    final void handleBack() {
        if (destroyed) {
            return;
        }

        final MediaPlayerManager player = mediaPlayerManager;

        if (player.videoLayer.getVisibility() == View.VISIBLE) {
            player.stopVideo();
        } else if (player.playerLayout.getChildCount() != 0) {
            if (player.player != null && player.player.isPlaying()) {
                player.hideControls();
            } else {
                player.dismissPlayer();
            }
        } else if (urlBar.hasUrlInput()) {
            urlBar.hideUrlPanel();
        } else if (overlayLayout.getChildCount() != 0) {
            overlayLayout.removeAllViews();
            overlayLayout.setVisibility(View.GONE);
        } else if (optionsMenu.isShowing()) {
            optionsMenu.hide();
        } else if (sidePanel.container.getVisibility() == View.VISIBLE) {
            sidePanel.onBackPressed();
        } else if (!exitDialogShown) {
            // On the browser page a full-screen web view closes first, then history is walked
            // back, and the exit dialog appears only when there is nowhere left to go back to. On
            // the list page Back returns to the browser page.
            if (HScrollView.isFirstPage()) {
                if (webView.hasFullscreenView()) {
                    webView.hideFullscreenView();
                } else {
                    boolean v = webView.goBackSkippingDuplicates();
                    if (!v) {
                        showExitDialog();
                    }
                }
            } else {
                if (!HScrollView.isFirstPage()) {
                    scrollView.scrollToPage(0);
                }
            }
        }
    }

    public static boolean isScrollMode() {
        return HScrollView.isFirstPage();
    }

    // setIntent keeps getIntent current; the intent itself is handled later on the handler, after
    // this callback returns.
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handler.post(new IntentHandlerRunnable(this, intent));
    }

    // Returns true without adding items; the Menu key drives ToolbarMenu in onKeyDown instead.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Re-lays out the scroll pages, ads, the media action dialog and the video surface after
    // rotation or other changes.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        scrollView.updateLayout(this);
        if (adManager != null) {
            AdMediator.onConfigurationChanged();
        }

        if (mediaActionHandler != null) {
            mediaActionHandler.onConfigurationChanged(newConfig);
        }

        if (mediaPlayerManager != null) {
            mediaPlayerManager.adjustVideoSize();
        }
    }

    // Posts LoadPageRunnable to the UI thread; onItemEvent calls this just before the process
    // exits.
    final void clearState() {
        runOnUiThread(new LoadPageRunnable(this));
    }

    // after the first resolve: onItemEvent checks baseTime against the service's timestamps
    final void showMedia300() {
        serviceReady = false;
    }

    // Switches to the list page and, when the folder differs from pref_folder, shows a progress
    // dialog and saves the list on a new thread.
    static void addFolder(TubeMate mate, String folder) {
        if (HScrollView.getCurrentPage() == 0) {
            mate.scrollView.scrollToPage(1);
        }

        String current = mate.prefs.getString("pref_folder", AppSettings.storageRoot + "/Video");
        if (folder != null && !folder.equals(current)) {
            mate.showProgressDialog(String.format(mate.getString(R.string.dnlist_adding_folder), folder), false, false);
            new SaveListThread(mate, folder).start();
        }
    }

    // While a download runs, the dialog offers pause or keep-on instead of yes and no; both
    // listeners are told which case applies.
    final void showExitDialog() {
        exitDialogShown = true;

        boolean anyDownloading;
        int resMsg, resPositive, resNegative;

        if (downloadService != null && downloadService.isDownloading()) {
            anyDownloading = true;
            resMsg = R.string.com_ask_bf_exit;
            resPositive = R.string.w_pause;
            resNegative = R.string.w_keep_on;
        } else {
            anyDownloading = false;
            resMsg = R.string.com_ask_exit;
            resPositive = R.string.w_yes;
            resNegative = R.string.w_no;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resMsg)
                .setCancelable(true)
                .setPositiveButton(resPositive,
                        new QuitConfirmListener(this, anyDownloading))
                .setNegativeButton(
                        resNegative,
                        new QuitOptionListener(this,
                                anyDownloading))
                .setOnCancelListener(new QuitCancelListener(this));
        builder.show();
    }

    // the exit dialog is closed, so Back may show it again
    final void onExitDialogClosed() {
        exitDialogShown = false;
    }

    // an explicit exit: onStop stores no last URL, the next start opens the home page
    final void forgetLastUrl() {
        skipLastUrl = true;
    }

    // Scripts can open an activity for any action with a package URI built from the given name,
    // such as package:com.example.app; failures are ignored.
    @JavascriptInterface
    public void openAppSettings(String packageName, String action) {
        try {
            Intent i = new Intent(action, Uri.fromParts("package",
                    packageName, null));
            startActivity(i);
        } catch (Exception e) {
        }
    }

    // OK runs MoveFolderClickListener for the item; Cancel does nothing further.
    public final void confirmDelete(DownloadItem item) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.w_warning_cap)
                .setMessage(
                        getString(R.string.com_warn_save_to_ext)
                                + '\n'
                                + String.format(
                                        getString(R.string.com_warn_will_be_deleted),
                                        ".../Android/data/" + getPackageName()))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new MoveFolderClickListener(this, item))
                .setNegativeButton(android.R.string.cancel,
                        new NoOpClickListener(this)).show();
    }

    // The default subfolder is "/mp3" for audio extensions and "/Video" otherwise; the dismiss
    // listener stores the choice for the item.
    public final void showFolderDialog(DownloadItem item) {
        final FolderChooserDialog dialog = new FolderChooserDialog(this,
                getString(R.string.dnlist_add_folder),
                item.folder, DownloadItem.isAudioExtension(item.getExtension()) ? "/mp3" : "/Video", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
        dialog.setOnDismissListener(new SaveOnDismissListener(this, item, dialog));

        AppUtils.showFullWidth(dialog);
    }

    // Builds a dim, untitled dialog from dlg_inform. The title keeps its HTML styling; the message
    // is converted line by line to plain text, so "a\n<b>b</b>" shows "a" and "b" on two lines,
    // and the final newline is cut. Callers set up the two buttons.
    final Dialog createInfoDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dlg_inform);

        ((TextView) (dialog.findViewById(R.id.w_notice_cap)))
                .setText(Html.fromHtml(title));

        String[] lines = message.split("\n");
        message = "";

        for (String line : lines) {
            message = String.format("%s%s\n", message, Html.fromHtml(line));
        }

        ((TextView) (dialog.findViewById(R.id.tv_infrom))).setText(message
                .substring(0, message.length() - 1));

        return dialog;
    }

    static Dialog createChooserDialog(TubeMate mate, ArrayList list, String title, String desc, int layout) {
        return mate.createListDialog(list, title, desc, layout, R.layout.dlg_list_chooser_item);
    }

    // A null title shows the no-title string, and HTML that cannot be parsed is shown raw. A null
    // description hides its view but keeps its space. Button 1 dismisses; callers attach the item
    // click listener themselves.
    final Dialog createListDialog(ArrayList liststring, String title,
            String desc, int layout, int itemlayout) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(layout);

        TextView tv = (TextView) dialog.findViewById(R.id.list_title);
        if (title == null) {
            tv.setText(R.string.parser_no_title);
        } else {
            try {
                tv.setText(Html.fromHtml(title));
            } catch (Throwable t) {
                tv.setText(title);
            }
        }

        tv = (TextView) dialog.findViewById(R.id.list_desc);
        if (desc == null) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            try {
                tv.setText(Html.fromHtml(desc));
            } catch (Exception t) {
                tv.setText(desc);
            }
        }

        SelectableAdapter list = new SelectableAdapter(this, itemlayout,
                liststring);
        ListView lv = (ListView) dialog.findViewById(R.id.list_list);
        lv.setAdapter(list);

        dialog.findViewById(R.id.list_btn_1)
                .setOnClickListener(new DismissClickListener(this,
                        dialog));

        AppUtils.disableScrollbarFading(lv);
        return dialog;
    }

    // Opens the bundled page when offline home is set, otherwise page 1 of the current site.
    static void loadStartPage(TubeMate mate) {
        if (mate.prefs.getBoolean("pref_offline_home", false)) {
            mate.loadPage("file:///android_asset/index.html");
        } else {
            mate.loadPage(SiteCatalog.buildSiteUrl(mate.webView.getUrl(), 1, null));
        }
    }

    final Dialog createInfoDialog(int id) {
        return createInfoDialog(getString(R.string.w_warning_cap),
                getString(id));
    }

    // Only OK runs doThis; the dialog is shown on AppUtils.getRootActivity(this).
    public final void confirmThen(final int resId, final Runnable doThis) {
        new AlertDialog.Builder(AppUtils.getRootActivity(this))
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok,
                        new RunnableClickListener(this, doThis)).show();
    }

    // Creates a new dialog on each call and stores it before showing. A horizontal bar with the
    // app's drawable is used when progress is true, an indeterminate spinner otherwise; cancelling
    // goes to CacheClearCancelListener.
    public final void showProgressDialog(String msg, boolean cancel,
            boolean progress) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(cancel);

            if (progress) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgressDrawable(getResources().getDrawable(
                        R.drawable.progress_horizontal));
            } else {
                progressDialog.setIndeterminate(true);
            }

            progressDialog.setOnCancelListener(new CacheClearCancelListener(this));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each call starts a new LoadListThread.
    public final void loadDownloadList() {
        new LoadListThread(this).start();
    }

    // Fills placeholders in a URL. On an English device with SDK 19 and sizeMode 50,
    // "x?l=<L>&s=<S>&a=<ASB>" becomes "x?l=en&s=19&a=320x50"; sizeMode 60 gives "468x60" and any
    // other value "728x90". A locale without a language falls back to "en".
    public final String expandUrlTemplate(String url) {
        Locale locale = getResources().getConfiguration().locale;
        url = url.replace("<UUID>", AppUtils.getDeviceUuid(this));
        url = url.replace("<L>", locale == null || locale.getLanguage() == null ? "en" : locale.getLanguage());
        url = url.replace("<C>", AppUtils.getCountryCode(this));
        url = url.replace("<M>", Build.MODEL);
        url = url.replace("<S>", String.valueOf(Build.VERSION.SDK_INT));
        url = url.replace("<P>", getPackageName());
        url = url.replace("<VC>", AppSettings.appVersionCode);
        url = url.replace("<ASB>", adManager.sizeMode == 50 ? "320x50" : adManager.sizeMode == 60 ? "468x60" : "728x90");
        return url;
    }

    // Dismissal goes through handler command 1002, so any thread can call this; after onDestroy it
    // does nothing.
    protected final void dismissProgressDialog() {
        if (handler != null) {
            handler.sendCommand(1002);
        }
    }

    final void showSortDialog() {
        runOnUiThread(new ShowSortDialogRunnable(this));
    }

    // platid indexes four parallel string arrays. Index 0 needs a video page and fills [URL] and
    // [TITLE] in the text; the editable box holds subject and text, and submitting hands them with
    // the footer and site to ShareTextListener.
    public final void shareText(int platid, String text) {
        String site = getResources().getStringArray(R.array.share)[platid];
        String title = getResources().getStringArray(R.array.share_subject)[platid];
        String message = getResources().getStringArray(R.array.share_text)[platid];
        String note = getResources().getStringArray(R.array.share_footer)[platid];

        if (platid == 0) {
            VideoInfo current = linkResolver.getCurrentItem();
            if (current == null || current.videoId == null) {
                showMessageRes(R.string.share_not_video_page);
                return;
            }

            message = message.replace("[URL]", VideoResolver.getPageUrl(current))
                    .replace("[TITLE]", text);
        }

        EditText editText = new EditText(this);
        editText.setText(String.format("%s\n%s", title, message));

        new AlertDialog.Builder(this)
                .setTitle(getResources().getStringArray(R.array.share)[platid])
                .setView(editText)
                .setPositiveButton(
                        R.string.w_submit,
                        new ShareTextListener(this, editText, note,
                                site)).setNegativeButton(R.string.w_cancel, new DialogDismissClickListener(this))
                .show();
    }

    // ad functions
    protected final void showShareDialog() {
        runOnUiThread(new ShareDialogRunnable(this));
    }

    protected final void downloadAd(final String data) {
        StringTokenizer st = new StringTokenizer(data, ";");
        String adName = st.nextToken();
        if (prefs.getBoolean("l_nomore_" + adName, false)) {
            return;
        }

        final String path = String.format("%s/.tubemate/ad/%s.zip",
                AppSettings.storageRoot, adName);
        String url = st.nextToken();
        String marketPackage = st.hasMoreTokens() ? st.nextToken() : null;

        if (marketPackage != null && AppUtils.isPackageInstalled(this, marketPackage)) {
            return;
        }

        int adSource = 0;
        try {
            // A source that is not a number leaves 0.
            if (st.hasMoreTokens()) {
                adSource = Integer.parseInt(st.nextToken());
            }
        } catch (Exception e) {
        }

        try {
            File file = FileUtils.prepareFile(path);
            Downloader dl = Downloader.create(1, null);

            if (!file.exists() || !file.isFile()) {
                dl.downloadResumable(url, file);
            }

            try {
                FileUtils.extract(file);
            } catch (Exception e) {
                file.delete();
                dl.downloadResumable(url, file);
                FileUtils.extract(file);
            }

            file = new File(String.format("%s/.tubemate/ad/%s/index.html",
                    AppSettings.storageRoot, adName));
            if (file.exists()) {
                showAd(adName, marketPackage, null, null, null, adSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The spec is "name;url[;features[;class[;package[;type]]]]"; the URL is expanded with
    // expandUrlTemplate, and the ad is skipped when turned off or when the named package is
    // installed.
    protected final void showAdPage(String spec) {
        try {
            StringTokenizer st = new StringTokenizer(spec, ";");
            String adName = st.nextToken();
            if (prefs.getBoolean("l_nomore_" + adName, false)) {
                return;
            }

            String popupUrl = expandUrlTemplate(st.nextToken());
            String popupFeatures = st.hasMoreTokens() ? st.nextToken() : null;
            String cls = st.hasMoreTokens() ? st.nextToken() : null;
            String mpkg = st.hasMoreTokens() ? st.nextToken() : null;
            if (mpkg == null || !AppUtils.isPackageInstalled(this, mpkg)) {
                showAd(adName, mpkg, popupUrl, popupFeatures, cls, st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showAdPrompt(TubeMate mate) {
        mate.runOnUiThread(new UpgradeDialogRunnable(mate));
    }

    // Runs the ad dialog on the UI thread with every field of the parsed spec.
    private void showAd(String adName, String marketPackage, String popupUrl, String f, String cls, int adType) {
        runOnUiThread(new AdDialogRunnable(this, adType, adName, popupUrl, f, cls, marketPackage));
    }

    // remembers the choice and removes the downloaded ad files
    static void disableAd(TubeMate mate, String adName) {
        // The flag is committed before the files are removed, so the ad stays off even if deleting
        // fails.
        mate.prefs.edit().putBoolean("l_nomore_" + adName, true).commit();
        try {
            new File(String.format("%s/.tubemate/ad/%s.zip", AppSettings.storageRoot, adName)).delete();
            FileUtils.deleteRecursive(new File(String.format("%s/.tubemate/ad/%s", AppSettings.storageRoot, adName)));
        } catch (Exception e) {
        }
    }

    public final void showMessageRes(int resId) {
        showMessage(getString(resId), -1);
    }

    public final void showMessageText(String msg) {
        showMessage(msg, -1);
    }

    // Null or empty text is dropped, and the toast is built on the UI thread; the two helpers
    // above pass -1 as gravity.
    public final void showMessage(String strMessage, int gravity) {
        if (strMessage == null || strMessage.length() == 0) {
            return;
        }

        runOnUiThread(new ToastRunnable(this, strMessage, gravity));
    }

    // Opens the title prompt with an empty title and asks the page for one: the script calls
    // bridge method a with code 2 and the value of tgetT(), or an empty string when the page has
    // no tgetT. forwardJsResult puts a returned title into the same prompt.
    public final void showTitlePrompt(VideoInfo parent, int quality) {
        titlePrompt = new TitlePromptController(this, parent, quality);
        titlePrompt.showTitlePrompt("");

        loadPage("javascript:window.tubemate." +
                "a(2, [(typeof tgetT != 'undefined')?tgetT():'']);");
    }

    // Ignored while no title prompt has been opened.
    public final void forwardJsResult(String jsTitle) {
        if (titlePrompt != null) {
            titlePrompt.showTitlePrompt(jsTitle);
        }
    }

    // Used by page scripts and internally, including for javascript: URLs.
    @JavascriptInterface
    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    // Reads the pair stored by setPendingItem. A format that needs conversion first checks for the
    // converter and stops if it is missing. mp3 and m4a go to the audio dialog with code 1000,
    // other files are queued in the service, and errors show the web error message.
    @JavascriptInterface
    public void downloadCurrent() {
        int[] results = VideoResolver.findFormat(pendingItem.quality);

        if (results != null && results[4] != 0
                && !ConverterLauncher.checkConverter(this)) {
            return;
        }

        try {
            if (downloadService != null) {
                if (results[1] != R.string.ext_mp3 && results[1] != R.string.ext_m4a) {
                    downloadService.enqueue(pendingPage, pendingItem);
                } else {
                    postAction(1000, pendingItem, pendingPage);
                }
            }
        } catch (Exception e) {
            showMessageRes(R.string.com_err_web);
        }
    }

    // Marks the item visible and stores it with its video, then runs the network checks, which
    // lead to downloadCurrent when no native engine is present.
    final void finishDownload(VideoInfo parent, DownloadItem item) {
        item.setVisible(true);
        setPendingItem(item, parent);
        checkNetworkAndDownload();
    }

    public final void postListUpdate() {
        runOnUiThread(new MainListRefresh(this));
    }

    // Ignored while finishing or without a bound service. Type 0 reports an error, 1 inserts at
    // the top, 2 appends, 3 removes the item, 4 removes at the bundle's "idx" (default -1), and 5
    // is a progress update.
    @Override
    public final void onItemEvent(int type, DownloadItem item, Bundle b) {
        if (isFinishing() || downloadService == null) {
            return;
        }

        // quit unless the service lists this activity's base time
        if (!serviceReady && downloadService.timestamps != null) {
            // When no timestamp equals baseTime, state is cleared, tracking stops, the player's
            // receiver is unregistered and the process exits.
            for (int i = 0; i < downloadService.timestamps.length; i++) {
                if (downloadService.timestamps[i] - baseTime == 0) {
                    serviceReady = true;
                    break;
                }
            }
            if (!serviceReady) {
                clearState();
                if (tracker != null) {
                    tracker.trackFakeView();
                    tracker.stopSession();
                }
                unregisterReceiver(mediaPlayerManager);
                System.exit(0);
            }
        }

        switch (type) {
        case 0:
            runOnUiThread(new DownloadErrorRunnable(this, item, b));
            break;

        case 1:
            itemAdapter.insertItem(item, 0);
            break;
        case 2:
            itemAdapter.addItem(item);
            break;

        case 3:
            itemAdapter.removeItem(item);
            break;

        case 4:
            int idx = b.getInt("idx", -1);
            itemAdapter.removeItemAt(idx);
            break;

        case 5:

            if (destroyed) {
                break;
            }

            // Throttles refreshes to one per second: events at 0, 400 and 1200 ms refresh at 0 and
            // 1200, because each refresh moves lastUpdateTime one second ahead.
            if (lastUpdateTime < System.currentTimeMillis()) {
                lastUpdateTime = System.currentTimeMillis() + 1000;
                runOnUiThread(new MainListRefresh(this));
            }

            if (item == null) {
                break;
            }

            // State 1 refreshes and shows the finished path centred; state 8 marks the item as
            // post-processing, starts the converter chosen by the format row's [4] value and
            // reports the item back to the service.
            if (item.state == 1) {
                runOnUiThread(new MainListRefresh(this));
                showMessage(getString(R.string.w_completed) + "\n : "
                        + item.getFullPath(), Gravity.CENTER);
            } else if (item.state == 8) {
                runOnUiThread(new MainListRefresh(this));

                int[] results = VideoResolver.findFormat(item.quality);
                item.state = 8;
                item.statusText = getString(R.string.downloader_postprocessing);

                ConverterLauncher.launchConverter(this, results[4], item);
                downloadService.updateItem(item);
            }

            break;

        default:
            break;
        }
    }

    // Bridge method taking untyped objects; they must be a DownloadItem and a VideoInfo or the
    // casts throw.
    @JavascriptInterface
    public void setPendingItem(Object item, Object parent) {
        pendingItem = (DownloadItem) item;
        pendingPage = (VideoInfo) parent;
    }

    // Runs the embedded player. The full-screen video layer and the small bar share one inflated
    // playerView, which moves between minLayout and playerLayout as setDisplayMode, showControls
    // and dismissPlayer switch views. It also handles headset and Bluetooth broadcasts, media keys
    // and the player's onValue and onRange callbacks, and release must be its last call.
    static final class MediaPlayerManager extends BroadcastReceiver implements View.OnClickListener, IndexCallback {

    	final TubeMate activity;
    	/**
    	 * Set by attachPlayer; most methods check it for null.
    	 */
    	VideoPlayer player;
    	private CallStateListener callStateListener;
	
    	private SurfaceView surfaceView;
    	SurfaceHolder surfaceHolder;


    	RelativeLayout videoLayer;
    	RelativeLayout playerLayout;
    	RelativeLayout minLayout;
    	LinearLayout buttonLayer;
    	private RelativeLayout videoViewRoot;
    	View playerView;
    	SeekBar seekBar = null;
    	View videoProgress;
    	View videoText;
    	ImageView pauseButton;
    	ImageView lockButton;
    	boolean autoRotate;
	
    	ProgressBar progressBar;
    	ImageView playButton;
    	ImageView playButton2;
    	private ImageView nextButton;
    	private ImageView prevButton;
    	private ImageView expandButton;
    	ImageView repeatButton;
    	TextView titleView;
    	TextView durationView;
    	TextView currentTimeView;

    	/**
    	 * Hook presses counted while longPressTask is pending; PlaybackStateTask is what runs when
    	 * the one-second window ends.
    	 */
    	int pressCount;
    	int pendingStatus;
    	Runnable longPressTask;
	
    	/**
    	 * The title's original left padding, restored by showControls.
    	 */
    	int titlePaddingLeft;
    	Playlist playlist;
	
    	/**
    	 * Offset used by onRange on an empty range: 0 after a normal range, 1 after an empty one.
    	 */
    	int seekPosition;
    	final protected int[] repeatIcons = new int[] {
    			R.drawable.ic_media_repeat_off,
    			R.drawable.ic_media_repeat_all,
    			R.drawable.ic_media_repeat_one,
    			R.drawable.ic_media_repeat_suffle
    	};
    	private int repeatMode;
    	private SoundPool soundPool;
    	private int beepSoundId;

    	@SuppressLint("InlinedApi")
    	MediaPlayerManager(TubeMate act) {
    		activity = act;
		
    		// Views from the activity layout; the video view is inflated, added to the video layer
    		// and kept hidden until setDisplayMode(1).
    		videoLayer = (RelativeLayout)activity.findViewById(R.id.main_layer_videoview);
    		playerLayout = (RelativeLayout)activity.findViewById(R.id.main_player_layout_video);
    		minLayout = (RelativeLayout)activity.findViewById(R.id.main_player_layout_min);
		
    		videoViewRoot = (RelativeLayout)activity.layoutInflater.inflate(R.layout.main_videoview, null);
    		videoLayer.addView(videoViewRoot);
    		videoLayer.setVisibility(View.GONE);
    		surfaceView = (SurfaceView)videoViewRoot.findViewById(R.id.main_videoview_surface);
    		videoProgress = videoViewRoot.findViewById(R.id.video_view_progress_bar);
    		pauseButton = (ImageView)videoViewRoot.findViewById(R.id.video_view_pause);
    		videoText = videoViewRoot.findViewById(R.id.video_view_text);
    		lockButton = (ImageView)videoViewRoot.findViewById(R.id.video_view_screen_lock);
            surfaceHolder = surfaceView.getHolder();
        
    		// The player bar is inflated but not attached here; showControls adds it to
    		// playerLayout.
    		playerView = activity.layoutInflater.inflate(R.layout.main_player, null);
    		seekBar = (SeekBar)playerView.findViewById(R.id.main_player_seekbar);
    		seekBar.setOnSeekBarChangeListener(seekListener);		
    		buttonLayer = (LinearLayout)playerView.findViewById(R.id.main_player_layer_buttons);
		
    		progressBar = (ProgressBar)playerView.findViewById(R.id.main_player_prog);
    		playButton = (ImageView)playerView.findViewById(R.id.main_player_btn_play);
    		playButton2 = (ImageView)playerView.findViewById(R.id.main_player_btn_play2);
    		nextButton = (ImageView)playerView.findViewById(R.id.main_player_btn_next);
    		prevButton = (ImageView)playerView.findViewById(R.id.main_player_btn_prev);
    		expandButton = (ImageView)playerView.findViewById(R.id.main_player_btn_expand);
    		repeatButton = (ImageView)playerView.findViewById(R.id.main_player_btn_repeat);
    		titleView = (TextView)playerView.findViewById(R.id.main_player_tv_title);
    		titlePaddingLeft = titleView.getPaddingLeft();
    		durationView = (TextView)playerView.findViewById(R.id.main_player_tv_duration);
    		currentTimeView = (TextView)playerView.findViewById(R.id.main_player_tv_curr);
    		playButton.setOnClickListener(this);
    		playButton2.setOnClickListener(this);
    		nextButton.setOnClickListener(this);
    		prevButton.setOnClickListener(this);
    		repeatButton.setOnClickListener(this);
    		playerView.findViewById(R.id.main_player_btn_rew).setOnClickListener(this);
    		playerView.findViewById(R.id.main_player_btn_ff).setOnClickListener(this);
		
    		expandButton.setOnClickListener(this);
    		titleView.setOnClickListener(this);
    		pauseButton.setOnClickListener(this);
    		lockButton.setOnClickListener(this);
    		playerView.setOnClickListener(this);
		
    		// Restored from l_p.rep, which the repeat button saves on each change.
    		repeatMode = activity.prefs.getInt("l_p.rep", 0);
    		// The stored value indexes repeatIcons, so it has to stay within 0 to 3.
    		repeatButton.setImageResource(repeatIcons[repeatMode]);
    		// At most one stream, on the music stream; the beep is loaded once and reused by
    		// playBeep.
    		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    		beepSoundId = soundPool.load(activity.getApplicationContext(), R.raw.beep, 1);
    		// Touches on the video layer go to ControlsTouchListener; the call-state listener is
    		// kept so release can stop it.
    		videoLayer.setOnTouchListener(new ControlsTouchListener(this));
    		((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
    				callStateListener = new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
    		// A failed registration is only logged and construction goes on.
    		try {
    			IntentFilter iFilter = new IntentFilter();
    			iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    			// Bluetooth headset actions changed at API 13; onReceive picks the matching state
    			// extra by the same test.
    			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
    				iFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
    			} else {
    				iFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
    				iFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
    			}
    			iFilter.addAction("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
    			// High priority so this receiver is reached early for ordered broadcasts.
    			iFilter.setPriority(100000);
    			activity.registerReceiver(this, iFilter);
    		} catch (Exception e) {
    			AppUtils.logError(e);
    		}
    		// True means locked to landscape; the lock button shows the rotate icon when it is off.
    		autoRotate = activity.prefs.getBoolean("pref_scr_land", true);
    		if (!autoRotate) {
    			lockButton.setImageResource(R.drawable.ic_screen_rotate);
    		}
    	}
	
    	public final void playBeep(int volume) {
    		// The argument goes into the loop slot, so 0 plays the beep once, 1 twice and 2 three
    		// times, at half speed. The pool holds one stream, so beeps never overlap.
    		soundPool.play(beepSoundId, 0.2f, 0.2f, 100000000, volume, 0.5f);
    	}
	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Broadcasts that arrive after the activity is destroyed are dropped.
    		if (activity.destroyed)
    			return;
    		String action = intent.getAction();
    		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
    			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    			// Only key-down events act, so each press is handled once.
    			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
    				int keyCode = keyEvent.getKeyCode();
    				// With no player or an empty playlist the media buttons are given up rather than
    				// handled.
    				if (player != null && player.playlist.songs.size() != 0)
    					handleKeyEvent(keyCode, keyEvent);
    				else 
    					MediaButtonIntentReceiver.unregisterMediaButton(activity);
    			}
    		} else {
    			// connection state of the headset; 0 means it was disconnected
    			int status = action.equals(Intent.ACTION_HEADSET_PLUG) ? 
    					intent.getExtras().getInt("state") : 
    				action.equals(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? "android.bluetooth.headset.action.STATE_CHANGED" : "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED") ? 
    						intent.getExtras().getInt(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? "android.bluetooth.headset.extra.STATE" : "android.bluetooth.profile.extra.STATE") :
    				(action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) ?
    						intent.getExtras().getInt("android.bluetooth.profile.extra.STATE") : 
    				(action.equals("android.bluetooth.headset.action.AUDIO_STATE_CHANGED")) ? intent.getIntExtra("android.bluetooth.headset.extra.AUDIO_STATE", -2) : -2;
    			// Only a state of 0 pauses; unmatched actions fall through as -2 and are ignored.
    			if (status == 0)
    				if (player != null && player.isActive())
    					pause();		
    		}
    	}
	
    	/**
    	 * Returns true when the key was used; with no player or an empty playlist it returns
    	 * false, so onKeyDown passes the key on to the default handling.
    	 */
    	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
    		if (player != null && player.playlist.songs.size() != 0) {
    			switch (keyCode) {
    			case KeyEvent.KEYCODE_HEADSETHOOK:
            		if (longPressTask != null) {
            			// A repeated (held) event sets the count to 1 instead of adding to it.
            			if (event.getRepeatCount() > 0)
            				pressCount = 1;
            			else
            				pressCount++;
            			return true;
            		}
            		// The first hook press starts a one-second window; presses that arrive while
            		// longPressTask is set only change pressCount.
            		longPressTask = new PlaybackStateTask(this);
            		activity.handler.postDelayed(longPressTask, 1000);
            		return true;
    	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    	        case KeyEvent.KEYCODE_MEDIA_PLAY:
    	        case KeyEvent.KEYCODE_MEDIA_PAUSE:
    	        	playBeep(0);
    	            if (player != null && player.isPlaying())
    					pause();
    	            else {
    	            	// The display is set up before play so the video layer is shown when resuming
    	            	// from a button.
    	            	setDisplayMode(player.playlist.type);
    	            	play();
    	            }
    	            return true;
    	        case KeyEvent.KEYCODE_MEDIA_NEXT:
    	        	playBeep(1);
    	        	if (player != null) {
    	        		playBeep(1);
    	        		pauseButton.setVisibility(View.GONE);
    	            	setDisplayMode(player.playlist.type);
    	        		player.skip(1);
    	        	}
    	        	return true;
    	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
    	        	playBeep(2);
    	        	if (player != null) {
    	        		playBeep(2);
    	        		pauseButton.setVisibility(View.GONE);
    	            	setDisplayMode(player.playlist.type);
    	        		player.skip(-1);
    	        	}
    	        	return true;
    	        default:
    	            return false;
    	        }
    		}
    		return false;
        }

    	/**
    	 * Every view field is nulled, so view-touching methods must not run after this.
    	 */
    	public final void release() {
    		// Unregisters the media buttons, this receiver and the call listener before dropping
    		// the views; onDestroy calls releasePlayer before this, since this method also drops
    		// player.
    		MediaButtonIntentReceiver.unregisterMediaButton(activity);
    		activity.unregisterReceiver(this);
    		((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
    				callStateListener, PhoneStateListener.LISTEN_NONE);
    		controlsShown = false;
    		surfaceCallback = null;
    		surfaceView = null;
    		videoViewRoot = null;
    		videoLayer = null;
    		videoProgress = null;
    		videoText = null;
    		pauseButton = null;
    		lockButton = null;
    		minLayout = null;
    		playerLayout = null;
    		buttonLayer = null;
    		playerView = null;
    		seekBar  = null;
    		progressBar = null;
    		playButton = null;
    		nextButton = null;
    		prevButton = null;
    		expandButton = null;
    		titleView = null;
    		durationView = null;
    		currentTimeView = null;
    		player = null;
    		progressThread = null;
    		soundPool.release();
    	}
	
    	public final void releasePlayer() {
    		if (player == null)
    			return;
    		// Any failure during shutdown is swallowed so teardown always finishes.
    		try {
    			if (player.isPlaying()) 
    				stopVideo();
    			player.shutdown();
    			// Detaching the callback stops surface events from reaching this manager through the
    			// old player.
    			player.displayHolder.removeCallback(surfaceCallback);
    			player.displayHolder = null;
    		} catch (Exception e) {}
    	}
	
    	/**
    	 * Wraps one downloaded item in a playlist of the given mode, starting at index 0 with
    	 * player state -1.
    	 */
    	public final void playItem(int mode, DownloadItem item) {
    		Playlist playlist = new Playlist(null, mode);
    		playlist.addSong(new PlaylistItem(item));
    		postPlaylist(playlist, 0, -1);
    	}
	
    	public final void playList(int mode, ArrayList list, int q) {
    		Playlist playlist = new Playlist(null, mode);
    		// Every element must be a VideoInfo or the loop throws ClassCastException.
    		for (VideoInfo v : (ArrayList<VideoInfo>) list)
    			playlist.addSong(new PlaylistItem(v, q));
    		postPlaylist(playlist, 0, -1);
    	}
	
    	/**
    	 * Playback always starts on the UI thread, whatever thread calls this.
    	 */
    	public final void postPlaylist(final Playlist playlist, final int pos, final int playerState) {
    		activity.runOnUiThread(new PlaybackStarter(this, playerState, playlist, pos));
    	}
	
    	Runnable hideRunnable;

    	/**
    	 * Each call posts a new hide task after the delay; hideRunnable refers to the latest one.
    	 */
    	void scheduleHide(long delay) {
    		hideRunnable = new ControlsHideTask(this);
    		activity.handler.postDelayed(hideRunnable, delay);
    	}

    	final void play() {
    		if (player == null) 
    			return;
    		// In video mode the screen stays on and the controls hide after three seconds.
    		if (isVideoVisible()) {
    			setKeepScreenOn(true);
    			scheduleHide(3000L);
    		}
    		// startPlayback runs only once per player; later calls just resume the UI state.
    		if (player.started == false)
    			player.startPlayback();
    		playButton.setImageResource(R.drawable.ic_media_pause);
    		pauseButton.setVisibility(View.GONE);
    		startProgressThread();
    		// Media buttons are claimed again on every play.
    		MediaButtonIntentReceiver.registerMediaButton(activity, this);
    	}

    	/**
    	 * The icons switch to the paused look and the overlay pause button shows even when nothing
    	 * was playing.
    	 */
    	final void pause() {
    		setKeepScreenOn(false);
    		if (player != null && player.isPlaying())
    			player.pause();
    		playButton.setImageResource(R.drawable.ic_media_play);
    		pauseButton.setVisibility(View.VISIBLE);
    	}
	
    	private Thread progressThread = null;
    	protected boolean suspended = false;
	
    	/**
    	 * An active player is stopped and the download service's notification refreshed; cleanUp
    	 * runs for any player, then the player view is dismissed.
    	 */
    	public final void stopVideo() {
    		setKeepScreenOn(false);
    		if (player != null) {
    			if (player.isActive()) {
    				player.stopPlayback();
    				if (activity.downloadService != null)
    					activity.downloadService.notifier.update();
    			}
    			player.cleanUp();
    		}
    		dismissPlayer();
    	}
	
    	public final void pausePlayer() {
    		// Suspends only while the video layer is on screen; the small player keeps playing.
    		if (isVideoVisible()) {
    			player.suspendVideo();
    			pause();
    		}
    	}
	
    	final boolean isPlaying() {
    		return player != null && player.isPlaying();
    	}

    	public final boolean isVideoVisible() {
    		return videoLayer.getVisibility() == View.VISIBLE;
    	}
	
    	@Override
    	public void onClick(View v) {
    		// Clicks after onDestroy or before a player is attached do nothing.
    		if (activity.destroyed || player == null)
    			return;
    		switch (v.getId()) {
    		case R.id.main_player_btn_play:
    		case R.id.main_player_btn_play2:
    		case R.id.video_view_pause:
    			if (player.isPlaying())
    				pause();
    			else
    				play();
    			return;

    		case R.id.main_player_tv_title:
    			// The title toggles controls only in the small player.
    			if (isVideoVisible() == false) {
    		       	if (buttonLayer.getVisibility() == View.GONE)
    		       		showControls();
    		       	else
    		       		hideControls();
    			}
    			return;
			
    		case R.id.main_player_btn_prev:
    			pauseButton.setVisibility(View.GONE);
        		player.skip(-1);
    			return;
			
    		case R.id.main_player_btn_next:
    			pauseButton.setVisibility(View.GONE);
        		player.skip(1);
    			return;
			
    		case R.id.main_player_btn_rew:
    			// Rewind and fast-forward pass -10 and +10 to seekBy.
    			player.seekBy(-10);
    			return;
			
    		case R.id.main_player_btn_ff:
    			player.seekBy(10);
    			return;

    		case R.id.main_player_btn_expand:
    			activity.sidePanel.toggle();
    			return;
			
    		case R.id.video_view_screen_lock:
    			// Toggles between locked landscape and free rotation and saves the choice.
    			if (autoRotate) {
    				autoRotate = false;
    				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    				lockButton.setImageResource(R.drawable.ic_screen_rotate);
    			} else {
    				autoRotate = true;
    				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    				lockButton.setImageResource(R.drawable.ic_screen_lock_land);
    			}
    			activity.prefs.edit().putBoolean("pref_scr_land", autoRotate).commit();
    			return;
    		case R.id.main_player_btn_repeat:
    			// Cycles through the four icons: 3 wraps back to 0.
    			repeatMode = (repeatMode + 1) % 4;
    			if (player != null)
    				player.setRepeatMode(repeatMode);
    			repeatButton.setImageResource(repeatIcons[repeatMode]);
    			try {
            		activity.prefs.edit().putInt("l_p.rep", repeatMode).commit();
    			} catch(Exception e) {
    			}
    			return;

    		default:
    			break;
    		}
    	}
	
    	/**
    	 * The saved repeat mode carries over to each new player, and this manager becomes its
    	 * listener.
    	 */
    	public final void attachPlayer(VideoPlayer p) {
    		player = p;
    		p.setRepeatMode(repeatMode);
    		p.setListener(this);
    	}
	
    	/**
    	 * Field initialisers run before the constructor body, so this listener already exists when
    	 * the constructor hands it to the seek bar.
    	 */
    	private SeekProgressListener seekListener = new SeekProgressListener(this);

    	private Animation showAnimation;
    	Animation hideAnimation;
	
    	@Override
    	public final void onValue(int value) {
    		// View changes are posted to the UI thread.
    		activity.runOnUiThread(new PlaybackButtonUpdater(this, value));
    	}
	
    	/**
    	 * Fits the video inside the window and keeps its aspect ratio. A 640x480 video in a 1920x1080
    	 * window: 3 > 2.25, so it becomes 1440x1080; a 1280x534 video: 1.5 < 2.02, so it becomes
    	 * 1920x800. Unknown sizes are treated as 640x360.
    	 */
    	protected final boolean adjustVideoSize() {
    		boolean force = true;
    		if (player != null && isVideoVisible() && player.isPlaying()) {
    			float videoWidth = player.videoWidth();
    			float videoHeight = player.videoHeight();
    			if (videoWidth == 0 || videoHeight == 0) {
    				videoWidth = 640; videoHeight = 360;
    			}
    			DisplayMetrics dimensions = new DisplayMetrics();
    			activity.getWindowManager().getDefaultDisplay().getMetrics(dimensions);
    			int windowWidth = dimensions.widthPixels;
    			int windowHeight = dimensions.heightPixels;
    			float videoProportion = videoWidth / videoHeight;
    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
    			if (windowWidth / videoWidth > windowHeight / videoHeight) {
    				lp.width = (int)(videoProportion * windowHeight);
    				lp.height = windowHeight;
    			} else {
    				lp.width = windowWidth;
    				lp.height = (int)(windowWidth / videoProportion);
    			}
    			surfaceView.setLayoutParams(lp);
    			return force;
    		}
    		// Returns false when nothing was resized.
    		return !force;
    	}
	
    	/**
    	 * Removed from the player's display holder in releasePlayer, and set to null by release.
    	 */
    	SurfaceCallback surfaceCallback = new SurfaceCallback(this);

    	/**
    	 * A terminated thread cannot be restarted, so a new one is created; a live one is reused so
    	 * only one poller runs.
    	 */
    	final void startProgressThread() {
    		if (progressThread == null || progressThread.getState() == Thread.State.TERMINATED) {
    			progressThread = new ProgressPollThread(this);
    			progressThread.start();
    		}
    	}

    	/**
    	 * The progress poller is started in either display mode.
    	 */
    	final void setDisplayMode(int mode) {
    		startProgressThread();
    		// mode 1 plays the video on screen, other modes use the small player bar
    		if (mode == 1) {
    			// Ads stay hidden while video mode is shown; dismissPlayer resets the ad layer
    			// visibility when the video layer closes.
    			activity.adManager.setHidden(true);
    			// The layout switch happens only on the first change to video mode; later calls just
    			// keep the screen on.
    			if (videoLayer.getVisibility() == View.GONE) {
    				pauseButton.setVisibility(View.GONE);
    				ViewGroup.LayoutParams lp = videoViewRoot.getLayoutParams();
    				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    				videoViewRoot.setLayoutParams(lp);
    				videoLayer.setVisibility(View.VISIBLE);
    				// playerView is detached from the small layout so showControls can attach it to
    				// the player layout.
    				minLayout.removeView(playerView);
    				lockButton.setVisibility(View.VISIBLE);
    				showControls();
    				scheduleHide(3000L);
    				progressBar.setVisibility(View.GONE);
    				if (AppSettings.autoCheckEnabled) AnalyticsTracker.logError("showVideo", null);
    			}
    			setKeepScreenOn(true);
    		} else {
    			showControls();
    		}
    	}

    	/**
    	 * Full-screen and keep-screen-on are set and cleared together.
    	 */
    	private void setKeepScreenOn(boolean screenOn) {
    		if (screenOn) {
    			Window win = activity.getWindow();
    			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    			win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		} else {
    			Window win = activity.getWindow();
    			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		}
    	}

    	/**
    	 * True while playerView is attached through showControls; the activity's onTouch dismisses
    	 * the player while it is set.
    	 */
    	boolean controlsShown;

    	protected final void dismissPlayer() {
    		// release() nulls videoLayer, so this returns quietly afterwards.
    		if (videoLayer == null)
    			return;
    		// Video mode tears down the full-screen layer; a playing bar only hides its controls;
    		// otherwise the bar animates away.
    		if (videoLayer.getVisibility() == View.VISIBLE) {
    			videoLayer.setVisibility(View.GONE);
    			activity.adManager.setLayerVisibility(0);
    			lockButton.setVisibility(View.GONE);
    			playerLayout.removeView(playerView);
    			controlsShown = false;
    			setKeepScreenOn(false);
    			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    		} else if (player != null && player.isActive()) {
    			hideControls();
    		} else {
    			if (!controlsShown)
    				return;
    			if (hideAnimation == null)
    				loadAnimations();
    			ViewGroup mLayout = playerLayout.getChildCount() != 0 ? playerLayout : minLayout;
    			hideAnimation.setAnimationListener(new HideAnimationListener(this));
    			mLayout.startAnimation(hideAnimation);
    			controlsShown = false;
    		}
    		// Only a hint to the runtime to collect.
    		System.gc();
    	}

    	/**
    	 * Loaded lazily by whichever of dismissPlayer, hideControls or showControls needs them
    	 * first; both are loaded together.
    	 */
    	private void loadAnimations() {
    		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.showout_bottom);
    		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.showup_bottom);
    	}

    	/**
    	 * Set when the hide animation starts and cleared by showControls.
    	 */
    	boolean hideInProgress = false;

    	protected final void hideControls() {
    		// hideInProgress keeps a second call from restarting the hide animation; showControls
    		// clears it.
    		if (playerLayout.getChildCount() != 0 && !hideInProgress) {
    			if (hideAnimation == null)
    				loadAnimations();
    			hideAnimation.setAnimationListener(new ShowAnimationListener(this));
    			hideInProgress = true;
    			playerLayout.startAnimation(hideAnimation);
    		}
    	}

    	void showControls() {
    		// Switches the bar to its expanded look: the compact progress bar and second play
    		// button hide, the title padding is restored, and the seek bar, buttons and time views
    		// show.
    		progressBar.setVisibility(View.GONE);
    		playButton2.setVisibility(View.GONE);
    		titleView.setPadding(titlePaddingLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
    		seekBar.setVisibility(View.VISIBLE);
    		buttonLayer.setVisibility(View.VISIBLE);
    		repeatButton.setVisibility(View.VISIBLE);
    		durationView.setVisibility(View.VISIBLE);
    		currentTimeView.setVisibility(View.VISIBLE);
    		// A view can have only one parent, so it is removed here before addView.
    		minLayout.removeView(playerView);
    		// Already attached means controls are showing; the show animation is not replayed.
    		if (playerLayout.getChildCount() != 0)
    			return;
    		playerLayout.addView(playerView);
    		if (showAnimation == null)
    			loadAnimations();
    		playerLayout.startAnimation(showAnimation);
    		controlsShown = true;
    		hideInProgress = false;
    	}

    	ProgressUpdater stateListener = new ProgressUpdater(this);

    	@Override
    	public final void onRange(int duration, int currTime) {
    		// an empty range moves the player by the pending offset, first 0 and then 1
    		if (duration == 0 || currTime == 0) {
    			// A second empty range in a row skips forward one item; the first skips by 0, and any
    			// non-empty range resets the offset to 0.
    			player.skip(seekPosition);
    			seekPosition = 1;
    		} else {
    			seekPosition = 0;
    		}
    	}
	
    }
}
