/*
 * Toolbar grid menu of the main activity. show builds a page-dependent list of ToolbarGridItem
 * entries, installs a new adapter, fades the grid in and takes focus. onItemClick hides the grid
 * and dispatches on the entry id to the activity, its web view, player manager, side panel,
 * handler or download service. Losing focus also hides the grid, through ToolbarMenuFocusListener.
 * release detaches the adapter and listeners and nulls menuGrid, so it must be the last call.
 */
package zendenia.tubemate.slide;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.resolver.YoutubeExtractor;
import zendenia.ui.hscroll.HScrollView;

import java.util.ArrayList;

final class ToolbarMenu implements AdapterView.OnItemClickListener {
    final TubeMate mate;
    /**
     * Looked up once in the constructor and null after release.
     */
    GridView menuGrid;

    public final void release() {
        menuGrid.setAdapter(null);
        menuGrid.setOnItemClickListener(null);
        menuGrid.setOnFocusChangeListener(null);
        menuGrid = null;
    }

    public ToolbarMenu(final TubeMate mate) {
        super();
        this.mate = mate;
        // The activity layout must already be inflated, since the grid is looked up by id and used
        // at once.
        this.menuGrid = (GridView) mate.findViewById(R.id.main_toolbar_menu);
        this.menuGrid.setOnItemClickListener(this);
        this.menuGrid.setOnFocusChangeListener(new ToolbarMenuFocusListener(this));
    }

    public final boolean isShowing() {
        // Only VISIBLE counts as showing; after hide the grid is GONE.
        return this.menuGrid.getVisibility() == View.VISIBLE;
    }

    public final void hide() {
        this.menuGrid.startAnimation(AnimationUtils.loadAnimation(this.mate, R.anim.hide_alpha_fast));
        this.menuGrid.setVisibility(View.GONE);
    }

