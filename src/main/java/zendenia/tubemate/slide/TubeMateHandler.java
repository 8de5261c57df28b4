/*
 * Handler that carries commands to TubeMate. sendCommand and sendProgress put an int under "cmd",
 * plus a progress value under "msg", and post it through mate.handler; handleMessage dispatches on
 * that code unless the activity is finishing. Codes are 50 analysis, 103 folder chooser, 102 list
 * refresh, 1001 progress update and 1002 progress dismissal; other codes are ignored.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.util.AppUtils;

@SuppressLint("HandlerLeak")
public final class TubeMateHandler extends Handler {

	final TubeMate mate;
	
	public TubeMateHandler(TubeMate tubeMate) {
		mate = tubeMate;
	}

	public final void handleMessage(Message message) {
        if(!mate.isFinishing()) {
        Bundle bundle = message.getData();
        int type = bundle.getInt("cmd");
        switch (type) {
            default:
                break;

            case 50:
                mate.analyzeVideo(null);
                break;

            case 103:
                // Hides the ad, then blocks the handler's thread for 200 ms before showing the
                // chooser.
                mate.adManager.setHidden(true);
                try {
					Thread.sleep(200);
				} catch (Exception e) { }
                
    	        // Starts at the saved pref_folder, or at the Video folder under the storage root
    	        // if none is saved.
    	        String initialPath = mate.prefs.getString("pref_folder", AppSettings.storageRoot +"/Video");
    	        FolderChooserDialog dialog = new FolderChooserDialog(mate, mate.getString(R.string.dnlist_add_folder), initialPath, null, true);
				dialog.setOnDismissListener(new FolderDialogDismissListener(this, dialog));
				
				AppUtils.showFullWidth(dialog);
                break;

            case 102:
    	        mate.showMessageRes(R.string.dnlist_refresh_list);
                // The refreshing message shows now; CompletionThread does the refresh and then
                // shows the completed message.
                new CompletionThread(this).start();
                break;

            case 1001:
                // Progress is dropped when no dialog exists or it is not showing.
                if (mate.progressDialog != null && mate.progressDialog.isShowing()) {
                    mate.progressDialog.setProgress(bundle.getInt("msg"));
                }
                break;

            case 1002:
                if (mate.progressDialog != null) {
                    // Errors are swallowed, and progressDialog is set to null only when both
                    // dismiss and listener removal succeed.
                    try {
                        mate.progressDialog.dismiss();
                        mate.progressDialog.setOnCancelListener(null);
                        mate.progressDialog = null;
                    } catch (Exception e) { }
                }
                break;
        }
        }
	}

	public final void sendProgress(int progress) {
        // Sends through mate.handler rather than through this instance directly.
        Message message = mate.handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 1001);
        bundle.putInt("msg", progress);
        message.setData(bundle);
        mate.handler.sendMessage(message);
	}
	
    public final void sendCommand(int command) {
        Message message = mate.handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", command);
        message.setData(bundle);
        mate.handler.sendMessage(message);
    }
}
