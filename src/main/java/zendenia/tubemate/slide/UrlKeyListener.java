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
        // After destroy every key is consumed.
        if (!owner.mate.destroyed) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String string = owner.urlInput.getText().toString();
                if (string.indexOf("://") == -1) {
                    String string2 = "s";
                    if (!string.contains("youtube.com") || !SiteCatalog.useHttps) {
                        string2 = "";
                    }
                    string = String.format("http%s://%s", string2, string);
                }
                // The count includes the built-in sites. Above 25 entries the last row is dropped,
                // and the new URL goes in the first user slot, newest first.
                if (owner.urlAdapter.getCount() > 25) {
                    owner.urlAdapter.remove((ImageItem) owner.urlAdapter.getItem(owner.urlAdapter.getCount() - 1));
                }
                owner.urlAdapter.insert(new ImageItem(R.drawable.ic_web_dark, SiteCatalog.getSiteName(string), string), SiteCatalog.SITES.length - 1);
                owner.showHelpFor(string);
                if (!TubeMate.isScrollMode()) {
                    owner.mate.scrollView.scrollToPage(0);
                }
                owner.mate.loadPage(string);
                owner.hideUrlPanel();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