    // Fills the menu with the entries for the current page and shows it
    public final void show() {
        final ArrayList list = new ArrayList();
        // Ids are shared where the action matches across pages. Id 10 is labelled clear cache on
        // page 0 and refresh elsewhere, and id 2 is labelled downloads on page 0 and the YouTube
        // entry elsewhere. onItemClick re-checks the page only for id 10.
        if (HScrollView.getCurrentPage() == 0) {
            list.add(new ToolbarGridItem(this.mate, 10, R.string.com_clear_cache, R.drawable.ic_menu_refresh));
            list.add(new ToolbarGridItem(this.mate, 8, R.string.w_share, R.drawable.ic_menu_share));
            final String url = this.mate.webView.getUrl();
            // Offers the desktop entry while the current URL contains the mobile YouTube host, and
            // the mobile entry otherwise, including when the web view has no URL.
            if (url != null && url.contains("m.youtube.com")) {
                list.add(new ToolbarGridItem(this.mate, 1, R.string.w_desktop, R.drawable.desktop));
            } else {
                list.add(new ToolbarGridItem(this.mate, 1, R.string.w_mobile, R.drawable.phone));
            }
            list.add(new ToolbarGridItem(this.mate, 12, R.string.w_url, R.drawable.ic_web_dark));
            list.add(new ToolbarGridItem(this.mate, 14, R.string.w_back, R.drawable.ic_menu_back));
            list.add(new ToolbarGridItem(this.mate, 11, R.string.w_forward, R.drawable.ic_menu_forward));
            list.add(new ToolbarGridItem(this.mate, 13, R.string.w_player, R.drawable.ic_media_play));
            list.add(new ToolbarGridItem(this.mate, 103, R.string.w_playlist, R.drawable.playlist));
            list.add(new ToolbarGridItem(this.mate, 2, R.string.w_downloads, R.drawable.ic_menu_folder));
            list.add(new ToolbarGridItem(this.mate, 4, R.string.w_preferences, R.drawable.ic_menu_preferences));
            list.add(new ToolbarGridItem(this.mate, 7, R.string.w_help, R.drawable.ic_menu_help));
            list.add(new ToolbarGridItem(this.mate, 6, R.string.w_exit, R.drawable.ic_menu_exit));
        } else {
            list.add(new ToolbarGridItem(this.mate, 10, R.string.w_refresh, R.drawable.ic_menu_refresh));
            list.add(new ToolbarGridItem(this.mate, 8, R.string.w_share, R.drawable.ic_menu_share));
            list.add(new ToolbarGridItem(this.mate, 101, R.string.folderchooser_add, R.drawable.ic_menu_add));
            list.add(new ToolbarGridItem(this.mate, 102, R.string.w_sort, R.drawable.ic_menu_sort));
            list.add(new ToolbarGridItem(this.mate, 1012, R.string.com_resume_all, R.drawable.d_icon_download));
            list.add(new ToolbarGridItem(this.mate, 1013, R.string.com_pause_all, R.drawable.ic_media_pause));
            list.add(new ToolbarGridItem(this.mate, 13, R.string.w_player, R.drawable.ic_media_play));
            list.add(new ToolbarGridItem(this.mate, 103, R.string.w_playlist, R.drawable.playlist));
            list.add(new ToolbarGridItem(this.mate, 2, R.string.w_youtube, R.drawable.site_youtube));
            list.add(new ToolbarGridItem(this.mate, 4, R.string.w_preferences, R.drawable.ic_menu_preferences));
            list.add(new ToolbarGridItem(this.mate, 7, R.string.w_help, R.drawable.ic_menu_help));
            list.add(new ToolbarGridItem(this.mate, 6, R.string.w_exit, R.drawable.ic_menu_exit));
        }
        // A new adapter is built on each show, so the entries reflect the page and URL at that
        // moment.
        final ToolbarGridAdapter adapter = new ToolbarGridAdapter(this.mate, list, R.layout.toolbar_menu_grid_item);
        this.menuGrid.setAdapter(adapter);
        this.menuGrid.setVisibility(View.VISIBLE);
        this.menuGrid.startAnimation(AnimationUtils.loadAnimation(this.mate, R.anim.show_alpha_fast));
        // Taking focus here lets ToolbarMenuFocusListener close the menu once focus moves
        // elsewhere.
        this.menuGrid.setFocusable(true);
        this.menuGrid.requestFocus();
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        if (!this.mate.destroyed) {
            // The grid is hidden before dispatch, so every choice closes the menu, including ids
            // that no case handles.
            this.hide();
            // Dispatches on the row id, which must match the ids given to ToolbarGridItem in show.
            switch ((int) id) {
                case 1: {
                    String url;
                    url = this.mate.webView.getUrl();
                    // Without a URL nothing loads. A URL containing //m. goes to desktop form
                    // through toDesktopUrl, except a /home URL, which loads the fixed mobile home
                    // address. Any other URL goes through toMobileUrl.
                    if (url != null) {
                        if (url.contains("//m.")) {
                            if (url.contains("/home")) {
                                url = "http://m.youtube.com/?app=m&persist_app=1";
                            } else {
                                url = YoutubeExtractor.toDesktopUrl(url);
                            }
                        } else {
                            url = YoutubeExtractor.toMobileUrl(url);
                        }
                        this.mate.loadPage(url);
                    }
                }
                break;
                case 2: {
                    // The downloads entry on page 0 and the YouTube entry on other pages both
                    // toggle the scroll view.
                    this.mate.scrollView.toggle();
                }
                break;
                case 4: {
                    this.mate.startActivity(new Intent(this.mate, TubeMatePref.class));
                }
                break;
                case 6: {
                    this.mate.showExitDialog();
                }
                break;
                case 7: {
                    // Opens the browser at the host stored under t.h, falling back to
                    // AppSettings.serverHost, with /help/ appended.
                    this.mate.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(this.mate.prefs.getString("t.h", AppSettings.serverHost)) + "/help/")));
                }
                break;
                case 8: {
                    this.mate.showShareDialog();
                }
                break;
                case 10: {
                    // On page 0 the user is asked first. Yes runs clearCache and loadStartPage,
                    // and No still reloads the web view. Other pages dispatch 102 with no prompt.
                    if (HScrollView.getCurrentPage() == 0) {
                        new AlertDialog.Builder(this.mate).setMessage(R.string.com_warn_refresh).setCancelable(true).setPositiveButton(R.string.w_yes, new ConfirmRefreshListener(this)).setNegativeButton(R.string.w_no, new ReloadListener(this)).show();
                    } else {
                        this.mate.handler.sendCommand(102);
                    }
                }
                break;
                case 11: {
                    this.mate.webView.goForward();
                }
                break;
                case 12: {
                    this.mate.urlBar.showUrlPanel();
                }
                break;
                case 13: {
                    // Toggles the player: with nothing in playerLayout it opens the player in
                    // display mode 0, otherwise it dismisses it.
                    if (this.mate.mediaPlayerManager.playerLayout.getChildCount() == 0) {
                        this.mate.mediaPlayerManager.setDisplayMode(0);
                    } else {
                        this.mate.mediaPlayerManager.dismissPlayer();
                    }
                }
                break;
                case 14: {
                    this.mate.handleBack();
                }
                break;
                case 101: {
                    // The add entry goes through the activity handler as command 103, just as
                    // refresh off page 0 sends 102.
                    this.mate.handler.sendCommand(103);
                }
                break;
                case 102: {
                    this.mate.showSortDialog();
                }
                break;
                case 103: {
                    this.mate.sidePanel.showPlaylists();
                }
                break;
                case 1012: {
                    // Resume all calls analyzePendingItems, and pause all calls suspendAll on the
                    // download service.
                    this.mate.analyzePendingItems();
                }
                break;
                case 1013: {
                    this.mate.downloadService.suspendAll();
                }
                break;
                default:
                    break;
            }
        }
    }
}
