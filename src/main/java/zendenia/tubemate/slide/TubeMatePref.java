/*
 * Settings screen that loads the preference XML, fills each entry's summary with its current
 * value, and routes clicks and value changes to app-wide settings. onCreate builds the screen and
 * attaches the click handlers. onPreferenceClick opens folder choosers, system app details, the
 * setup wizard, mail or a web dialog. onSharedPreferenceChanged runs only between onResume and
 * onPause; it writes every change to a settings file and then updates summaries or static fields
 * in AppSettings, SiteCatalog, TranscriptFetcher and Downloader, or restarts TubeMate or this
 * screen. The static locale helpers share one Resources reference, which setResources must set
 * before setLocale runs.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.e.TranscriptFetcher;
import zendenia.tubemate.dialog.FolderChooserDialog;
import zendenia.tubemate.downloads.SiteCatalog;
import zendenia.download.Downloader;
import zendenia.file.FileUtils;
import zendenia.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class TubeMatePref extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Default shared preferences, set in onCreate and read by the click and change handlers.
	 */
	SharedPreferences prefs;
	/**
	 * Video and mp3 folders as read in onCreate; each defaults to AppSettings.storageRoot plus
	 * /Video or /mp3.
	 */
	public String folderPath = "", mp3Path = "";
	/**
	 * Proxy value as last shown; the change handler compares against it so the restart happens
	 * only when the value really differs.
	 */
	private String proxy;
	/**
	 * Shared by setResources and setLocale; being static, it outlives any single instance of this
	 * screen.
	 */
	private static Resources resources;
	/**
	 * WebView of the dialog opened by showAdDialog; it is null before the first dialog and after
	 * handleDialogDismissed.
	 */
	WebView adWebView;
	
	
	/**
	 * Dispatches on the clicked key, and keys with no branch do nothing. Returning false leaves
	 * the framework's default click handling in place, so a preference that also carries an intent
	 * still launches it.
	 */
	@Override
	public boolean onPreferenceClick(Preference p) {
		String key = p.getKey();
		if(key.equals("pref_folder") || key.equals("pref_storage_mp3_")) {

			String prefKey, title, rootSub, rootDir;
			
			// Both folder keys share one flow; only the key, dialog title, subfolder name and
			// default path differ, e.g. pref_folder defaults to storageRoot + "/Video".
			if(key.equals("pref_folder")) {
				prefKey = "pref_folder";
				title = findPreference("pref_folder").getTitle().toString();
				rootSub = "/Video";
				rootDir = prefs.getString("pref_folder", AppSettings.storageRoot + "/Video");
			} else {
				prefKey = "pref_storage_mp3_";
				title = findPreference("pref_storage_mp3_").getTitle().toString();
				rootSub = "/mp3";
				rootDir = prefs.getString("pref_storage_mp3_", AppSettings.storageRoot + "/mp3");
			}
			
			// The last argument is true only on API levels below KitKat.
			FolderChooserDialog d = new FolderChooserDialog(this, title, rootDir, rootSub, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? false : true);
			// FolderChangeListener receives the chooser, the starting folder and the preference
			// key to act on when the chooser is dismissed.
			d.setOnDismissListener(new FolderChangeListener(this, d, rootDir, prefKey));
			AppUtils.showFullWidth(d);
		}  else if(key.equals("pref_fix_default")) {
			try {
				// From Gingerbread on, the public app-details settings action is used. Older
				// releases get an explicit intent to the settings app's InstalledAppDetails
				// screen, with the package name under both extra keys.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					Uri packageURI = Uri.parse("package:"+AppSettings.packageName);
					Intent uninstallIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(uninstallIntent);					
				} else {
					Intent appIntent = new Intent(Intent.ACTION_VIEW);
					appIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					appIntent.putExtra("com.android.settings.ApplicationPkgName", AppSettings.packageName);
					appIntent.putExtra("pkg", AppSettings.packageName);
					startActivity(appIntent);
				}
			} catch(Exception e) {
				AppUtils.logError(e);
			}
		} else if(key.equals("pref_fix_wizard")) {
			Intent i = new Intent(this, SetupWizard.class);
			i.putExtra("pref", true);
			startActivity(i);
			finish();
		} else if(key.equals("pref_ui_translate")) {
			// The page URL comes from preference tm2.ttp, with a built-in default, and the current
			// UI language is added as the l parameter.
			String ttpUrl = String.format("%s?l=%s", prefs.getString("tm2.ttp", "http://m.appsite.example/t3/"), AppSettings.localeDefault.getLanguage());
			showAdDialog(ttpUrl);
		} else if(key.equals("pref_about_email")) {
			try {
				PackageManager m = getPackageManager();
				String s = getPackageName();
				PackageInfo p1 = m.getPackageInfo(s, 0);
				
				// The mailto subject packs the version name, version code, URL-encoded device
				// model, "a" plus the OS release, and language_country, e.g.
				// "[1.0/10/MODEL/a9/en_KR]".
				String subject = String.format("mailto:support@appsite.example?subject=[%s/%d/%s/a%s/%s_%s]",
						p1.versionName,
						p1.versionCode,
						URLEncoder.encode(android.os.Build.MODEL),
						android.os.Build.VERSION.RELEASE,
						getResources().getConfiguration().locale.getLanguage(),
						AppSettings.getCountry(this));
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(subject));
				startActivity(i);
			} catch (Exception e) {
				AppUtils.logError(e);
			}
		} else if(key.equals("pref_about_update")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appsite.example"));
				// setClass makes the intent explicit, so the view URL is delivered to TubeMate
				// instead of resolving to a browser.
				i.setClass(this, TubeMate.class);
				startActivity(i);
				finish();
			} catch (Exception e) {
				AppUtils.logError(e);
			}
		} else if(key.equals("pref_about_release")) {
			String releasenotes = String.format("http://m.appsite.example/rel.jsp?ver=%s&l=%s", AppSettings.appVersionName, AppSettings.localeDefault.getLanguage());
			showAdDialog(releasenotes);
		
		}
		return false;
	}

	/**
	 * Builds the screen in a fixed order: load the XML, enable dependent entries, attach intents,
	 * write summaries, then register click handlers. Any findPreference lookup outside a try block
	 * assumes the key exists in R.xml.pref.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// If inflating fails, stored pref_ values are cleared and the XML is loaded once more; a
		// second failure propagates out of onCreate.
		try {
			addPreferencesFromResource(R.xml.pref);
		} catch (Exception e) {
			SharedPreferences.Editor editor = prefs.edit();
			// reset all preferences with the pref_ prefix
			for(String key: prefs.getAll().keySet()) {
				if(key.startsWith("pref_")) {
					editor.remove(key);
				}
			}

			// commit writes synchronously, so the reload below already sees the cleared values.
			editor.commit();
			addPreferencesFromResource(R.xml.pref);
		}

		// Dependent entries start enabled only if their parent switch is on, and both parents
		// default to true.
		try {
			findPreference("pref_down_fast_tweak").setEnabled(prefs.getBoolean("pref_down_fast", true));
			findPreference("pref_down_cap_l").setEnabled(prefs.getBoolean("pref_down_cap", true));
		} catch (Exception ignore) {}
		
		// These entries carry intents instead of click handlers. Each one opens TubeMate with
		// action tm.S or tm.C, and every tm.C intent also carries a numeric EXTRA_UID code.
		findPreference("pref_ui_locale").setIntent(new Intent(this, TubeMate.class).setAction("tm.S"));
		findPreference("pref_fix_cache").setIntent(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 4));
		findPreference("pref_fix_temp").setIntent(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 2));

		/* summaries */
		folderPath = prefs.getString("pref_folder", AppSettings.storageRoot + "/Video");
		mp3Path = prefs.getString("pref_storage_mp3_", AppSettings.storageRoot + "/mp3");
		proxy = prefs.getString("pref_conn_proxy", "none");
		findPreference("pref_conn_proxy").setSummary(String.format("%s\n%s", getString(R.string.pref_conn_proxy_summary), String.format(getString(R.string.pref_comm_curr_sum), proxy)));
		findPreference("pref_folder").setSummary(String.format(getString(R.string.pref_comm_curr_sum), folderPath));
		findPreference("pref_storage_mp3_").setSummary(String.format(getString(R.string.pref_comm_curr_sum), mp3Path));
		findPreference("pref_down_conn_wifi").setSummary(String.format(getString(R.string.pref_comm_curr_sum), prefs.getString("pref_down_conn_wifi", "4")));
		findPreference("pref_down_conn_mobile").setSummary(String.format(getString(R.string.pref_comm_curr_sum), prefs.getString("pref_down_conn_mobile", "2")));
		findPreference("pref_down_conn_mobile").setSummary(String.format(getString(R.string.pref_comm_curr_sum), prefs.getString("pref_down_conn_mobile", "2")));
		// The key comes from a string resource; the summary shows e.g. "2 (<summary text>)" inside
		// the current-value template.
		findPreference(getString(R.string.pref_max_down)).setSummary(String.format(getString(R.string.pref_comm_curr_sum), String.format("%s (%s)", prefs.getString(getString(R.string.pref_max_down), "2"), getString(R.string.pref_down_max_summary))));
		
		String spLimit = prefs.getString(getString(R.string.pref_speed_limit), "20"); // mbps
		// A stored "0" is shown as "> 50", so the title reads "... : > 50 Mbps"; the default "20"
		// reads "... : 20 Mbps".
		String displaySpLimit = spLimit.equals("0") ? "> 50" : spLimit;
		findPreference(getString(R.string.pref_speed_limit)).setTitle(String.format("%s : %s Mbps", getString(R.string.pref_speed_limit_title), displaySpLimit));
		
		// caption language: stored value, else the system language, else english.
		Locale locDefault = getResources().getConfiguration().locale;
		// Falls back to "en" only when the configuration locale or its language is null.
		String locDefLang = (locDefault != null && locDefault.getLanguage() != null) ? locDefault.getLanguage() : "en";
		String capLang = (AppUtils.parseLocale(prefs.getString("pref_down_cap_l", locDefLang), AppSettings.localeDefault)).getDisplayName();
		findPreference("pref_down_cap_l").setSummary(String.format(getString(R.string.pref_comm_curr_sum), capLang));
		findPreference("pref_ui_lang").setSummary(String.format(getString(R.string.pref_comm_curr_sum), AppSettings.localeDefault.getDisplayName()));
		
		try {
			PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Shows versionName.versionCode, e.g. "1.0.10"; if the package lookup fails, the
			// summary is left unchanged.
			findPreference("pref_about_update").setSummary(String.format(getString(R.string.pref_comm_curr_sum), String.format("%s.%d", p.versionName, p.versionCode)));
		} catch (PackageManager.NameNotFoundException ignore) {}
		
		
		findPreference("pref_folder").setOnPreferenceClickListener(this);
		findPreference("pref_storage_mp3_").setOnPreferenceClickListener(this);
		findPreference("pref_fix_wizard").setOnPreferenceClickListener(this);
		findPreference("pref_fix_default").setOnPreferenceClickListener(this);
		findPreference("pref_ui_translate").setOnPreferenceClickListener(this);
		findPreference("pref_about_email").setOnPreferenceClickListener(this);
		findPreference("pref_about_update").setOnPreferenceClickListener(this);
		findPreference("pref_about_release").setOnPreferenceClickListener(this);

		// Written while no change listener is registered, because registration happens in
		// onResume, so this commit does not reach onSharedPreferenceChanged. The switch is enabled
		// only on ABIs whose name starts with armeabi-v.
		try {
			prefs.edit().putBoolean("pref_excv", AppSettings.cpuCompatMode).commit();
			findPreference("pref_excv").setEnabled(Build.CPU_ABI.toLowerCase().startsWith("armeabi-v"));
		} catch(Exception ignore) {}
	}

	
	// shows a web page (release notes, translation) in a full-screen dialog
	private void showAdDialog(String url){
		final Dialog masterDialog;
		
		masterDialog = new Dialog(this);
		masterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		masterDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		masterDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		masterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		masterDialog.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
		masterDialog.setCancelable(true);
		masterDialog.setContentView(R.layout.dlg_ad);
		// The cb_no_again checkbox is hidden for these pages.
		masterDialog.findViewById(R.id.cb_no_again).setVisibility(View.GONE);
		// The OK button, dismiss and key listeners each receive this activity; the OK listener
		// also gets the dialog.
		masterDialog.findViewById(R.id.btn_infrom_ok).setOnClickListener(new DismissDialogListener(this, masterDialog));
		masterDialog.setOnDismissListener(new PrefDismissListener(this));
		masterDialog.setOnKeyListener(new WebViewBackKeyListener(this));
		
		// Stored in the field so that handleDialogDismissed can reach this WebView later.
		adWebView = (WebView)masterDialog.findViewById(R.id.dlg_ad_webview);			
		// JavaScript is enabled for the loaded page; the class-level SuppressLint covers this
		// call.
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.setWebViewClient(new PrefWebViewClient(this));			
		adWebView.loadUrl(url);
			
		masterDialog.show();
		
	}

	// Releases the ad page once its dialog is gone; WebViewBackKeyListener tests for null.
	final void handleDialogDismissed() {
		if (adWebView != null) {
			adWebView.destroy();
			adWebView = null;
		}
	}

	
	/**
	 * The change listener is active only while the screen is in the foreground, so changes made
	 * while it is paused are neither saved nor handled here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Every change first rewrites the whole settings file, and then the key decides the follow-up;
	 * keys with no branch are only saved.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		saveSettingsFile(sharedPreferences);

		// Turning captions off disables both the language entry and the ASR entry.
		if(key.equals("pref_down_cap")) {
			boolean enable = sharedPreferences.getBoolean(key, true);
			findPreference("pref_down_cap_l").setEnabled(enable);
			findPreference("pref_down_cap_asr").setEnabled(enable);
		} else if(key.equals("pref_down_cap_l")) {
			
			// caption language: stored value, else the system language, else english.
			Locale locDefault = getResources().getConfiguration().locale;
			String locDefLang = (locDefault != null && locDefault.getLanguage() != null) ? locDefault.getLanguage() : "en";
			String capLang = (AppUtils.parseLocale(prefs.getString("pref_down_cap_l", locDefLang), AppSettings.localeDefault)).getDisplayName();
			findPreference("pref_down_cap_l").setSummary(String.format(getString(R.string.pref_comm_curr_sum), capLang));			
		} else if(key.equals("pref_down_cap_asr")) {
			// Stored as the inverse: the switch on sets skipAsr to false, and off sets it to true.
			TranscriptFetcher.skipAsr = !sharedPreferences.getBoolean(key, true);
		} else if(key.equals("pref_down_fast")) {
			findPreference("pref_down_fast_tweak").setEnabled(sharedPreferences.getBoolean("pref_down_fast", true));
		} else if(key.equals("pref_down_conn_wifi")) {
			findPreference(key).setSummary(String.format(getString(R.string.pref_comm_curr_sum), prefs.getString(key, "4")));
		} else if(key.equals("pref_down_conn_mobile")) {
			findPreference(key).setSummary(String.format(getString(R.string.pref_comm_curr_sum), prefs.getString(key, "2")));
		} else if(key.equals("pref_conn_proxy")) {
			String proxyPref = prefs.getString("pref_conn_proxy", "none");
			// Only a real change updates the summary and restarts through TubeMate; setting the
			// same value again does nothing.
			if(!proxyPref.equals(proxy)) {
				findPreference("pref_conn_proxy").setSummary(String.format("%s\n%s", getString(R.string.pref_conn_proxy_summary), String.format(getString(R.string.pref_comm_curr_sum), proxyPref)));
				proxy = proxyPref;
				startActivity(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 5));
				finish();
			}
		} else if(key.equals(getString(R.string.pref_max_down))) {
			findPreference(key).setSummary(String.format(getString(R.string.pref_comm_curr_sum), String.format("%s (%s)", prefs.getString(key, "2"), getString(R.string.pref_down_max_summary))));
			// The stored value must parse as an integer; the default "2" gives 2.
			AppSettings.maxDownloadThreads = Integer.parseInt(prefs.getString(key, "2"));
		} else if(key.equals(getString(R.string.pref_speed_limit))) {
			String spLimit = prefs.getString(getString(R.string.pref_speed_limit), "20"); // mbps
			String displaySpLimit = spLimit.equals("0") ? "> 50" : spLimit;
			findPreference(key).setTitle(String.format("%s : %s Mbps", getString(R.string.pref_speed_limit_title), displaySpLimit));
			// The raw stored number goes to the downloader, so "0" is passed as 0 even though the
			// title shows "> 50".
			Downloader.setSpeedLimit(Integer.parseInt(spLimit));
		} else if(key.equals("pf.ui.internalplayer")) {
			startActivity(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 6));
			finish();
		} else if(key.equals("pref_ui_lang")) {
			// The locale is applied to the shared resources, and then this screen is restarted so
			// its texts load in the new language.
			setLocale( prefs.getString("pref_ui_lang", null));
			startActivity(new Intent(this, TubeMatePref.class));
			finish();
		} else if(key.equals("pref_excv")) {
			AppSettings.cpuCompatMode = prefs.getBoolean(key, true); 
			// l_ffmpf stores 0 when compat mode is on and -3 when it is off; as an l_ key it is
			// left out of the settings file.
			prefs.edit().putInt("l_ffmpf", AppSettings.cpuCompatMode ? 0 : -3).commit();
		} else if(key.equals("pref_https")) {
			SiteCatalog.useHttps = prefs.getBoolean(key, false);
		} else if(key.equals("pref_play_on_page")) {
			AppSettings.playOnPage = prefs.getBoolean("pref_play_on_page", true);
			startActivity(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 7));
			finish();
		} else if(key.equals("pref_scrollbutton")) {
			startActivity(new Intent(this, TubeMate.class).setAction("tm.C").putExtra(Intent.EXTRA_UID, 8));
			finish();
		}
	}
		
	
	/**
	 * Writes every stored preference except l_ keys as key=value lines to .tubemate/pref.ini under
	 * storageRoot. The text is built in memory and written in one go, and I/O errors are ignored.
	 */
	public static void saveSettingsFile(SharedPreferences sp) {
		Map<String, ?> pref = sp.getAll();
		String data = "";
		for(String k : pref.keySet()) {
			if(k.startsWith("l_")) {
				continue;
			}
			Object v = pref.get(k);
			
			// The two folder keys get a _fixed suffix, e.g. pref_folder=<root>/Video becomes the
			// line pref_folder_fixed=<root>/Video.
			if(k.equals("pref_folder") || k.equals("pref_storage_mp3_")) {
				k += "_fixed";
			}
			data += k + "=" + v + "\n";
		}

		try{
			File folder = FileUtils.prepareFile(AppSettings.storageRoot + "/.tubemate/pref.ini");
					
			BufferedWriter outStream = new BufferedWriter(new FileWriter(folder));
			try {
				outStream.write(data);
			} finally {
				// close runs in finally, so the file is released even if write throws.
				outStream.close();
			}
		} catch(IOException ignore) {}

	}
	
	
	// ---------------------------------------------
	// UI Locale
		
	public static void setResources(Resources res) {
		// A null argument keeps the previously stored Resources and only re-reads its locale.
		if(res != null) {
			resources = res;
		}

		AppSettings.localeDefault = resources.getConfiguration().locale;
		// Both the default locale and the fallback locale are reset to the configuration's locale.
		AppSettings.localeAlt = AppSettings.localeDefault;
	}

	
	/**
	 * Applies the given locale string to the app's resources and as the default locale,
	 * falling back to the alternative locale.
	 */
	public static void setLocale(String newLocale) {
		// Needs setResources to have run first, because resources is read directly.
		Configuration conf = resources.getConfiguration();
		
		// The parsed locale becomes both AppSettings.localeDefault and the JVM default; localeAlt
		// is the fallback passed to parseLocale.
		Locale.setDefault(AppSettings.localeDefault = AppUtils.parseLocale(newLocale, AppSettings.localeAlt));
		
		conf.locale = AppSettings.localeDefault; 
		// updateConfiguration pushes the changed locale into the shared Resources.
		resources.updateConfiguration(conf, resources.getDisplayMetrics());
	}

}
