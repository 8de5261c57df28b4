/*
 * Drives the top toolbar and a slide-in URL panel. Clicks on toolbar and panel buttons open the
 * options menu, search, analyze a video, toggle the side panel or toggle the URL panel. The panel
 * holds an address field and a list of built-in sites followed by user URLs; picking an entry or
 * pressing Enter loads the page, queues a help check and closes the panel. Opening and closing
 * finish in animation listeners, which focus the field or remove the views. release saves the user
 * URLs to preferences and unhooks the buttons.
 */
package zendenia.tubemate.slide;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.ImageItemAdapter;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.util.AppUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class UrlBarController implements View.OnClickListener, AdapterView.OnItemClickListener {
    final TubeMate mate;
    /**
     * Starts GONE and is shown or hidden only through the runnables posted by showToolbar and
     * hideToolbar.
     */
    ImageView downloadButton;
    EditText urlInput;
    GestureDetector gestureDetector;
    /**
     * Built on the first panel show and kept afterwards; while null, release saves nothing.
     */
    ImageItemAdapter urlAdapter;
    Animation shakeAnimation;
    ViewGroup urlOverlay;
    /**
     * True from showUrlPanel until hideUrlPanel; list item clicks are acted on only while it is
     * set.
     */
    protected boolean expanded;
    private ImageView moreButton;
    private ImageView searchButton;
    private ImageView playlistButton;
    private Animation showAnimation;
    private Animation hideAnimation;

    public UrlBarController(final TubeMate activity) {
        mate = activity;
        moreButton = (ImageView) activity.findViewById(R.id.toolbar_more);
        searchButton = (ImageView) activity.findViewById(R.id.toolbar_search);
        downloadButton = (ImageView) activity.findViewById(R.id.toolbar_download);
        playlistButton = (ImageView) activity.findViewById(R.id.toolbar_playlist);
        urlOverlay = (ViewGroup) activity.findViewById(R.id.main_overlay_url);
        moreButton.setOnClickListener( this);
        searchButton.setOnClickListener( this);
        downloadButton.setOnClickListener( this);
        playlistButton.setOnClickListener( this);
        ((ImageView) activity.findViewById(R.id.title_ic_tubemate)).setOnClickListener( this);
        ((ImageView) activity.findViewById(R.id.title_ic_drawer)).setOnClickListener( this);
        downloadButton.setVisibility(View.GONE);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_shake);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.showup_left);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.showout_left);
        gestureDetector = new GestureDetector(activity, new UrlBarGestureListener(this));
    }

    public final void release() {
        if (urlAdapter != null) {
            // Only the user-added entries after the built-in sites are persisted
            String s = "";
            // Example: with 5 catalog rows, the panel holds rows 1 to 4 at indexes 0 to 3, so user
            // URLs start at index 4.
            int firstUserEntry = SiteCatalog.SITES.length - 1;
            ImageItem urlEntry;
            // The update step appends after each body run, so every entry ends with '|', e.g.
            // "a|b|"; StringTokenizer skips the empty tail when the list is read back.
            for (int i = firstUserEntry; i < urlAdapter.getCount(); s = s + urlEntry.desc + '|', ++i) {
                urlEntry = (ImageItem) urlAdapter.getItem(i);
            }
            mate.prefs.edit().putString("l_url_list", s).commit();
        }

        // Listeners and views are dropped here, so toolbar methods that touch downloadButton must
        // not run after release.
        moreButton.setOnClickListener(null);
        searchButton.setOnClickListener(null);
        downloadButton.setOnClickListener(null);
        playlistButton.setOnClickListener(null);
        moreButton = null;
        searchButton = null;
        downloadButton = null;
        playlistButton = null;
        shakeAnimation = null;
    }

    @Override
    public final void onClick(final View view) {
        if (!mate.destroyed) {
            // A click while the options menu is open closes it; the more button then does not
            // reopen it, but other buttons still act.
            boolean openMenu = true;
            if (mate.optionsMenu.isShowing()) {
                mate.optionsMenu.hide();
                openMenu = false;
            }
            switch (view.getId()) {
                case R.id.toolbar_more:
                    if (openMenu) {
                        mate.optionsMenu.show();
                    }
                    return;
                case R.id.toolbar_search:
                    // Outside scroll mode, a filtered item list is re-sorted before the search UI
                    // opens.
                    if (!TubeMate.isScrollMode() && mate.itemAdapter.isFiltered()) {
                        mate.itemAdapter.applySort();
                    }
                    mate.onSearchRequested();
                    return;
                case R.id.toolbar_download:
                    mate.analyzeVideo(mate.linkResolver.cachedItem);
                    return;
                case R.id.toolbar_playlist:
                    mate.sidePanel.toggle();
                    return;
                // The title icons fall through to the panel toggle; refresh reloads the page, then
                // toggles too.
                case R.id.title_ic_tubemate:
                case R.id.title_ic_drawer:
                    break;
                case R.id.main_url_refresh:
                    mate.webView.reload();
                    break;
                case R.id.main_url_x:
                    if (urlInput != null) {
                        urlInput.setText("");
                    }
                    return;
                default:
                    return;
            }
            // An empty overlay means the panel is closed, so it opens; otherwise it closes.
            if (urlOverlay != null && urlOverlay.getChildCount() == 0) {
                this.showUrlPanel();
            } else {
                this.hideUrlPanel();
            }
        }
    }

    /**
     * Both toolbar methods post to the UI thread, so they can be called from any thread and take
     * effect later.
     */
    public final void showToolbar() {
        mate.runOnUiThread(new ShowToolbarRunnable(this));
    }

    public final void hideToolbar() {
        mate.runOnUiThread(new HideToolbarRunnable(this));
    }

    /**
     * Reads the button's state directly, so a show or hide posted but not yet run is not
     * reflected.
     */
    public final boolean isToolbarVisible() {
        return downloadButton.getVisibility() == View.VISIBLE;
    }

    /**
     * A video was found on the page, so the download button is shown.
     */
    public final void refresh() {
        showToolbar();
    }

    /**
     * Hides the download button; refresh and reset both show it.
     */
    public final void clear() {
        hideToolbar();
    }

    /**
     * The page script found a video, so the download button is shown.
     */
    public final void reset() {
        showToolbar();
    }

    /**
     * The panel views are inflated anew on each show, but the URL adapter is reused, so URLs
     * entered during the run survive closing and reopening.
     */
    public final void showUrlPanel() {
        expanded = true;
        urlOverlay.removeAllViews();
        final ViewGroup viewGroup = (ViewGroup) mate.getLayoutInflater().inflate(R.layout.main_url, null);
        final ListView listView = (ListView) viewGroup.findViewById(R.id.main_url_list);
        if (urlAdapter == null) {
            final ArrayList<ImageItem> list = new ArrayList<ImageItem>();
            // Row 0 of the site catalog is skipped; each other row gives an icon, a name and a
            // URL.
            for (int i = 1; i < SiteCatalog.SITES.length; ++i) {
                list.add(new ImageItem(SiteCatalog.SITE_ICONS[i], SiteCatalog.SITES[i][0], SiteCatalog.SITES[i][1]));
            }
            // Saved user URLs follow the built-in sites, each shown with a generic web icon and
            // the site name derived from it.
            final String string = mate.prefs.getString("l_url_list", null);
            if (string != null) {
                for (final StringTokenizer stringTokenizer = new StringTokenizer(string, "|"); stringTokenizer.hasMoreTokens(); ) {
                    final String nextToken = stringTokenizer.nextToken();
                    final String siteName = SiteCatalog.getSiteName(nextToken);
                    list.add(new ImageItem(R.drawable.ic_web_dark, siteName, nextToken));
                }
            }
            urlAdapter = new ImageItemAdapter(mate, list);
        }
        listView.setAdapter(urlAdapter);
        listView.setOnItemClickListener( this);
        listView.setOnTouchListener(new UrlListTouchListener(this));
        urlInput = (EditText) viewGroup.findViewById(R.id.main_url_et);
        urlInput.setOnKeyListener(new UrlKeyListener(this));
        urlInput.setImeActionLabel( mate.getString(R.string.w_go), 66);
        ((ImageView) viewGroup.findViewById(R.id.main_url_refresh)).setOnClickListener(
                this);
        ((ImageView) viewGroup.findViewById(R.id.main_url_x)).setOnClickListener(
                this);
        // The field starts with the current page address minus its protocol; when stripProtocol
        // returns null, the field is left as inflated.
        final String stripProtocol = AppUtils.stripProtocol(mate.webView.getUrl());
        if (stripProtocol != null) {
            urlInput.setText(stripProtocol);
        }
        urlOverlay.addView(viewGroup);
        urlOverlay.setVisibility(View.VISIBLE);
        // A new listener is attached on each show; when the slide-in ends it selects the text and
        // raises the keyboard.
        showAnimation.setAnimationListener(new UrlShowAnimationListener(this));
        urlOverlay.startAnimation(showAnimation);
        ((ImageView) mate.findViewById(R.id.title_ic_drawer)).setImageResource(R.drawable.ic_drawer_opened);
    }

    /**
     * expanded is cleared even when nothing is hidden; the views themselves are removed by
     * UrlHideAnimationListener once the slide-out ends.
     */
    protected final void hideUrlPanel() {
        expanded = false;
        // Works only while the overlay still has the panel views, so a closed panel is left alone.
        if (!mate.destroyed && urlOverlay != null && urlOverlay.getChildCount() != 0) {
            final InputMethodManager inputMethodManager = (InputMethodManager) mate.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
            }
            hideAnimation.setAnimationListener(new UrlHideAnimationListener(this));
            urlOverlay.startAnimation(hideAnimation);
            ((ImageView) mate.findViewById(R.id.title_ic_drawer)).setImageResource(R.drawable.ic_drawer);
        }
    }

    /**
     * Looks up the site code for the URL and runs the help check 500 ms later on the handler.
     */
    protected final void showHelpFor(final String s) {
        final int siteIdFromUrl = SiteCatalog.siteIdFromUrl(s, true);
        mate.handler.postDelayed(new HelpOverlayRunnable(this, siteIdFromUrl), 500L);
    }

    /**
     * True from showUrlPanel until the hide animation ends and sets urlInput to null.
     */
    public final boolean hasUrlInput() {
        return urlInput != null;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        // Taps that arrive after hideUrlPanel cleared expanded are ignored.
        if (expanded) {
            final String url = ((ImageItem) urlAdapter.getItem(position)).desc;
            this.showHelpFor(url);
            // Outside scroll mode, the pager returns to page 0 before the page loads.
            if (!TubeMate.isScrollMode()) {
                mate.scrollView.scrollToPage(0);
            }
            mate.loadPage(url);
            this.hideUrlPanel();
        }
    }
}
