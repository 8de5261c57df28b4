/*
 * Handles Enter in the URL field: adds a scheme when none is typed, puts the address first among
 * the user URLs, queues the site help check, loads the page and closes the panel.
 */
package zendenia.tubemate.slide;

import android.view.KeyEvent;
import android.view.View;

import zendenia.tubemate.downloads.ImageItem;
import zendenia.tubemate.downloads.SiteCatalog;

final class UrlKeyListener implements View.OnKeyListener {
    final UrlBarController owner;

    UrlKeyListener(final UrlBarController urlBarController) {
        owner = urlBarController;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        if (!owner.mate.destroyed) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String url = owner.urlInput.getText().toString();
                if (url.indexOf("://") == -1) {
                    String httpsSuffix = "s";
                    if (!url.contains("youtube.com") || !SiteCatalog.useHttps) {
                        httpsSuffix = "";
                    }
                    url = String.format("http%s://%s", httpsSuffix, url);
                }
                // Past 25 entries the last one is removed before inserting; the new URL goes to
                // the first user slot, after the built-in sites, so user URLs run newest first.
                if (owner.urlAdapter.getCount() > 25) {
                    owner.urlAdapter.remove((ImageItem) owner.urlAdapter.getItem(owner.urlAdapter.getCount() - 1));
                }
                owner.urlAdapter.insert(new ImageItem(R.drawable.ic_web_dark, SiteCatalog.getSiteName(url), url), SiteCatalog.SITES.length - 1);
                owner.showHelpFor(url);
                if (!TubeMate.isScrollMode()) {
                    owner.mate.scrollView.scrollToPage(0);
                }
                owner.mate.loadPage(url);
                owner.hideUrlPanel();
                return true;
            }
        } else {
            // After destruction every key event is consumed.
            return true;
        }
        // Other keys return false, so the field still handles ordinary typing.
        return false;
    }
}
