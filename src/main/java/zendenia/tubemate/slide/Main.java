/*
 * Shows a welcome screen with the package's version name and code, then routes the user onward. If
 * the intent has a true "TubeMate" extra, it goes straight to TubeMate. Otherwise it loads the
 * default preferences and calls StartRouteRunnable after one second. routeOnStart, when connected
 * and the stored last version differs from AppSettings.versionNumber, shows release notes in a
 * WebView and clears old preferences per version. Otherwise, the first run starts SetupWizard and
 * a later run opens TubeMate. Any result from the wizard also leads to openTubeMate.
 */
package zendenia.tubemate.slide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

public class Main extends Activity
{
	SharedPreferences prefs;
	protected int initialPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppSettings.storageFlag = true;
		setContentView(R.layout.welcome_01);
		// If reading the package info fails, the layout's default texts stay in place.
		try{
			// show version
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText(String.format("TubeMate %s", pi.versionName));
			tv = (TextView)findViewById(R.id.build);
			tv.setText(String.format("build_%d", pi.versionCode));
		}catch(Exception e){}
		super.onCreate(savedInstanceState);
		
		Intent it = getIntent();
		if (it != null)
		{
			try{
				// This early return leaves prefs null, so a later routeOnStart does nothing.
				if (it.getBooleanExtra("TubeMate", false)) {
					new Handler().post(new OpenTubeMateRunnable(this));
					return;
				}
			}catch(Exception e){}
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The route runs 1000 ms after creation.
		new Handler().postDelayed(new StartRouteRunnable(this), 1000);
	}
	
	@Override
	protected void onDestroy()
	{
		// With prefs null, a delayed routeOnStart arriving after destruction does nothing.
		prefs = null;
		super.onDestroy();
	}
	
	protected final void showTermsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.w_tos)
			.setMessage(R.string.com_warn_copyright)
			.setCancelable(true)
			.setPositiveButton(R.string.w_agree, new TermsAgreeListener(this))
			.setNegativeButton(R.string.w_disagree, new TermsDisagreeListener(this));
		builder.show();
	}
	
	protected final void routeOnStart(boolean bConnected)
	{
		if (prefs != null)
		{
			// 마지막 실행 버전과 다르면 welcome page 표시
			int lastVer = prefs.getInt("l_last_ver_code", 0);		
			
			// lastVer defaults to 0, so a fresh install with a network counts as a new version.
			// This branch neither starts the wizard nor opens TubeMate itself.
			if (bConnected && lastVer != AppSettings.versionNumber &&
					AppUtils.isNetworkConnected(this) == true)
			{
				SharedPreferences.Editor ed = prefs.edit();
				ed.remove("l_cfg_exp").commit();;
				
				//----------
				WebView wv = (WebView)findViewById(R.id.welcome_wv);
				Button closeButton = (Button)findViewById(R.id.welcome_btn_close);
				WebSettings ws = wv.getSettings();
				// JavaScript is enabled for the release-notes page loaded below.
				ws.setJavaScriptEnabled(true);
				
				wv.setWebViewClient(new ReleaseNotesClient(this, closeButton, wv));
				wv.loadUrl(String.format("https://releases.example/rel.jsp?l=%s&ver=%s", 
						AppSettings.localeDefault.getLanguage(), AppSettings.appVersionName));
				
				closeButton.setOnClickListener(new ReleaseNotesCloseListener(this, wv, closeButton));
				
				// 버전마다 추가하는 정리항목들..
				// 필요없는 임시 값 삭제와 
				// 기존 변경한 값을 복원.
				if (lastVer < 598)
				{
					// Each cleanup block runs only when the last-run code falls in its range; with
					// lastVer 0, the below-598 and below-614 blocks run but the 602–605 block does
					// not.
					prefs.edit().remove("l_dxju").commit();
				}			
				
				if (lastVer >= 602 && lastVer < 605)
				{
					String folder = prefs.getString("pref_folder", 
							AppSettings.storageRoot+"/Video");

					// getString returns the default when the key is absent, so this removal
					// happens only when the lookup itself yields null.
					if (folder == null)
					{
						prefs.edit()
							.remove("pref_folder")
							.remove("pref_storage_mp3_")
							.commit();
					}
				}
				
				if (lastVer < 614)
				{
					prefs.edit().remove("acra").remove("l_acra_bug_fix").remove("mn").commit();
					
					// 문자열로 저장된 acra.lastVersionNr 를 int 로 다시 저장
					try {
						// Reading through getAll shows whether a String is stored under the key;
						// "612" is stored back as the int 612, and non-numeric text throws and is
						// logged.
						Object firstLaunchVersionStr = prefs.getAll().get("acra.lastVersionNr");
						if (firstLaunchVersionStr != null && firstLaunchVersionStr instanceof String) {
							int firstLaunchVersion = Integer.valueOf((String) firstLaunchVersionStr);
							prefs.edit().remove("acra.lastVersionNr").putInt("acra.lastVersionNr", firstLaunchVersion).commit();
						}
					} catch (Exception e) { AppUtils.logError(e); }
				}
			}
			else
			{
				boolean setuped = prefs.getBoolean("l_tm.isu", false);
				if (!setuped)
				{
					// The flag is stored before the wizard starts, so the wizard is offered only
					// on a launch that finds it unset.
					prefs.edit().putBoolean("l_tm.isu", true).commit();
					Intent it = new Intent(this, SetupWizard.class);
					// onActivityResult ignores the request and result codes and opens TubeMate.
					startActivityForResult(it, 400);
				}
				else
				{
					openTubeMate();
				}
			}
		}
	}
	
	public final void openTubeMate()
	{
		// The launching intent itself is retargeted, so its action and extras reach TubeMate.
		Intent it = getIntent();
		it.setClass(this, TubeMate.class);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		openTubeMate();
	}
}
