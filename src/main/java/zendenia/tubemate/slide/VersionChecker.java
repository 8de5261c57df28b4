/*
 * Lists installed packages from AppSettings.supportedPackages other than this app, plus installed
 * packages named in the "fp" preference. It offers to uninstall them and finishes as soon as the
 * list is empty. refreshList rebuilds the list on creation, on each new intent and on every
 * resume, so packages removed while the activity was in the background drop out. Starting without
 * the boolean extra "pref" also launches a SlideFileMoveThread; starting with it shows a toast
 * when nothing is found.
 */
package zendenia.tubemate.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VersionChecker extends Activity implements View.OnClickListener {
	private ArrayAdapter adapter;
	private String currentVersion;
	protected SharedPreferences prefs;
	private boolean showToastOnEmpty;
	private Button uninstallButton;

	protected void handleIntent() {
		// Without the extra the worker starts; with it, an empty list produces a toast instead.
		this.showToastOnEmpty = getIntent().getBooleanExtra("pref", false);
		if (!this.showToastOnEmpty) {
			startWorker();
		}
		refreshList();
	}

	public void initViews() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.uninstallButton = (Button) findViewById(R.id.checkold_uninstall_btn);
		this.uninstallButton.setOnClickListener(this);
		findViewById(R.id.checkold_skip_btn).setOnClickListener(this);
		this.adapter = new ArrayAdapter(this, R.layout.folderchooser_list_item, new ArrayList());
		((ListView) findViewById(R.id.setup_wizard_checkold_list)).setAdapter(this.adapter);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName and versionCode joined by a dot, shown in the description text.
			this.currentVersion = pInfo.versionName + "." + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			this.currentVersion = "Not Found";
		}
	}

	protected void uninstallOld() {
		// Requests removal for each listed entry in turn; entries come from refreshList as
		// "package (version)" or "package (Fake!!)".
		for (int i = 0; i < this.adapter.getCount(); i++) {
			String entry = (String) this.adapter.getItem(i);
			// the package name is the text before the first space
			AppUtils.uninstallPackage(this, entry.substring(0, entry.indexOf(' ')));
		}
	}

	protected void refreshList() {
		this.adapter.clear();
		for (int i = 0; i < AppSettings.supportedPackages.length; i++) {
			// Skips this app's own package, so it never offers to remove itself.
			if (!AppSettings.supportedPackages[i].equals(getPackageName())) {
				PackageInfo packageInfo = AppUtils.getPackageInfo2(this, AppSettings.supportedPackages[i]);
				if (packageInfo != null) {
					this.adapter.add(AppSettings.supportedPackages[i] + " (" + packageInfo.versionName + "." + packageInfo.versionCode + ")");
				}
			}
		}
		// The preference holds space-separated package names and falls back to the first alternate
		// package when unset; each installed one is listed with the Fake!! marker.
		StringTokenizer st = new StringTokenizer(this.prefs.getString("fp", AppSettings.alternatePackages[0]), " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (AppUtils.isPackageInstalled(this, token)) {
				this.adapter.add(token + " (Fake!!)");
			}
		}
		this.adapter.notifyDataSetChanged();
		TextView tv = (TextView) findViewById(R.id.setup_wizard_checkold_desc1);
		// An empty list ends the activity; the toast uses length 1, Toast.LENGTH_LONG.
		if (this.adapter.getCount() == 0) {
			if (this.showToastOnEmpty) {
				Toast.makeText(this, getString(R.string.guide_check_old_no_old), 1).show();
			}
			finish();
			return;
		}
		this.uninstallButton.setEnabled(true);
		tv.setText(getString(R.string.guide_check_old_remove_old) + "\n\n" + getString(R.string.guide_curr_version) + " : " + this.currentVersion);
	}

	protected void startWorker() {
		new SlideFileMoveThread(this).start();
	}

	/**
	 * Back is ignored, so the skip button or an empty list are the only ways out.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.checkold_uninstall_btn:
				uninstallOld();
				break;
			case R.id.checkold_skip_btn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_checkold);
		initViews();
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent();
	}

	@Override
	protected void onResume() {
		// Refreshing on resume also finishes the activity once the last listed package is gone.
		refreshList();
		super.onResume();
	}
}
