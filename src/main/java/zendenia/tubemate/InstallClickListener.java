/*
 * Click handler for the converter warning's Install button: opens the tag 1 store URL from
 * AppSettings.getStoreUrl and always dismisses the dialog afterwards.
 */
package zendenia.tubemate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class InstallClickListener implements View.OnClickListener {
    final ConverterWarningDialog owner;
    private final Activity activity;
    private final Dialog dialog;

    InstallClickListener(ConverterWarningDialog owner, Activity activity, Dialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        String url = AppSettings.getStoreUrl(activity, 1);
        if (url != null) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ex) {
                // If no app can open the store link, a link ending in converterPackage falls back
                // to the converterUrl web page; other failures are ignored.
                if (url.endsWith(AppSettings.converterPackage)) {
                    url = AppSettings.converterUrl;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception exx) {
                    }
                }
            }
        }

        this.dialog.dismiss();
    }
}
