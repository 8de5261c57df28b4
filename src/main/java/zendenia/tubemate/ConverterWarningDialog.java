/*
 * Runnable, posted to the UI thread by ConverterLauncher.checkConverter, that shows a dimmed,
 * untitled, cancelable notice when the converter app is missing or too old. A converterStatus of 0
 * gets the install text, any other value the upgrade text with the app's label. Its single Install
 * button hands the dialog to InstallClickListener, which opens the store and dismisses it; the
 * second button and the cb_no_again checkbox are hidden.
 */
package zendenia.tubemate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import zendenia.tubemate.slide.R;
import zendenia.util.AppUtils;

final class ConverterWarningDialog implements Runnable {
    private final Activity activity;
    /**
     * Version code from AppUtils.getVersionCode, below 27 whenever this dialog is shown; 0 selects
     * the install message.
     */
    private final int converterStatus;

    ConverterWarningDialog(Activity activity, int status) {
        this.activity = activity;
        converterStatus = status;
    }

    @Override
    public final void run() {
        final Dialog dlg;
        dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.dlg_inform);
        ((TextView) dlg.findViewById(R.id.w_notice_cap)).setText(R.string.w_notice_cap);
        ((TextView) dlg.findViewById(R.id.tv_infrom)).setText(
                (converterStatus == 0
                        ? String.format(
                        "%s\n%s\n\n%s",
                        activity.getString(R.string.com_warn_converter),
                        activity.getString(R.string.com_warn_install),
                        activity.getString(R.string.com_disable_converter))
                        : String.format(
                        "%s\n - %s",
                        activity.getString(R.string.com_warn_upgrade),
                        AppUtils.getAppLabel(activity, AppSettings.converterPackage)))
        );

        Button button;
        button = (Button) dlg.findViewById(R.id.btn_infrom_btn1);
        button.setText(R.string.w_install);
        button.setOnClickListener(new InstallClickListener(this, activity, dlg));

        dlg.findViewById(R.id.btn_infrom_btn2).setVisibility(View.GONE);
        dlg.findViewById(R.id.cb_no_again).setVisibility(View.GONE);

        dlg.show();
    }
}
