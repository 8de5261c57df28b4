/*
 * Runs a setup wizard whose pages sit in a ViewFlipper and are moved by the prev and next
 * listeners. The fast-mode page describes the connection counts and ties a checkbox to
 * "pref_down_fast". Another page lists other installed package versions, plus the packages named
 * in the "fp" preference, with a button that uninstalls them. onCreate posts startWizard, and each
 * new intent runs it again. Unless the intent has a true "pref" extra, startWizard starts
 * SlideFileMoveThread before refreshing the list. The back key is ignored.
 */
package zendenia.tubemate.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SetupWizard extends Activity
{
	/**
	 * Child 1 is the old-version page (see onResume) and child 2 the fast-mode page (see
	 * saveFastModeSetting).
	 */
	ViewFlipper flipper;
	protected SharedPreferences prefs;
	
	// 이전 버전 체크용
	private ArrayAdapter oldVersionAdapter;
	private Handler handler;
	private Button checkOldButton;
	private String currentVersion;
	boolean fromPrefs;
	
	Animation slideInRight;
	Animation slideOutRight;
	Animation slideInLeft;
	Animation slideOutLeft;

	Button nextButton;
	Button prevButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        prevButton = (Button)this.findViewById(R.id.btn_prev);
        nextButton = (Button)this.findViewById(R.id.btn_next);
        flipper = (ViewFlipper) this.findViewById(R.id.vf_setup_wizard);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.showup_right);
        slideInLeft  = AnimationUtils.loadAnimation(this, R.anim.showup_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.showout_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.showout_left);
        
        // next, back 버튼 처리
        prevButton.setEnabled(false);

        prevButton.setOnClickListener(new PrevClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        
        // fast mode 설정
        TextView descview = (TextView)flipper.findViewById(R.id.setup_wizard_fastmode_info);
        // The "[NUM]" placeholders take the stored Wi-Fi and mobile counts, "4" and "2" when
        // unset.
        descview.setText(getString(R.string.pref_down_conn_wifi_summary)
        	.replace("[NUM]", prefs.getString("pref_down_conn_wifi", "4")) + "\n" +
        	getString(R.string.pref_down_conn_mobile_summary)
	        	.replace("[NUM]", prefs.getString("pref_down_conn_mobile", "2")));
        	
        CheckBox fastbox = (CheckBox)flipper.findViewById(R.id.setup_wizard_fastmode_cb);
        fastbox.setText(String.format(getString(R.string.guide_use), getString(R.string.pref_down_fast_title)));
        // Fast mode shows as checked when the preference has never been saved.
        fastbox.setChecked(prefs.getBoolean("pref_down_fast", true));
        
        // 구 버전 체크!(삭제용)
        checkOldButton = (Button)findViewById(R.id.setup_wizard_checkold_btn);
        checkOldButton.setOnClickListener(new RemoveOldClickListener(this));
        
        ArrayList<String> list = new ArrayList<String>();
        // Entries read "package (version)" or "package (Fake!!)"; removeOldVersions relies on the
        // first space.
        oldVersionAdapter = new ArrayAdapter<String>
        	(this, R.layout.folderchooser_list_item, list);
        ((ListView)findViewById(R.id.setup_wizard_checkold_list)).setAdapter(oldVersionAdapter);
        
        // 현재 버전
        try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName "3.1" with versionCode 620 gives "3.1.620".
			currentVersion = pInfo.versionName + '.' + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {  currentVersion = "Not Found"; }
		
        // 설정 버튼 
        Button p = (Button)findViewById(R.id.setup_wizard_btn_pref);
        p.setOnClickListener(new WizardPrefsClickListener(this));
        
        handler = new Handler();
        // Posting runs startWizard after onCreate has returned.
        handler.post(new StartWizardRunnable(this));
    }
    
    protected final void startWizard() {
    	fromPrefs = getIntent().getBooleanExtra("pref", false);
		if (!fromPrefs) {
			// The file-move thread is skipped when the wizard is opened from preferences.
			new SlideFileMoveThread(this).start();
		}
		refreshOldVersions();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent makes startWizard read "pref" from the new intent.
    	setIntent(intent);
    	startWizard();
    }
    
    protected final void saveFastModeSetting() 
    {
    	// The checkbox is saved only while page 2 is shown; on other pages this does nothing.
    	switch (flipper.getDisplayedChild())
    	{
    		case 2 :
    			CheckBox fastbox = (CheckBox)flipper.findViewById(R.id.setup_wizard_fastmode_cb);
    			prefs.edit().putBoolean("pref_down_fast", fastbox.isChecked()).commit();
    			break;
    	}
    }
    
    protected final void removeOldVersions()
	{
    	for (int i = 0; i < oldVersionAdapter.getCount(); i++)
    	{
    		String each = (String)oldVersionAdapter.getItem(i);
    		// The package name is the text before the first space, so "a.b.c (1.0.5)" gives
    		// "a.b.c".
    		each = each.substring(0, each.indexOf(' '));
    		// Uninstall is requested for every listed entry; the list is rebuilt by onResume only
    		// while page 1 is shown.
    		AppUtils.uninstallPackage(this, each);
    	}
	}

	private void refreshOldVersions()
	{
		// Clearing first keeps repeated calls from listing entries twice.
		oldVersionAdapter.clear();
		for (int i = 0; i < AppSettings.supportedPackages.length; i++)
		{
			// The app's own package is never listed.
			if (!AppSettings.supportedPackages[i].equals(getPackageName()))
			{
				PackageInfo pinfo = AppUtils.getPackageInfo2(this, 
						AppSettings.supportedPackages[i]);
				if (pinfo != null)
				{
					Log.d("TubeMate", " old version found: "+AppSettings.supportedPackages[i]);
					oldVersionAdapter.add(AppSettings.supportedPackages[i]+ 
							" ("+pinfo.versionName 
							+ '.' + pinfo.versionCode +')');
				}
			}
		}
		
		
		// "fp" holds space-separated package names and defaults to the first alternate package.
		StringTokenizer tokenizer = new StringTokenizer(
				prefs.getString("fp", AppSettings.alternatePackages[0]), " ");
		
		while (tokenizer.hasMoreTokens())
		{
			String pkgName = tokenizer.nextToken();
			if (AppUtils.isPackageInstalled(this, pkgName)) {
				Log.d("TubeMate", " fake version found: "+pkgName);
				oldVersionAdapter.add(pkgName + " (Fake!!)");
			}
		}
		
		oldVersionAdapter.notifyDataSetChanged();
		
		TextView descview = (TextView)flipper.findViewById(R.id.setup_wizard_checkold_desc1);
		
		// The remove button is enabled only when at least one entry is listed.
		if (oldVersionAdapter.getCount() == 0)
		{
			checkOldButton.setEnabled(false);
			descview.setText(getString(R.string.guide_check_old_no_old)
				+"\n\n" + getString(R.string.guide_curr_version)+" : "+currentVersion);
		}
		else
		{
			checkOldButton.setEnabled(true);
			descview.setText(getString(R.string.guide_check_old_remove_old)
				+"\n\n" + getString(R.string.guide_curr_version)+" : "+currentVersion);
		}
	}
    
    @Override
    protected void onResume() {
    	// Returning from an uninstall on page 1 refreshes the list.
    	if (flipper.getDisplayedChild() == 1)
    	{
    		refreshOldVersions();
    	}
    	super.onResume();
    }

	/**
	 * The back key does nothing here, so it never closes the wizard.
	 */
	@Override
	public void onBackPressed() {
		// 백버튼 무시.
	}
}
