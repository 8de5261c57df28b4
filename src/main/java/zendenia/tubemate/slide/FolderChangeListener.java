/*
 * Applies a new download folder for one preference key when the folder chooser closes. A writable
 * new path is saved, shown as the preference summary and written to the settings file. The main
 * activity is then restarted with a message naming the old and new folders, and the preference
 * screen finishes. An unwritable path only shows a short toast.
 */
package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import zendenia.tubemate.dialog.FolderChooserDialog;

import java.io.File;

final class FolderChangeListener implements DialogInterface.OnDismissListener {
	final TubeMatePref pref;
	private final String oldPath;
	private final String prefKey;
	private final FolderChooserDialog folderPicker;

	FolderChangeListener(TubeMatePref tubeMatePref, FolderChooserDialog fileSelector,
			String oldPath, String prefKey) {
		pref = tubeMatePref;
		folderPicker = fileSelector;
		this.oldPath = oldPath;
		this.prefKey = prefKey;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		try {
			String path = folderPicker.getPath();
			// A null path, or the same path as before, leaves everything unchanged.
			if ((path != null) && (!path.equals(oldPath))) {
				SharedPreferences.Editor editor = pref.prefs.edit();
				if (new File(path).canWrite()) {
					editor.putString(prefKey, path);
					editor.commit();
					pref.findPreference(prefKey).setSummary(
							String.format(pref.getString(R.string.pref_comm_curr_sum), path));
					String hello = String.format(
							pref.getString(R.string.config_folder_changed),
							oldPath, path);
					// This boolean flag is reset to false in a separate commit after the path is
					// stored.
					pref.prefs.edit()
							.putBoolean("l_fix_cleartemp10527", false)
							.commit();
					// The settings file is written after both commits, so it includes the new path
					// and the reset flag.
					TubeMatePref
							.saveSettingsFile(pref.prefs);
					// Restart the main activity so it picks up the new folder
					Intent intent = new Intent(pref, TubeMate.class)
							.setAction("tm.C").putExtra(
									"android.intent.extra.UID", 10);
					// The "msg" extra carries the old-to-new folder text to the restarted
					// activity.
					intent.putExtra("msg", hello);
					pref.startActivity(intent);
					pref.finish();
				} else {
					String warning = String.format(pref
							.getString(R.string.downloader_err_folder_not_writable),
							new Object[] { path });
					Toast.makeText(pref, warning, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
		}
	}
}
