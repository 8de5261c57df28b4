/*
 * Opens the folder chooser the way the settings screen does, by calling the click listener of the
 * pref_folder preference, and reads its list, its path label and its buttons. The items helper
 * copies the adapter's entries, which are folder names with a leading slash, and click taps an
 * entry by its index in that copy. Each test prepares folders or the preference first, then checks
 * that browsing, a storage switch, cancel or a refused submit leaves pref_folder as it was and
 * starts no activity.
 */
package zendenia.tubemate.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.dialog.FolderChooserDialog;

/** The folder chooser behind the download folder setting: browsing, cancel and storage switch. */
@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {
	/**
	 * An AppHost is built here only to reach the application for the default preferences.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(new AppHost().app);
	TubeMatePref pref;

	private FolderChooserDialog open() {
		pref = Robolectric.buildActivity(TubeMatePref.class).setup().get();
		Preference folder = pref.findPreference("pref_folder");
		// Calling the listener directly opens the chooser without a real tap; the chooser is then
		// the newest dialog.
		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		return (FolderChooserDialog) ShadowDialog.getLatestDialog();
	}

	private static List<Object> items(FolderChooserDialog chooser) {
		ListAdapter adapter = ((ListView) chooser.findViewById(R.id.folderchooser_list)).getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	private static void click(FolderChooserDialog chooser, String item) {
		ListView list = chooser.findViewById(R.id.folderchooser_list);
		// The entry must be in the list, because indexOf gives -1 for a name that is not there.
		list.performItemClick(null, items(chooser).indexOf(item), 0);
	}

	private static String path(FolderChooserDialog chooser) {
		return ((TextView) chooser.findViewById(R.id.folderchooser_text)).getText().toString();
	}

	@Test
	public void missingFolderOpensAtStorageRootAndBrowsingThenCancelKeepsTheSetting() throws IOException {
		String root = AppSettings.storageRoot;
		new File(root, "b").mkdirs();
		new File(root, "A").mkdirs();
		new File(root, "c.txt").createNewFile();
		// A saved folder that does not exist makes the chooser open at the storage root.
		prefs.edit().putString("pref_folder", root + "/gone").commit();
		FolderChooserDialog chooser = open();
		assertEquals(root, path(chooser));
		List<Object> items = items(chooser);
		// Folder A is listed before folder b, the file c.txt is left out, and the root has no /..
		// entry.
		assertTrue(items.toString(), items.indexOf("/A") >= 0 && items.indexOf("/A") < items.indexOf("/b"));
		assertTrue(!items.contains("/..") && !items.contains("/c.txt"));
		click(chooser, "/b");
		assertEquals(root + "/b", path(chooser));
		// Below the root, the /.. entry takes the chooser one level up.
		click(chooser, "/..");
		assertEquals(root, path(chooser));
		chooser.findViewById(R.id.folderchooser_cancel).performClick();
		AppHost.idle(10);
		// Cancel keeps the missing folder in the setting, so nothing is saved while browsing.
		assertEquals(root + "/gone", prefs.getString("pref_folder", null));
		assertNull(shadowOf(pref).getNextStartedActivity());
	}

	@Test
	public void storageButtonSwitchesToTheMemoryCardWithAWarning() {
		// A second storage path beside the root; the static storageDirs is swapped in and restored
		// in finally, so later tests see the original list.
		String card = new File(AppSettings.storageRoot).getParent() + "/card";
		String[] dirs = AppSettings.storageDirs;
		AppSettings.storageDirs = new String[] { AppSettings.storageRoot, card };
		try {
			FolderChooserDialog chooser = open();
			chooser.findViewById(R.id.folderchooser_btn_storage).performClick();
			AlertDialog storages = ShadowAlertDialog.getLatestAlertDialog();
			// Picking the second storage moves the path to its Video folder, and a separate
			// warning dialog then shows on top.
			shadowOf(storages).clickOnItem(1);
			assertEquals(card + "/Video", path(chooser));
			AppHost.idle(10);
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(warning != storages && warning.isShowing());
		} finally {
			AppSettings.storageDirs = dirs;
		}
	}

	@Test
	public void folderThatCannotBeWrittenIsRefusedWithAToast() {
		File gone = new File(AppSettings.storageRoot + "/Video/b");
		gone.mkdirs();
		FolderChooserDialog chooser = open();
		click(chooser, "/b");
		// tests run as root, so a removed folder stands for one without write access
		gone.delete();
		// Submitting a folder that is gone must show the not-writable toast with its path and
		// leave pref_folder unset.
		chooser.findViewById(R.id.folderchooser_submit).performClick();
		AppHost.idle(10);
		assertEquals(pref.getString(R.string.downloader_err_folder_not_writable, gone.getPath()), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("pref_folder"));
		assertNull(shadowOf(pref).getNextStartedActivity());
	}
}
